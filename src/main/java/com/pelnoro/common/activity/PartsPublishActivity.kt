/*
 * Runs the screen where a user publishes a parts listing: category, title, city, price, validity,
 * contact details, up to ten keywords, images and an optional video. The city comes from a
 * one-shot location fix at startup when location permission is granted, or from a province/city
 * picker built from a bundled JSON asset. The category picker is filled from the server the first
 * time it is opened. Publishing validates the form, then chains network calls on the UI thread:
 * video upload (only if a video was picked), then image upload, then the form post. Each step
 * passes its returned URL list on as a JSON string. One progress dialog stays up across the whole
 * chain and is dismissed on any failure or on the final reply.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.InputFilter
import android.view.View

import cn.jiguang.dy.Protocol

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.PublishPartsTabAdapter
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.MainApp
import com.pelnoro.worker.adapter.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.vincent.videocompressor.VideoCompress

import io.reactivex.functions.Consumer

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_parts_publish.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Deprecated picker and permission APIs are used throughout, so deprecation warnings are
 * suppressed for the whole class.
 */
@Suppress("DEPRECATION")
class PartsPublishActivity : BaseActivity() {

    /**
     * Built on the first tap of the address field by initJsonDatas. Later taps only show it again,
     * which is why the click handler checks isInitialized.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Built on the first tap of the category field once getTabs gets a successful reply. Until
     * then every tap starts a new request.
     */
    lateinit var tab_pvOptions: OptionsPickerView<String>
    /**
     * These three lists are parallel and indexed by province. mListCity[p] holds the cities of
     * province p and mListArea[p][c] holds the areas of city c. Only the first two levels reach
     * the picker.
     */
    private val mListProvince: MutableList<String> = mutableListOf()
    private val mListCity: MutableList<MutableList<String>> = mutableListOf()
    private val mListArea: MutableList<MutableList<MutableList<String>>> = mutableListOf()
    /**
     * Filled either by the location listener or by the picker selection, then sent as
     * goods_province and goods_city. Both stay empty until one of them runs.
     */
    var province = ""
    var city = ""
    lateinit var adapter: GridImageAdapter
    lateinit var mLocationClient: LocationClient
    private lateinit var mJsonObj: JSONObject
    /**
     * Holds the chosen images. Each gallery pick is appended rather than replacing the list, and
     * the list must be non-empty before publishing.
     */
    private var select_list = ArrayList<LocalMedia>()
    /**
     * Serves as both the request code for the gallery and the switch in initSelectPic between
     * image and video mode.
     */
    private var PIC_SELECTE_CODE = 1
    private var video_list = ArrayList<LocalMedia>()
    private var VIDEO_SELECTE_CODE = 2
    private val myListener = MyLocationListener()
    /**
     * JSON array text of the uploaded video URLs, set by upLoadVideo. It stays empty when no video
     * is chosen and is sent as the video field either way.
     */
    var videos_str:String = ""
    /**
     * Holds the keywords shown in the keyword grid. They are joined with commas into key_word on
     * submit.
     */
    private var list:ArrayList<String> = ArrayList<String>()
    /**
     * Compressed videos are written to this folder in public Downloads.
     */
    private var outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        .absolutePath
    lateinit var kAdapter:PublishPartsTabAdapter
    /**
     * The category tree from the server. tab_name_list holds the top-level names and
     * tab_name_list_01[i] holds the child names of entry i, which become the picker's two columns.
     */
    var tab_list:ArrayList<PartsTabInfo> = ArrayList<PartsTabInfo>()
    var tab_name_list:ArrayList<String> = ArrayList<String>()
    var tab_name_list_01:ArrayList<List<String>> = ArrayList<List<String>>()
    /**
     * The id of the chosen category. Zero means nothing has been picked yet, and publishing is
     * blocked until it changes.
     */
    var cat_id=0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parts_publish)
        initView()
    }

    /**
     * The location client is created only when permission was granted, so the isInitialized guard
     * avoids touching an uninitialized lateinit.
     */
    override fun onDestroy() {
        if (::mLocationClient.isInitialized) {
            mLocationClient.unRegisterLocationListener(myListener)
            mLocationClient.stop()
        }
        super.onDestroy()
    }

    private fun initView(){
        tv_center_title.setText("配件发布")
        iv_back.setImageResource(R.drawable.ic_back_white)
        // Checking the box empties the price field and makes it unfocusable, so no value can be
        // typed. Validation then accepts an empty price and uploadData sends price_type 2 instead
        // of 1.
        cb_price.setOnCheckedChangeListener { compoundButton, b ->
            et_price.setText("")
            et_price.setFocusable(!b)
            et_price.setFocusableInTouchMode(!b)
        }
        // Same pattern for the validity field. When the box is checked, validity_date is sent as
        // "0" instead of the typed text.
        cb_time_type.setOnCheckedChangeListener { compoundButton, b ->
            et_time_type.setText("")
            et_time_type.setFocusable(!b)
            et_time_type.setFocusableInTouchMode(!b)
        }
        // With location permission already granted, the fix is requested right away. Otherwise the
        // permission prompt runs, and onRequestPermissionsResult starts the fix once it is
        // granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            getPermissions()
        } else {
            getLocationStr()
        }
        // Checks every inserted character with MainApp.isChinese. If any fails, returning "" drops
        // the whole inserted chunk; returning null keeps the input. For example, pasting two
        // characters where the second fails inserts nothing.
        val filter1 =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (i in start until end) {
                    if (!MainApp.isChinese(source[i])) return@InputFilter ""
                }
                null
            }

        et_name.setFilters(arrayOf<InputFilter>(filter1))
        initClick()
        initRecyclerView()
        getUserInfo()
    }

    /**
     * The address is requested so that the listener can read province and city. The progress
     * dialog shown here is dismissed only in MyLocationListener, when the first location arrives.
     */
    fun getLocationStr(){
        //声明LocationClient类
        mLocationClient = LocationClient(applicationContext)
        //注册监听函数
        mLocationClient.registerLocationListener(myListener)

        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        option.setIsNeedAddress(true)
        mLocationClient.setLocOption(option)
        //显示dialog
        ProgressDialogUtil.showProgressDialog(this, "获取定位中...")
        mLocationClient.start()
    }

    /**
     * Asks for location and storage permissions together. The answer comes back through
     * onRequestPermissionsResult.
     */
    private fun getPermissions(){
        //权限获取
        RxPermissionsTool.Builder(this)
            .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .initPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when {
            // Only request code 1 is handled. Index 0 holds the first requested permission, which
            // here is location.
            requestCode == 1 && grantResults.isNotEmpty() ->
                //请求确定的权限时grantResults.size=1 对就0下标
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale flag means the user asked not to be
                    // prompted again. Only then does the screen show the location failure text and
                    // toast.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )){
                        tv_title.setText("定位失败")
                        ToastUtil.showLong(this,"您拒绝了定位权限，无法获取位置")
                    }
                } else {
                    getLocationStr()
                }
        }
    }

    private fun initClick(){
        iv_back.setOnClickListener {
            finish()
        }
        // After storage permission is granted, opens the gallery in video mode with a limit of one
        // item.
        iv_video.setOnClickListener {
            //权限获取
            RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Consumer<Permission> { permission ->
                    if (permission.granted) {
                        // 用户已经同意该权限
                        initSelectPic(VIDEO_SELECTE_CODE,1)
                    } else {
                        // 用户拒绝了该权限
                        ToastUtil.showLong(this, "拒绝权限")
                    }
                })
        }
        // The soft keyboard is hidden first so it does not cover the picker. On the first tap
        // initJsonData builds and shows the picker itself.
        tv_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if(::pvOptions.isInitialized)pvOptions?.show()
            else initJsonData()
        }
        tv_classify.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if(::tab_pvOptions.isInitialized)tab_pvOptions?.show()
            else getTabs()
        }
        // The size check runs before the add, so a list that already holds 10 keywords is refused
        // and ten is the maximum. Empty input is rejected with a toast.
        btn_add_keyword.setOnClickListener {
            if(et_keyword.getText().toString().length>0) {
                if(list.size>9){
                    ToastUtil.showLong(this@PartsPublishActivity,"关键词已达上限，无法继续添加")
                }else {
                    list.add(et_keyword.getText().toString())
                    kAdapter.setNewData(list)
                    et_keyword.setText("")
                }
            }else{
                ToastUtil.showLong(this@PartsPublishActivity,"请输入关键词")
            }
        }
        // The checks run in a fixed order: category, images, title, city, validity, price, name,
        // phone. The first one that fails shows its toast and stops the publish.
        btn_publish.setOnClickListener {
            val name = et_title.getText().toString()
            val address = tv_address.getText().toString()
            val price = et_price.getText().toString()
            val content = et_content.getText().toString()
            val time_type = et_time_type.getText().toString()
            val contract = et_name.getText().toString()
            val contract_tel = et_phone.getText().toString()
            if(cat_id==0){
                ToastUtil.showLong(this@PartsPublishActivity,"请选择产品分类")
                return@setOnClickListener
            }else if(select_list.size<1){
                ToastUtil.showLong(this@PartsPublishActivity,"请选择相关图片")
                return@setOnClickListener
            }else if(name.length==0){
                ToastUtil.showLong(this@PartsPublishActivity,"请填写标题")
                return@setOnClickListener
            }else if(address.length==0){
                ToastUtil.showLong(this@PartsPublishActivity,"请选择所在城市")
                return@setOnClickListener
            }else if((time_type.length==0)&&(!cb_time_type.isChecked)){
                ToastUtil.showLong(this@PartsPublishActivity,"请填写有效期")
                return@setOnClickListener
            }else if((price.length==0)&&(!cb_price.isChecked)){
                ToastUtil.showLong(this@PartsPublishActivity,"请填写单价")
                return@setOnClickListener
            }else if(contract.length==0){
                ToastUtil.showLong(this@PartsPublishActivity,"请填写姓名")
                return@setOnClickListener
            }else if(contract_tel.length==0){
                ToastUtil.showLong(this@PartsPublishActivity,"请填写手机号")
                return@setOnClickListener
            }

            // This dialog is not dismissed here. Whichever upload or post step finishes or fails
            // last closes it.
            ProgressDialogUtil.showProgressDialog(this,"提交中...")
            if(video_list.size>0){
                // With a video chosen, the chain is video, then images, then form. Without one, it
                // starts at the image upload.
                upLoadVideo()
            }else{
                upLoadImage()
            }
        }
    }

    /**
     * Uploads every selected image as PNG. On success the returned URL list is serialized to JSON
     * array text, such as ["u1","u2"], and passed to uploadData as the image field.
     */
    fun upLoadImage(){
        val map = HashMap<String, Any>()
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/upload/image",map,select_list,HttpUtil.MEDIA_TYPE_PNG,object :
            Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(Runnable {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PartsPublishActivity,"网络错误")
                })
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed on the HTTP callback thread. Only the UI work is moved to the
                // main thread.
                val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                    response.body()!!.string(),
                    object : TypeToken<HttpResultList<String>>() {}.type
                )
                runOnUiThread(Runnable {
                    if (data.isStatus) {
                        val gson = Gson()
                        uploadData(gson.toJson(data.result).toString())
                    }else{
                        ProgressDialogUtil.dismiss()
                    }
                })
            }
        })
    }

    /**
     * Uploads the single chosen video, possibly already replaced by its compressed copy. It stores
     * the returned URLs in videos_str and only then starts the image upload, so the form post sees
     * both.
     */
    private fun upLoadVideo(){
        val map = HashMap<String, Any>()
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/upload/video",map,video_list,HttpUtil.MEDIA_TYPE_VIDEO,object :
            Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(Runnable {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PartsPublishActivity,"网络错误")
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                    response.body()!!.string(),
                    object : TypeToken<HttpResultList<String>>() {}.type
                )
                runOnUiThread(Runnable {
                    if (data.isStatus) {
                        val gson = Gson()
                        videos_str = gson.toJson(data.result).toString()
                        upLoadImage()
                    }else{
                        ProgressDialogUtil.dismiss()
                    }
                })
            }
        })
    }

    /**
     * Builds the form and posts it. image is the JSON array text from upLoadImage, and every other
     * field is read from the views at the moment of the call.
     */
    fun uploadData(image:String){
        val map = HashMap<String, Any>()
        var keyword = ""
        // Joins the keywords with commas, so ["a","b","c"] becomes "a,b,c". With an empty list the
        // range 0..-1 is empty and key_word is "".
        for (i in 0..list.size-1){
            keyword = keyword+ if(i == 0) list[i] else "," + list[i]
        }
        map.put("type",4)
        map.put("title",et_title.getText().toString())
        map.put("goods_province",province)
        map.put("goods_city",city)
        map.put("video",videos_str)
        // rb_new checked sends 1, otherwise 2. cb_price unchecked sends price_type 1, checked
        // sends 2. cb_country checked sends 1, otherwise 0.
        map.put("parts_new_old",if(rb_new.isChecked) 1 else 2)
        map.put("price_type",if(!cb_price.isChecked) 1 else 2)
        map.put("is_country",if(cb_country.isChecked) 1 else 0)
        map.put("unit_price",et_price.getText().toString())
        map.put("content",et_content.getText().toString())
        val time_type = if(cb_time_type.isChecked) "0" else et_time_type.getText().toString()
        map.put("validity_date",time_type)
        map.put("contacts",et_name.getText().toString())
        map.put("phone",et_phone.getText().toString())
        map.put("cat_id",cat_id)
        map.put("key_word",keyword)
        map.put("image",image)
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/sdorder/add",map,object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(Runnable {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PartsPublishActivity,"网络错误")
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(
                    response.body()!!.string(),
                    object : TypeToken<HttpNotResult>() {}.type
                )
                runOnUiThread(Runnable {
                    // The dialog closes before the status is read. On success the screen closes;
                    // otherwise the server's message is shown.
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        ToastUtil.showLong(this@PartsPublishActivity,"发布成功")
                        finish()
                    }else{
                        ToastUtil.showLong(this@PartsPublishActivity,data.message)
                    }
                })
            }
        })
    }

    /**
     * Prefills the contact name and phone from the user profile. A failed status leaves the fields
     * as they are, so the user can type them.
     */
    private fun getUserInfo(){
        val map = HashMap<String, Any>()
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/userinfo",map,object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(Runnable {
                    ToastUtil.showLong(this@PartsPublishActivity,"网络错误")
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(
                    response.body()!!.string(),
                    object : TypeToken<HttpResult<UserInfoBean>>() {}.type
                )
                runOnUiThread(Runnable {
                    if (data.isStatus) {
                        et_name.setText(data.result!!.getTrue_name())
                        et_phone.setText(data.result!!.getUser_name())
                    }
                })
            }
        })
    }

    /**
     * Sets up two grids. The keyword grid has three columns and is backed by list. The image grid
     * has four columns and its add tile opens the gallery.
     */
    private fun initRecyclerView(){
        kRecyclerView.layoutManager = GridLayoutManager(this,3)
        kAdapter = PublishPartsTabAdapter(list)
        kRecyclerView.adapter = kAdapter
        kAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int) {
                // Only the delete icon inside a keyword item reacts. It removes that position
                // through the adapter.
                if(view.id== R.id.iv_del){
                    kAdapter.remove(position)
                }
            }
        }
        recyclerView.layoutManager = GridLayoutManager(this,4)
        adapter = GridImageAdapter(this,100,object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                //权限获取
                RxPermissions(this@PartsPublishActivity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(Consumer<Permission> { permission ->
                        if (permission.granted) {
                            // 用户已经同意该权限
                            initSelectPic(PIC_SELECTE_CODE,9)
                        } else {
                            // 用户拒绝了该权限
                            ToastUtil.showLong(this@PartsPublishActivity, "拒绝权限")
                        }
                    })
            }
        })
        recyclerView.adapter = adapter
    }

    /**
     * code picks the media type and also comes back as requestCode in onActivityResult. Images are
     * cropped to 4:3 and compressed, and at least one item must be chosen.
     */
    fun initSelectPic(code:Int,maxSelecteNum:Int){
        // 进入相册
        PictureSelector.create(this)
            .openGallery(if(code==PIC_SELECTE_CODE)PictureMimeType.ofImage() else PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
            .maxSelectNum(maxSelecteNum)// 最大图片选择数量 int
            .minSelectNum(1)// 最小选择数量 int
            .imageSpanCount(4)// 每行显示个数 int
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(false)// 是否可预览图片 true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .enableCrop(true)
            .withAspectRatio(4,3)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .compress(true)
            .minimumCompressSize(300)
            .videoQuality(1)// 视频录制质量 0 or 1 int
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .glideOverride(160,160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .recordVideoSecond(60)// 录制视频秒数 int
            .forResult(code)//结果回调onActivityResult code
    }

    /**
     * Results are ignored unless they are RESULT_OK with data. Images are appended and the grid is
     * refreshed. A video replaces any earlier one, gets a thumbnail from its first entry and is
     * then sent for compression.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK && data!=null){
            if(requestCode==PIC_SELECTE_CODE){
                select_list.addAll(PictureSelector.obtainMultipleResult(data))
                adapter.setList(select_list)
                adapter.notifyDataSetChanged()
            }else if(requestCode==VIDEO_SELECTE_CODE){
                video_list.clear()
                video_list.addAll(PictureSelector.obtainMultipleResult(data))
                // This dialog is dismissed inside videoCompress, on the small-file return or in
                // its callbacks.
                ProgressDialogUtil.showProgressDialog(this,"正在添加视频...")
                ImageLoaderUtil.load(this,video_list[0].getPath(),iv_video)
                videoCompress()
            }
        }
    }

    /**
     * Files under 15 MB are kept as they are. For example, a 20 MB clip is re-encoded to
     * Downloads/VID_<millis>.mp4, and on success video_list[0] points to that file. If compression
     * fails, the original path is kept.
     */
    private fun videoCompress(){
        val srcPath = video_list[0].getPath()
        // 小于15MB的视频不压缩
        if (getFileSize(srcPath).toDouble() < 15) {
            ProgressDialogUtil.dismiss()
            return
        }
        val destPath =
                outputDir + File.separator + "VID_" + System.currentTimeMillis() + ".mp4"
        VideoCompress.compressVideoLow(
                video_list[0].getPath(),
            destPath,
            object : VideoCompress.CompressListener {
                override fun onStart() { }
                override fun onSuccess() {
                    ProgressDialogUtil.dismiss()
                    video_list[0].setPath(destPath)
                }
                override fun onFail() {
                    ProgressDialogUtil.dismiss()
                }
                override fun onProgress(percent: Float) { }
            })
    }

    /**
     * Returns the size in megabytes as text, so 31457280 bytes gives "30.0". A missing file gives
     * "0", which makes videoCompress skip compression.
     */
    private fun getFileSize(path:String):String {
        val file = File(path)
        return if (!file.exists()) {
            "0"
        } else (file.length() / 1024f / 1024f).toString()
    }

    /**
     * Handles the first fix after start(). It closes the dialog, stores province and city (using
     * "" when they are null), shows both, and stops the client so no more updates arrive.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            //取消显示dialog
            ProgressDialogUtil.dismiss()
            //再去地址信息
            val addr = location.getAddrStr()
            val country = location.getCountry()
            province = location.getProvince() ?: ""
            city = location.getCity() ?: ""
            val district = location.getDistrict()
            val street = location.getStreet()
            tv_address.setText("$province  $city")
            mLocationClient.stop()
        }
    }

    /**
     * Reads the whole "city" asset into a buffer sized by available() and parses it as JSON. Any
     * exception is only printed, pvOptions stays uninitialized, and the next tap tries again.
     */
    private fun initJsonData() {
        val assetManager = Protocol.mContext.getAssets()
        try {
            val inputStream = assetManager.open("city")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            val json = String(buffer, Charsets.UTF_8);
            mJsonObj = JSONObject(json)
            inputStream.close();
            initJsonDatas();
        } catch (e:Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the shape {"citylist":[{"name":..,"city":[{"name":..,"area":[..]}]}]}. It fills the
     * three parallel lists one province at a time, then builds the picker and shows it straight
     * away.
     */
    private fun initJsonDatas() {
        try {
            val jsonArray = mJsonObj.getJSONArray("citylist")
            var name: String
            var cName: String
            var aName: String
            var jsonP: JSONObject
            var listCity: MutableList<String>
            var listArea: MutableList<MutableList<String>>
            var jsonCArr: JSONArray
            var jsonACArr: JSONArray
            var jsonCity: JSONObject
            var i = 0
            var j = 0
            var k = 0
            val size = jsonArray.length()
            while (i < size) {
                jsonP = jsonArray.getJSONObject(i)
                name = jsonP.getString("name")
                listCity = mutableListOf()
                listArea = mutableListOf()
                jsonCArr = jsonP.getJSONArray("city")
                j = 0
                val sj = jsonCArr.length()
                while (j < sj) {
                    jsonCity = jsonCArr.getJSONObject(j)
                    cName = jsonCity.getString("name")
                    listCity.add(cName)
                    val listAC: MutableList<String> = mutableListOf()
                    jsonACArr = jsonCity.getJSONArray("area")
                    k = 0
                    val sk =jsonACArr.length()
                    while (k < sk) {
                        aName = jsonACArr.getString(k)
                        listAC.add(aName)
                        k++
                    }
                    listArea.add(listAC)
                    j++
                }
                mListProvince.add(name)
                mListCity.add(listCity)
                mListArea.add(listArea)
                i++
            }
            pvOptions = OptionsPickerBuilder(this@PartsPublishActivity, object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    v: View?
                ) {
                    val opt1tx = mListProvince[options1];
                    val opt2tx = mListCity[options1][options2]
                    // When the province and city names match, both get the 市 suffix and only one
                    // name is shown. Otherwise, for province A and city B, province becomes "A省",
                    // city becomes "B市" and the field shows "A省   B市".
                    if(opt1tx==opt2tx) {
                        province = opt1tx+"市"
                        city = opt2tx+"市"
                        tv_address.setText(province)
                    }else{
                        province = opt1tx + "省"
                        city = opt2tx + "市"
                        tv_address.setText(province+"   "+city)
                    }
                }
            }).build<String>()
            // The third column is null, so the picker offers only two levels even though areas
            // were collected.
            pvOptions.setPicker(mListProvince as List<String>, mListCity as List<MutableList<String>>, null)
            pvOptions.show()
        } catch (e:JSONException) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the category tree and builds the two-column category picker from it. On a network
     * failure the dialog is closed and the picker is left unbuilt, so the next tap fetches again.
     */
    private fun getTabs(){
        ProgressDialogUtil.showProgressDialog(this)
        val map = HashMap<String, Any>()
        HttpUtil.sendGetRequest("https://app.example/website/mobile/index.php/parts/cat",map,object :
            Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(Runnable {
                    ProgressDialogUtil.dismiss()
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<PartsTabInfo>>(response.body()?.string(),
                    object : TypeToken<HttpResultList<PartsTabInfo>>(){}.type)
                kotlin.run {
                    runOnUiThread(Runnable {
                        ProgressDialogUtil.dismiss()
                        if(data.isStatus){
                            tab_list = data.result as ArrayList<PartsTabInfo>
                            // For each top-level category, adds its name and then a list of its
                            // child names. The child list is empty when there are no children,
                            // which keeps tab_name_list_01 aligned with tab_name_list.
                            for(i in 0..tab_list.size-1){
                                tab_name_list.add(tab_list[i].getName())
                                val list:ArrayList<String> = ArrayList<String>()
                                if(tab_list[i].getChildren()!=null){
                                    for (j in 0..tab_list[i].getChildren().size-1){
                                        list.add(tab_list[i].getChildren()[j].getName())
                                    }
                                }
                                tab_name_list_01.add(list)
                            }
                            tab_pvOptions = OptionsPickerBuilder(
                                this@PartsPublishActivity,
                                object : OnOptionsSelectListener {
                                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                                        // If the chosen parent has children, cat_id comes from the
                                        // child at option2 and the label reads "parent-child".
                                        // Otherwise the parent's own id and name are used. Both
                                        // ids are converted with toInt().
                                        if(tab_list[options1].getChildren()!=null){
                                            if(tab_list[options1].getChildren().size>0){
                                                cat_id = tab_list[options1].getChildren()[option2].getId().toInt()
                                                tv_classify.setText(tab_list[options1].getName()+"-"+tab_list[options1].getChildren()[option2].getName())
                                                return
                                            }
                                        }
                                        cat_id = tab_list[options1].getId().toInt()
                                        tv_classify.setText(tab_list[options1].getName())
                                    }
                                }).build<String>()
                            tab_pvOptions.setPicker(tab_name_list as List<String>?, tab_name_list_01 as List<List<String>>?, null)
                            tab_pvOptions.show()
                        }
                    })
                }
            }
        })
    }
}
