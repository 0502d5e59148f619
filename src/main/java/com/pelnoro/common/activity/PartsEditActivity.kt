/*
 * Edits an existing parts listing, identified by the "order_id" intent extra. On start it fetches
 * the listing, then lets the user change keywords, category, images, one video, region and text
 * fields, and saves with an edit POST. initView wires listeners and adapters before getData, so
 * kAdapter exists before setTransDesc or keyword adding use it. Selected media arrive in
 * onActivityResult and go to upLoadImage, or through videoCompress to upLoadVideo. The shared
 * state that the save handler later validates and uploadData serializes is the keyword list,
 * select_list, video_list, cat_id and province/city.
 */
package com.pelnoro.common.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.text.InputFilter
import android.view.View

import cn.jiguang.dy.Protocol

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.pelnoro.R
import com.pelnoro.common.adapter.ImageSelectAdapter
import com.pelnoro.common.adapter.PublishPartsTabAdapter
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.vincent.videocompressor.VideoCompress

import kotlinx.android.synthetic.main.activity_parts_publish.*

import java.io.File

import org.json.JSONException
import org.json.JSONObject

class PartsEditActivity: BaseActivity() {
    lateinit var adapter:ImageSelectAdapter
    /**
     * Zero means no category chosen; the save handler refuses to submit while it is 0.
     */
    var cat_id = 0
    lateinit var kAdapter:PublishPartsTabAdapter
    /**
     * Assigned only in initJsonData, from the "city" asset; initJsonDatas reads it afterwards, so
     * that order is required.
     */
    private lateinit var mJsonObj: JSONObject
    /**
     * 所有省
     */
    private val mListProvince = ArrayList<String>()

    /**
     * 所有省对应的城市
     */
    private val mListCity = ArrayList<List<String>>()

    /**
     * 所有省city列表对应的每个City的Area
     */
    private val mListArea = ArrayList<List<List<String>>>()

    /**
     * Both stay empty until the region picker sets them; save is blocked while city is empty.
     */
    var province = ""
    var city = ""
    /**
     * URLs of uploaded images. changeListContent strips the images base prefix from each one, and
     * save needs at least one entry.
     */
    var select_list = arrayListOf<String>()
    /**
     * Used as the forResult request code and matched again in onActivityResult; in initSelectPic
     * it also chooses an image gallery over a video gallery.
     */
    var PIC_SELECTE_CODE = 1
    /**
     * Uploaded video URLs; changeVideoListContent strips the video base prefix from each one.
     */
    var video_list = arrayListOf<String>()
    var VIDEO_SELECTE_CODE = 2

    /**
     * Built on the first address tap; the isInitialized check decides between showing it and
     * building it.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    lateinit var tab_pvOptions: OptionsPickerView<String>

    /**
     * Keyword list. The same instance is passed to kAdapter and setNewData, and uploadData joins
     * it with commas.
     */
    private var list = arrayListOf<String>()
    /**
     * Compressed videos are written to this public Downloads directory.
     */
    private var outputDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath

    var tab_list = ArrayList<PartsTabInfo>()
    var tab_name_list = ArrayList<String>()
    var tab_name_list_01 = ArrayList<List<String>>()


