/*
 * Builds and submits a publish form for one of three order kinds, picked by the "type" extra. On
 * start it fills the contact fields from the user-info endpoint and sets province and city, either
 * from one Baidu location fix or later from a province/city picker built from the "city" asset.
 * Pictures picked in the gallery pile up in select_list, which the grid adapter shows. Publishing
 * runs in a fixed order: check the fields, upload the images, then send the JSON list of the
 * returned image values with the form to the order-add endpoint.
 */
package com.pelnoro.common.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.InputFilter
import android.util.Log
import android.view.View
import cn.jiguang.dy.Protocol
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.worker.adapter.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions
import java.io.IOException
import kotlinx.android.synthetic.main.activity_other_publish.*
import okhttp3.Call
import okhttp3.Callback
import org.json.JSONException
import org.json.JSONObject

class OtherPublishActivity : BaseActivity() {

    //1=承租吊篮  2=出租吊篮  3=安装拆卸
    var type = 0
    /**
     * Set by the rb_az/rb_cx radio group to 1 or 2; uploadData sends it only when type is 3.
     */
    var sub_type = 1
    /**
     * Built only when tv_address is first tapped, so the click handler checks isInitialized before
     * it calls show().
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * mListProvince, mListCity and mListArea line up by index: mListCity[i] holds the cities of
     * province i, and mListArea[i][j] holds the areas of city j.
     */
    private val mListProvince = ArrayList<String>()
    private val mListCity = ArrayList<MutableList<String>>()
    private val mListArea = ArrayList<MutableList<MutableList<String>>>()

    /**
     * Set by initJsonData just before it calls initJsonDatas, which reads it; nothing else touches
     * it.
     */
    private lateinit var mJsonObj: JSONObject