    /**
     * The layout must be set before initView, because the synthetic view properties resolve
     * against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parts_publish)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "配件发布"
        btn_publish.text = "保存"
        iv_back.setImageResource(R.drawable.ic_back_white)

        // Checking the box clears the price and makes the field unfocusable. Save accepts an empty
        // price only while it is checked, and uploadData sends price_type 2 in that case.
        cb_price.setOnCheckedChangeListener { buttonView, isChecked ->
            et_price.setText("")
            et_price.isFocusable = !isChecked
            et_price.isFocusableInTouchMode = !isChecked
        }

        // Checking the box clears and locks the validity field; uploadData then sends
        // validity_date 0 instead of the text.
        cb_time_type.setOnCheckedChangeListener { buttonView, isChecked ->
            et_time_type.setText("")
            et_time_type.isFocusable = !isChecked
            et_time_type.isFocusableInTouchMode = !isChecked
        }

        // Returning "" drops the insertion and null keeps it. A single typed space is rejected,
        // but pasted text such as "a b" passes because the source is not exactly " ".
        var initFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source == " ") "" else null
        }
        et_name.filters = arrayOf(initFilter)
        // kAdapter is created here, before getData runs, so later calls to setNewData on it are
        // valid.
        initClick()
        initRecyclerView()
        getData()
    }

    private fun initRecyclerView(){
        // Keyword grid with three columns; tapping an item's iv_del child removes that position.
        kRecyclerView.layoutManager = GridLayoutManager(this,3)
        kAdapter = PublishPartsTabAdapter(list)
        kRecyclerView.adapter = kAdapter
        kAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.iv_del){
                kAdapter.remove(i)
            }
        }

        // Image grid with four columns; AddPicClickListener handles taps on the add cell.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
//每一张图片也是一个Item
        adapter = ImageSelectAdapter(this, 100, AddPicClickListener(this))
        recyclerView.adapter = adapter
    }

    /**
     * The dialog is shown here. Dismissing it and handling the response are left to
     * GetDataCallback.
     */
    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this,"加载中...")
        var map = HashMap<String,Any>()
        map["order_id"] = intent.getStringExtra("order_id")
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/index/detail", map, PartsEditActivityDataCallback(this))
    }

    /**
     * Splits desc on commas and appends the parts to list rather than replacing it, so repeated
     * calls accumulate. Example: "a,b,c" has commas at 1 and 3, giving "a" and "b" from the loop
     * and "c" from the tail. "a," gives "a" and "". A desc with no comma, including "", is added
     * whole.
     */
    fun setTransDesc(desc: String) {
        val indexList = arrayListOf<Int>()
        var index = desc.indexOf(",")
        while (index != -1) {
            indexList.add(index)
            index = desc.indexOf(",", index + 1)
        }
        if (indexList.size > 0) {
            for (i in indexList.indices) {
                if (i == 0) list.add(desc.substring(0, indexList[i]))
                else {
                    val position = indexList[i - 1] + 1
                    list.add(desc.substring(position, indexList[i]))
                }
            }
            list.add(desc.substring(indexList[indexList.size - 1] + 1))
        } else {
            list.add(desc)
        }
        kAdapter.setNewData(list)
    }

    @SuppressLint("SetTextI18n")
    private fun initClick(){
        iv_back.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        iv_video.setOnClickListener(InitClickListener(this))

        //选择商品分类
        tv_classify.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                RxKeyboardTool.hideSoftInput(this@PartsEditActivity)
                // The category picker is shown if it already exists; otherwise the categories are
                // requested through getTabs.
                if(::tab_pvOptions.isInitialized){
                    tab_pvOptions.show()
                }else{
                    getTabs()
                }
            }
        })

        //添加关键词
        btn_add_keyword.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // The raw text is appended without trimming or a duplicate check, then the adapter
                // is given the same list again.
                if (et_keyword.text.toString().length > 0){
                    list.add(et_keyword.text.toString())
                    kAdapter.setNewData(list)
                    et_keyword.setText("")
                }else{
                    ToastUtil.showLong(this@PartsEditActivity,"请输入关键词")
                }
            }
        })

        tv_address.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (::pvOptions.isInitialized){
                    pvOptions.show()
                }else{
                    initJsonData()
                }
            }
        })
        // Checks run in a fixed order: category, images, city, title, validity, price, name,
        // phone. The first failure shows a toast and returns, so only one message appears per tap.
        btn_publish.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                var title = et_title.text.toString()//标题
                var price = et_price.text.toString()//单价
                var content = et_content.text.toString()//配件描述
                var time_type = et_time_type.text.toString()//有效期
                var contract = et_name.text.toString()//联系人
                var phone = et_phone.text.toString()//联系人电话
                if (cat_id == 0){
                    ToastUtil.showLong(this@PartsEditActivity,"请选择产品分类")
                    return
                }

                if (select_list.size < 1){
                    ToastUtil.showLong(this@PartsEditActivity,"请选择相关图片")
                    return
                }

                if (city.isEmpty()){
                    ToastUtil.showLong(this@PartsEditActivity,"请选择所在城市")
                    return
                }

                if (title.isEmpty()){
                    ToastUtil.showLong(this@PartsEditActivity,"请填写标题")
                    return
                }

                if (time_type.isEmpty() && !cb_time_type.isChecked){
                    ToastUtil.showLong(this@PartsEditActivity,"请填写有效期")
                    return
                }

                if (price.isEmpty() && !cb_price.isChecked){
                    ToastUtil.showLong(this@PartsEditActivity,"请填写单价")
                    return
                }

                if (contract.isEmpty()){
                    ToastUtil.showLong(this@PartsEditActivity,"请填写姓名")
                    return
                }

                if (phone.isEmpty()){
                    ToastUtil.showLong(this@PartsEditActivity,"请填写手机号")
                    return
                }
                ProgressDialogUtil.showProgressDialog(this@PartsEditActivity,"提交中...")
                // changeListContent throws if any entry in select_list is shorter than the images
                // prefix.
                uploadData(changeListContent())
            }
        })

    }

    /**
     * Sends the videos as a multipart upload with an empty parameter map; UpLoadVideoCallback
     * receives the result.
     */
    private fun upLoadVideo(videos:ArrayList<LocalMedia>){
        HttpUtil.sendImgRequest("https://service.example/website/mobile/index.php/upload/video", HashMap(), videos,HttpUtil.MEDIA_TYPE_VIDEO,UpLoadVideoCallback(this))
    }

    /**
     * Turns each image URL into its path relative to the images base and returns a JSON array. An
     * empty list gives "[]". Every entry must start with that prefix, because the first
     * prefix-length characters are cut blindly.
     */
    fun changeListContent():String{
        val newList = arrayListOf<String>()
        for (i in 0 until select_list.size){
            newList.add(select_list[i].substring("http://app.example/website/images/".length, select_list[i].length))
        }
        return Gson().toJson(newList)
    }

    /**
     * Same as changeListContent, but with the video base prefix and video_list.
     */
    fun changeVideoListContent():String{
        val newList = arrayListOf<String>()
        for (i in 0 until video_list.size){
            newList.add(video_list[i].substring("http://app.example/website/video/".length, video_list[i].length))
        }
        return Gson().toJson(newList)
    }


    /**
     * Runs straight after the gallery returns, so images are uploaded before save.
     * UpLoadImageCallback gets the response.
     */
    private fun upLoadImage(list:ArrayList<LocalMedia>){
        ProgressDialogUtil.showProgressDialog(this,"上传图片...")
        HttpUtil.sendImgRequest("https://service.example/website/mobile/index.php/upload/image", HashMap(), list,HttpUtil.MEDIA_TYPE_PNG,UpLoadImageCallback(this))

    }

    /**
     * Joins the keywords with commas and no trailing separator: ["x","y"] gives "x,y" and an empty
     * list gives "". The remaining fields are read from the views at call time.
     */
    private fun uploadData(image: String){
        ProgressDialogUtil.showProgressDialog(this,"提交中...")
        var map = HashMap<String,Any>()
        var key_word = ""
        for (i in 0 until list.size){
            key_word+= if (i == 0) list[i] else ","+list[i]
        }
        map["order_id"] = intent.getStringExtra("order_id")
        map["type"] = 4
        map["title"] = et_title.text.toString()
        map["goods_province"] = province
        map["goods_city"] = city
        map["video"] = changeVideoListContent()
        // Coded values: parts_new_old is 1 when rb_new is checked, else 2. price_type is 2 when
        // cb_price is checked, else 1. is_country is 1 or 0.
        map["parts_new_old"] =  if (rb_new.isChecked) 1 else 2//成色
        map["price_type"] = if (cb_price.isChecked) 2 else 1//单价形式
        map["is_country"] = if (cb_country.isChecked) 1 else 0
        map["cat_id"] = cat_id//配件分类id
        map["key_word"] = key_word//关键字
        map["unit_price"] = et_price.text.toString()
        map["content"] = et_content.text.toString()
        map["validity_date"] = if (cb_time_type.isChecked) 0 else et_time_type.text.toString()
        map["contacts"] = et_name.text.toString()
        map["phone"] = et_phone.text.toString()
        map["image"] = image

        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/sdorder/edit", map, UploadDataCallback(this))
    }

    /**
     * code serves two purposes: it chooses the image or video gallery, and it is the request code
     * returned to onActivityResult. Selection is multiple, from 1 to maxSelecteNum, cropped to
     * 4:3, with images under 300 KB left uncompressed.
     */
    fun initSelectPic(code:Int,maxSelecteNum:Int){
        val selectorCreator = PictureSelector.create(this)
                .openGallery(if (code == PIC_SELECTE_CODE) PictureMimeType.ofImage() else PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式
                .maxSelectNum(maxSelecteNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(false)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(4,3)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .compress(true)// 是否压缩
                .minimumCompressSize(300)// 小于300kb的图片不压缩
                .videoQuality(1)// 视频录制质量 0 or 1 int
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
        selectorCreator.forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled gallery leaves state unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null){
                    if (requestCode == PIC_SELECTE_CODE){
                        var selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                        upLoadImage(selectList)
                    }else if (requestCode == VIDEO_SELECTE_CODE){
                        // The dialog is dismissed on the compression success path; the
                        // direct-upload path leaves that to the upload callback.
                        ProgressDialogUtil.showProgressDialog(this,"正在添加视频...")
                        var videoList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                        videoCompress(videoList)
                        // The thumbnail always shows the first selected video, matching
                        // videoCompress, which looks only at index 0.
                        val media = PictureSelector.obtainMultipleResult(data)[0]
                        ImageLoaderUtil.load(this,media.path,iv_video)
                    }
                }
            }
        }
    }

    /**
     * Only the first video's size is checked. Under 15 MB it is uploaded as is: "12.5" parses to
     * 12.5, which is below 15. Larger files are compressed to outputDir/VID_<millis>.mp4, and on
     * success the first entry's path is replaced with that file before uploading.
     */
    private fun videoCompress(videoList:ArrayList<LocalMedia>){
        var path = videoList[0].path
        // 小于15MB的视频直接上传，否则先压缩
        if (getFileSize(path).toDouble() < 15){
            upLoadVideo(videoList)
            return
        }
        // The millisecond timestamp makes each output file name distinct from earlier ones.
        val destPath = outputDir + File.separator + "VID_" + System.currentTimeMillis() + ".mp4"

        VideoCompress.compressVideoLow(videoList[0].path, destPath, object : VideoCompress.CompressListener {
            override fun onStart() {
            }

            override fun onSuccess() {
                ProgressDialogUtil.dismiss()
                videoList[0].path = destPath
                upLoadVideo(videoList)
            }

            override fun onFail() {
                ProgressDialogUtil.dismiss()
                ToastUtil.showLong(this@PartsEditActivity,"视频压缩失败")
            }

            override fun onProgress(percent: Float) {
            }
        })
    }

    /**
     * 获取指定文件大小(MB)
     * @param filepath
     * @return
     */
    private fun getFileSize(filepath: String): String {
        // Bytes are converted to megabytes as a string, so 31457280 bytes gives "30.0". A missing
        // file gives "0" and therefore counts as under the 15 MB limit.
        var size = ""
        val file = File(filepath)
        size = if (file.exists()) {
            (file.length().toFloat() / 1024f / 1024f).toString()
        } else {
            "0"
        }
        return size
    }

    /**
     * 从assert文件中拿到省市区的数据
     */
    private fun initJsonData() {

        //获取assets资源管理器
        val assetManager = Protocol.mContext!!.assets
        //通过管理器打开文件并读取
        try {
            // The whole asset is read in one call, using available() as the buffer size, then
            // decoded as UTF-8.
            val ins = assetManager.open("city")
            val bos = ByteArray(ins.available())
            ins.read(bos)
            val cityjson = String(bos, Charsets.UTF_8)
            mJsonObj= JSONObject(cityjson)
            ins.close()
            // Runs only if parsing succeeded; any exception above is printed and no picker is
            // built.
            initJsonDatas()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 将assert文件中拿到的数据进行加工
     */
    private fun initJsonDatas() {

        try {
            // Expected shape is {"citylist":[{"name":..,"city":[{"name":..,"area":[..]}]}]}; a
            // missing key throws JSONException, which is caught below.
            val jsonArray = mJsonObj.getJSONArray("citylist")
            var jsonObject : JSONObject? = null
            var name : String
            for (i in 0 until jsonArray.length()) {

                jsonObject = jsonArray.getJSONObject(i)
                name = jsonObject.getString("name")

                val listCity = ArrayList<String>()//城市
                val areaList = ArrayList<List<String>>()//地区

                val jsonArray2 = jsonObject.getJSONArray("city")
                for (j in 0 until jsonArray2.length()) {
                    val jsonObject2 = jsonArray2.getJSONObject(j)

                    listCity.add(jsonObject2.getString("name"))

                    val areaArray = jsonObject2.getJSONArray("area")
                    val areas = ArrayList<String>()
                    for (z in 0 until areaArray.length()) {
                        areas.add(areaArray.getString(z))
                    }
                    areaList.add(areas)
                }
                // The three lists are appended together, so index i in mListCity and mListArea
                // belongs to mListProvince[i], which is the indexing the picker callback relies
                // on.
                mListProvince.add(name)
                mListCity.add(listCity)
                mListArea.add(areaList)
            }



            //条件选择器初始化
            pvOptions = OptionsPickerBuilder(this,object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View) {
                    val tx1 = mListProvince[options1]
                    val tx2 = mListCity[options1][option2]
                    // When the province and city names match, both get the 市 suffix and only
                    // province is shown; for example "北京"/"北京" gives "北京市". Otherwise the province
                    // gets 省 and the city gets 市, and both are shown.
                    if (tx1 == tx2){
                        province = tx1+ "市"
                        city = tx2 + "市"
                        tv_address.text = "$province"
                    }else{
                        province = tx1+ "省"
                        city = tx2 + "市"
                        tv_address.text = "$province    $city"
                    }
                }
            }).build()
            // Passing null for the third level makes a two-level picker, so options3 is never
            // used.
            pvOptions.setPicker(mListProvince, mListCity, null)//二级选择器
            pvOptions.show()
        } catch (e : JSONException ) {
            e.printStackTrace()
        }

    }


    /**
     * Fetches categories with a GET and no parameters; GetTabsCallback handles the response.
     */
    private fun getTabs(){
        ProgressDialogUtil.showProgressDialog(this)
        var map = HashMap<String, Any>()
        HttpUtil.sendGetRequest("https://service.example/website/mobile/index.php/parts/cat",map,GetTabsCallback(this))
    }

}