    /**
     * Written either by the location listener or by the picker, whichever fires last; uploadData
     * sends them as they are.
     */
    var province = ""
    var city = ""
    lateinit var adapter: GridImageAdapter
    /**
     * Only grows: each gallery result is appended and nothing here removes entries, so repeated
     * picks add up.
     */
    private var select_list = ArrayList<LocalMedia>()
    /**
     * Request code handed to PictureSelector.forResult and matched again in onActivityResult.
     */
    private var PIC_SELECTE_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_publish)
        initView()

    }

    override fun onDestroy() {
        if (::mLocationClient.isInitialized) {
            mLocationClient.unRegisterLocationListener(myListener)
            mLocationClient.stop()
        }
        super.onDestroy()
    }

    private fun initView() {
        // A missing extra gives 0, which matches no branch, so the layout keeps its defaults and
        // type 0 is sent.
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                tv_type.text = "承租吊篮"
                tv_center_title.text = "承租吊篮"
            }
            2 -> {
                tv_type.text = "出租吊篮"
                tv_center_title.text = "出租吊篮"
                // The floor row is hidden for type 2, but uploadData still sends et_floor's text
                // as floor_height.
                layout_floor.visibility = View.GONE
                tv_building.text = "仓库地址"
                et_building.hint = "请填写仓库地址"
            }
            3 -> {
                tv_center_title.text = "安装拆卸"
                rg_type.visibility = View.VISIBLE
                layout_type3.visibility = View.VISIBLE
            }
        }
        iv_back.setImageResource(R.drawable.ic_back_white)

        // Ticking cb_price clears the price and stops it from taking focus; uploadData then sends
        // price_type 2 with an empty unit_price.
        cb_price.setOnCheckedChangeListener { buttonView, isChecked ->
            et_price.setText("")
            et_price.isFocusable = !isChecked
            et_price.isFocusableInTouchMode = !isChecked
        }

        // Same pattern for the time field; while cb_time_type is ticked, uploadData sends
        // validity_date as 0 instead of the text.
        cb_time_type.setOnCheckedChangeListener { buttonView, isChecked ->
            et_time_type.setText("")
            et_time_type.isFocusable = !isChecked
            et_time_type.isFocusableInTouchMode = !isChecked
        }

        rg_type.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_az -> sub_type = 1
                R.id.rb_cx -> sub_type = 2
            }
        }

        // With fine location already granted, locating starts at once; otherwise
        // onRequestPermissionsResult starts it after a grant.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            getPermissions()
        } else {
            getLocationStr()
        }

        //姓名只允许输入中文
        val filter: InputFilter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (index in start until end) {
                    if (!MainApp.isChinese(source[index])) {
                        return@InputFilter ""
                    }
                }
                return@InputFilter null
            }

        et_name.filters = arrayOf(filter)


        initClick()
        initRecyclerView()
        getUserInfo()
    }

    /**
     * Assigned in getLocationStr; MyLocationListener calls stop() on it after the first fix.
     */
    lateinit var mLocationClient: LocationClient
    //定位服务的客户端

    private val myListener = MyLocationListener()

    //开始定位
    fun getLocationStr() {

        // Each call makes a new client and registers the same shared listener on it.
        mLocationClient = LocationClient(applicationContext)
        //声明LocationClient类实例并配置定位参数
        mLocationClient.registerLocationListener(myListener)
        //注册监听函数
        val option = LocationClientOption()

        // isNeedAddress makes the result carry province and city, which the listener copies into
        // the fields.
        option.coorType = "bd09ll"
        //设置返回经纬度坐标类型为百度经纬度坐标
        option.isNeedAddress = true

        mLocationClient.locOption = option
        // The dialog stays up until MyLocationListener.onReceiveLocation dismisses it.
        ProgressDialogUtil.showProgressDialog(this, "获取定位中...")
        mLocationClient.start()
    }

    private fun getPermissions() {
        // Location and storage are asked for in one request.
        RxPermissionsTool.Builder(this)
            .addPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
            .addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .initPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1 is handled, and only the first grant result is checked, which
        // belongs to the first permission in the request.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocationStr()
            } else {
                // After a denial, the failure text and toast appear only when the system will no
                // longer show a rationale, that is when the user chose not to be asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this@OtherPublishActivity,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    tv_title.text = "定位失败"
                    ToastUtil.showLong(this@OtherPublishActivity, "您拒绝了定位权限，无法获取位置")
                }
            }
        }
    }


    private fun getUserInfo() {

        // Posts with no params; on a success status it fills et_name with true_name and et_phone
        // with user_name.
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/userinfo", HashMap(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(
                        this@OtherPublishActivity,
                        "网络错误"
                    )
                }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // Parsing runs on OkHttp's callback thread, and views are touched only inside
                // runOnUiThread.
                val data: HttpResult<UserInfoBean> =
                    GsonUtil.getInstance()
                        .fromJson(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {
                        }.type)

                runOnUiThread {
                    if (data.isStatus()) {
                        et_name.setText(data.getResult().getTrue_name())
                        et_phone.setText(data.getResult().getUser_name())
                    }
                }
            }


        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        // Every tap on the add tile asks for storage again and opens the gallery only when it is
        // granted.
        adapter = GridImageAdapter(this, 100, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {

                RxPermissions(this@OtherPublishActivity)
                    .requestEach(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe {
                        if (it.granted) {
                            initSelectPic(PIC_SELECTE_CODE)
                        } else {

                            ToastUtil.showLong(
                                this@OtherPublishActivity,
                                "拒绝权限"
                            )
                        }
                    }
            }

        })
        recyclerView.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun initClick() {
        iv_back.setOnClickListener { finish() }
        tv_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            // The first tap parses the asset and builds the picker, and initJsonDatas shows it
            // itself; later taps only show it. If parsing failed, the next tap tries again.
            if (::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initJsonData()
            }
        }
        btn_sub_num.setOnClickListener {
            // The minus button stops at 1: "3" becomes "2", and "1" stays "1".
            val num = et_num.text.toString().toIntOrNull() ?: 1
            et_num.setText(
                if (num > 1)
                    (num - 1).toString()
                else num.toString()
            )
        }
        btn_add_num.setOnClickListener {
            et_num.setText("${(et_num.text.toString().toIntOrNull() ?: 0) + 1}")
        }
        btn_publish.setOnClickListener {
            val address = tv_address.text.toString()
            val building = et_building.text.toString()
            val number = et_num.text.toString()
            val floor = et_floor.text.toString()
            val price = et_price.text.toString()
            val content = et_content.text.toString()
            val timeType = et_time_type.text.toString()
            val name = et_name.text.toString()
            val phone = et_phone.text.toString()


            // The picture check comes before every field check, and its failure returns at once.
            if (select_list.size < 1) {
                ToastUtil.showLong(this, "请选择相关图片")
                return@setOnClickListener
            }

            // Checks run in order and only the first failing one shows a toast.
            if (address.isEmpty()) {
                ToastUtil.showLong(this, "请选择所在城市")
            } else if (building.isEmpty()) {
                ToastUtil.showLong(this, "请填写工地地址")
            } else if (number.isEmpty()) {
                ToastUtil.showLong(this, "请填写吊篮数量")
            } else {
                // An empty price passes only when the negotiable box is ticked.
                if (price.isEmpty()) {
                    if (!cb_price.isChecked) {
                        ToastUtil.showLong(this, "请填写单价")
                        return@setOnClickListener
                    }

                }
                if (name.isEmpty()) {
                    ToastUtil.showLong(this, "请填写姓名")
                } else if (phone.isEmpty()) {
                    ToastUtil.showLong(this, "请填写手机号")
                } else {
                    // Reached only when every check passes; the order is sent from the upload
                    // callback.
                    upLoadImage()
                }
            }
        }
    }

    //先上传图片
    private fun upLoadImage() {
        // The dialog stays open across both requests. It closes on an upload failure, on an upload
        // status that is not success, or when the order request finishes.
        ProgressDialogUtil.showProgressDialog(this, "提交中...")
        HttpUtil.sendImgRequest(
            "https://service.example/website/mobile/index.php/upload/image",
            HashMap(), select_list,
            HttpUtil.MEDIA_TYPE_PNG, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(
                            this@OtherPublishActivity,
                            "网络错误"
                        )
                    }
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    val data: HttpResultList<String> = GsonUtil.getInstance()
                        .fromJson(response.body()!!.string(), object : TypeToken<HttpResultList<String>>() {}.type)
                    runOnUiThread {
                        if (data.isStatus())
                            // The list of returned strings goes back out as JSON array text, for
                            // example ["a","b"], and becomes the image param.
                            uploadData(Gson().toJson(data.getResult()).toString())
                        else
                            ProgressDialogUtil.dismiss()
                    }
                }
            })
    }


    //获取图片后提交发布信息
    internal fun uploadData(image: String) {
        val params = HashMap<String, Any>()
        // Every field is read again from the views at send time, not taken from the values checked
        // in the click handler.
        params["type"] = type
        // sub_type and the transport description are sent only for type 3.
        if (type == 3) {
            params["sub_type"] = sub_type
            params["trans_desc"] = getTransDesc()
        }
        params["province"] = province
        params["city"] = city
        params["price_type"] = if (cb_price.isChecked) 2 else 1//是否面议
        params["unit_price"] = et_price.text.toString()//单价
        params["content"] = et_content.text.toString()//租赁需求
        params["validity_date"] = if (cb_time_type.isChecked) 0 else et_time_type.text.toString()//租赁时间
        params["contacts"] = et_name.text.toString()//联系人
        params["phone"] = et_phone.text.toString()//联系电话
        params["image"] = image

        params["address"] = et_building.text.toString()//楼盘
        params["equipment"] = et_num.text.toString()//需要数量
        params["floor_height"] = et_floor.text.toString()//层高


        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/sdorder/add", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(
                        this@OtherPublishActivity,
                        "网络错误"
                    )
                }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val data: HttpNotResult = GsonUtil.getInstance()
                    .fromJson(response.body()!!.string(), object : TypeToken<HttpNotResult>() {}.type)

                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus()) {
                        ToastUtil.showLong(
                            this@OtherPublishActivity,
                            "发布成功"
                        )
                        finish()
                    } else {
                        ToastUtil.showLong(
                            this@OtherPublishActivity,
                            data.getMessage()
                        )
                    }
                }
            }
        })
    }

    /**
     * Joins the labels of the ticked boxes in a fixed order (td, dt, dl, qt) with commas. Ticking
     * td and qt gives "td-label,qt-label"; ticking none gives "".
     */
    private fun getTransDesc(): String {
        var result = ""
        val list = ArrayList<String>()

        if (cb_td.isChecked) {
            list.add(cb_td.text.toString())
        }
        if (cb_dt.isChecked) {
            list.add(cb_dt.text.toString())
        }
        if (cb_dl.isChecked) {
            list.add(cb_dl.text.toString())
        }
        if (cb_qt.isChecked) {
            list.add(cb_qt.text.toString())
        }

        for (i in 0 until list.size) {
            // Only the first label has no comma in front, so the result never starts or ends with
            // a comma.
            result += if (i == 0) {
                list[i]
            } else {
                ","+list[i]
            }
        }
        Log.d("运载设备", result)
        return result
    }


    /**
     * Allows at most 9 images per pick, cropped to 4:3 and compressed. Because results are
     * appended, the total across picks can pass 9.
     */
    internal fun initSelectPic(code: Int) {
        PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())// 仅图片
            .theme(R.style.picture_default_style)// 主题样式
            .maxSelectNum(9)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)// 多选
            .previewImage(false)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .enableCrop(true)// 是否裁剪
            .withAspectRatio(4, 3)// 裁剪比例
            .compress(true)// 是否压缩
            .minimumCompressSize(300)// 小于300kb的图片不压缩
            .videoQuality(1)// 视频录制质量 0 or 1
            .synOrAsy(true)// 同步压缩
            .glideOverride(160, 160)// glide 加载宽高
            .forResult(code)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data leaves the list and grid as they were.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PIC_SELECTE_CODE) {
                select_list.addAll(PictureSelector.obtainMultipleResult(data))
                // The adapter gets the same list object, then a full refresh redraws the grid.
                adapter.setList(select_list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads the whole "city" asset through Protocol.mContext, using available() as the buffer
     * size, and decodes it as UTF-8. Any exception is printed and pvOptions stays unbuilt.
     */
    private fun initJsonData() {//解析数据
        try {
            //获取assets目录下的json文件数据
            val stream = Protocol.mContext.assets.open("city")
            val bytes = ByteArray(stream.available())
            stream.read(bytes)
            val jsonData = String(bytes, Charsets.UTF_8)
            mJsonObj = JSONObject(jsonData)
            stream.close()
            initJsonDatas()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expects citylist[] entries shaped like {name, city:[{name, area:[strings]}]}. A province's
     * lists are added only after all its cities are read, so the three lists stay lined up by
     * index.
     */
    private fun initJsonDatas() {//添加数据
        try {
            val jsonArray = mJsonObj.getJSONArray("citylist")
            val size = jsonArray.length()

            for (i in 0 until size) {
                val jsonObj = jsonArray.getJSONObject(i)
                val name = jsonObj.getString("name")
                val itemCity = ArrayList<String>()
                val itemArea = ArrayList<MutableList<String>>()


                val jsonCity = jsonObj.getJSONArray("city")
                val sizeCity = jsonCity.length()

                for (y in 0 until sizeCity) {
                    val jsonAre = jsonCity.getJSONObject(y)
                    val na = jsonAre.getString("name")
                    itemCity.add(na)

                    val itemAre = ArrayList<String>()
                    val jsonArea = jsonAre.getJSONArray("area")
                    val sizeArea = jsonArea.length()
                    for (a in 0 until sizeArea) {
                        itemAre.add(jsonArea.getString(a))
                    }
                    itemArea.add(itemAre)
                }

                mListProvince.add(name)
                mListCity.add(itemCity)
                mListArea.add(itemArea)
            }


            //条件选择器初始化
            pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->//返回的分别是三个级别的选中位置


                    val tx = "${mListProvince[options1]}"

                    val tx2 = mListCity[options1][option2]

                    // When a province's name equals its chosen city's name, both get the 市 suffix
                    // and only one name is shown. Otherwise the province gets 省 and both are
                    // shown. For example, "A" with "A" gives province "A市" and city "A市".
                    if (tx == tx2) {
                        province = tx+"市"
                        city = tx2+"市"
                        tv_address.text = province
                    } else {
                        province = tx+"省"
                        city = tx2+"市"
                        tv_address.text = province+"    "+city
                    }

                }).build<String>()

            // The third level is passed as null, so only province and city are picked and
            // mListArea goes unused.
            pvOptions.setPicker(mListProvince, mListCity, null)//二级选择器
            pvOptions.show()


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a single fix: it closes the dialog, overwrites province and city with the located
     * values, shows them, and stops the client so that later fixes do not overwrite a picker
     * choice.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            ProgressDialogUtil.dismiss()
            val addr = location.addrStr    //获取详细地址信息
            val country = location.country    //获取国家
            province = location.province ?: ""    //获取省份
            city = location.city ?: ""    //获取城市
            val district = location.district    //获取区县
            val street = location.street    //获取街道信息
            tv_address.text = "$province  $city"
            mLocationClient.stop()
        }
    }


}
