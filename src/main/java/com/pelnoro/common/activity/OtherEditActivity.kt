/*
 * Edits an existing order identified by the "order_id" intent extra. initView first labels the
 * screen from the "type" and "sub_type" extras and wires the listeners, then getData loads the
 * order and fills the form. Images go from the gallery picker through onActivityResult and
 * upLoadImage into select_list as full URLs, and changeListContent strips them back to bare names
 * on save. The province/city picker is built from a bundled JSON asset the first time the address
 * field is tapped. Saving checks the fields in a fixed order, then uploadData posts the form and
 * closes the screen on success.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.dy.Protocol

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.ImageSelectAdapter
import com.pelnoro.common.bean.PublishDeatilInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class OtherEditActivity : BaseActivity() {
    /**
     * Grid adapter for the chosen images; getData hands it select_list, and its add-picture
     * callback starts the permission check and the gallery.
     */
    lateinit var adapter: ImageSelectAdapter
    private lateinit var mJsonObj: JSONObject
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Order type from the intent; 1, 2 and 3 change the labels, and only 3 sends sub_type and
     * trans_desc on save.
     */
    var type = 0
    /**
     * These three lists run in parallel: mListCity[p] holds the cities of mListProvince[p], and
     * mListArea[p][c] holds the areas of that city.
     */
    private val mListProvince: MutableList<String> = ArrayList()
    private val mListCity: MutableList<MutableList<String>> = ArrayList()
    private val mListArea: MutableList<MutableList<MutableList<String>>> = ArrayList()
    /**
     * Filled from the loaded order or from the picker, with suffixes added; an empty city blocks
     * saving.
     */
    var province = ""
    var city = ""
    /**
     * Full image URLs, each starting with the fixed image base prefix. Entries come from the
     * loaded order and from each upload.
     */
    var select_list = ArrayList<String>()
    /**
     * Request code passed to the gallery picker and checked again in onActivityResult.
     */
    var PIC_SELECTE_CODE = 1
    var sub_type = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_publish)
        initView()
    }

    private fun initView() {
        // Any type other than 1, 2 or 3 leaves the layout's default labels in place.
        type = intent.getIntExtra("type", 0)
        sub_type = intent.getIntExtra("sub_type", 1)
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_type).text = "承租吊篮"
                findViewById<TextView>(R.id.tv_center_title).text = "承租吊篮"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_type).text = "出租吊篮"
                findViewById<TextView>(R.id.tv_center_title).text = "出租吊篮"
                findViewById<TextView>(R.id.tv_building).text="仓库地址"
                findViewById<EditText>(R.id.et_building).hint="请填写仓库地址"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_center_title).text = "安装拆卸"
                findViewById<LinearLayout>(R.id.layout_type3).visibility = View.VISIBLE
                when (sub_type) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_type).text = "安装"
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_type).text = "拆卸"
                    }
                }
            }
        }
        findViewById<Button>(R.id.btn_publish).text = "保存"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        // Checking "no price" clears the price field and makes it unfocusable, so it stays empty.
        // Unchecking only makes it editable again.
        findViewById<CheckBox>(R.id.cb_price).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<EditText>(R.id.et_price).setText("")
            findViewById<EditText>(R.id.et_price).isFocusable = !isChecked
            findViewById<EditText>(R.id.et_price).isFocusableInTouchMode = !isChecked
        }
        // Same pattern for the validity field: when the box is checked, uploadData sends 0 in
        // place of the typed value.
        findViewById<CheckBox>(R.id.cb_time_type).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<EditText>(R.id.et_time_type).setText("")
            findViewById<EditText>(R.id.et_time_type).isFocusable = !isChecked
            findViewById<EditText>(R.id.et_time_type).isFocusableInTouchMode = !isChecked
        }
        // Only Chinese characters are accepted in the name field
        val filter1 = InputFilter { source, start, end, dest, dstart, dend ->
            var s = ""
            // If any inserted character fails MainApp.isChinese, the empty string s is returned
            // and the whole insertion is dropped. Returning null keeps the input as typed.
            for (i in start until end) {
                if (!MainApp.isChinese(source[i])) {
                    return@InputFilter s
                }
            }
            null
        }
        findViewById<EditText>(R.id.et_name).filters = arrayOf(filter1)
        // Listeners are attached before getData, so checking a box while filling the form also
        // clears its paired field.
        initClick()
        initRecyclerView()
        getData()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 4)
        // The first tap on the add tile asks for storage permission and opens the gallery only if
        // it is granted.
        adapter = ImageSelectAdapter(this, 100, object : ImageSelectAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                RxPermissions(this@OtherEditActivity)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission ->
                            if (permission.granted) {
                                initSelectPic(PIC_SELECTE_CODE)
                            } else {
                                ToastUtil.showLong(this@OtherEditActivity, "拒绝权限")
                            }
                        }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this, "加载中...")
        val map = HashMap<String, Any>()
        // The same order_id is sent again by uploadData, so the edit targets the order loaded
        // here.
        map["order_id"] = intent.getStringExtra("order_id")
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/index/detail", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OtherEditActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body, unreadable JSON or a body of the wrong shape all become null and
                // show the network error toast.
                val data: HttpResult<PublishDeatilInfo>? = try {
                    GsonUtil.getInstance().fromJson<HttpResult<PublishDeatilInfo>>(response.body()!!.string(), object : TypeToken<HttpResult<PublishDeatilInfo>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data == null) {
                        ToastUtil.showLong(this@OtherEditActivity, "网络错误")
                    } else if (data.isStatus) {
                        // The server's image list becomes select_list and goes to the adapter.
                        // Later uploads append to this same list.
                        select_list = data.result.image as ArrayList<String>
                        adapter.setList(select_list)
                        adapter.notifyDataSetChanged()
                        province = data.result.province
                        city = data.result.city
                        findViewById<EditText>(R.id.et_num).setText(data.result.equipment)
                        findViewById<EditText>(R.id.et_floor).setText(data.result.floor_height)
                        findViewById<EditText>(R.id.et_building).setText(data.result.address)
                        // Only "1" means a typed unit price. Any other value checks the box, and
                        // its listener empties the price field.
                        if (data.result.price_type == "1") {
                            findViewById<EditText>(R.id.et_price).setText(data.result.unit_price)
                        } else {
                            findViewById<CheckBox>(R.id.cb_price).isChecked = true
                        }
                        findViewById<TextView>(R.id.tv_address).text = data.result.province + "  " + data.result.city
                        findViewById<EditText>(R.id.et_content).setText(data.result.content)
                        // Checks the transport boxes named in the comma list. Boxes are only ever
                        // set, never cleared.
                        setTransDesc(data.result.trans_desc)
                        // "0" means the validity box is checked; uploadData sends 0 in that same
                        // case.
                        if (data.result.validity_date == "0") {
                            findViewById<CheckBox>(R.id.cb_time_type).isChecked = true
                        } else {
                            findViewById<EditText>(R.id.et_time_type).setText(data.result.validity_date)
                        }
                        findViewById<EditText>(R.id.et_name).setText(data.result.contacts)
                        findViewById<EditText>(R.id.et_phone).setText(data.result.phone)
                    } else {
                        ToastUtil.showLong(this@OtherEditActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Splits desc on commas and passes each piece to setChecked. For "a,bc" the only comma is at
     * index 1, so the loop sends "a" (0 until 1) and the tail sends "bc" (from 2). With no comma
     * the whole string is passed, and an empty or trailing piece matches no box.
     */
    fun setTransDesc(desc: String) {
        val mStr1 = desc
        val list = ArrayList<Int>()
        var index = mStr1.indexOf(",")
        while (index != -1) {
            list.add(index)
            index = mStr1.indexOf(",", index + 1)
        }
        if (list.size > 0) {
            for (i in 0 until list.size) {
                if (i == 0) {
                    setChecked(mStr1.substring(0, list[i]))
                } else {
                    setChecked(mStr1.substring(list[i - 1] + 1, list[i]))
                }
            }
            // The piece after the last comma is not covered by the loop, which stops at each
            // comma.
            setChecked(mStr1.substring(list[list.size - 1] + 1))
        } else {
            setChecked(mStr1)
        }

    }

    /**
     * Checks the box whose label matches exactly; unknown or empty text is ignored.
     */
    private fun setChecked(desc: String) {
        when (desc) {
            "塔吊" -> findViewById<CheckBox>(R.id.cb_td).isChecked = true
            "电梯" -> findViewById<CheckBox>(R.id.cb_dt).isChecked = true
            "吊篮" -> findViewById<CheckBox>(R.id.cb_dl).isChecked = true
            "其他" -> findViewById<CheckBox>(R.id.cb_qt).isChecked = true
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //选择地区
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // The picker is built once: the first tap parses the asset and shows it, later taps
            // reuse it. If parsing fails, pvOptions stays unset and the next tap tries again.
            if (this::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initJsonData()
            }
        }
        //吊篮数量减
        findViewById<Button>(R.id.btn_sub_num).setOnClickListener {
            // Text that is not a number leaves the field as it is. Only values above 1 go down, so
            // "3" becomes "2" while "1" stays "1".
            var num = findViewById<EditText>(R.id.et_num).text.toString().toIntOrNull() ?: return@setOnClickListener
            if (num > 1) {
                num -= 1
            }
            findViewById<EditText>(R.id.et_num).setText(num.toString())
        }
        //吊篮数量加
        findViewById<Button>(R.id.btn_add_num).setOnClickListener {
            // No upper limit; text that does not parse as an Int does nothing.
            val num = findViewById<EditText>(R.id.et_num).text.toString().toIntOrNull() ?: return@setOnClickListener
            findViewById<EditText>(R.id.et_num).setText((num + 1).toString())
        }
        //保存
        findViewById<Button>(R.id.btn_publish).setOnClickListener {
            val build = findViewById<EditText>(R.id.et_building).text.toString()
            val num = findViewById<EditText>(R.id.et_num).text.toString()
            val floor = findViewById<EditText>(R.id.et_floor).text.toString()
            val price = findViewById<EditText>(R.id.et_price).text.toString()
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            val time_type = findViewById<EditText>(R.id.et_time_type).text.toString()
            val name = findViewById<EditText>(R.id.et_name).text.toString()
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()

            // Checks run in order and stop at the first failure, which gets its own toast. An
            // empty price passes only when the "no price" box is checked.
            if (select_list.size < 1) {
                ToastUtil.showLong(this@OtherEditActivity, "请选择相关图片")
            } else if (city.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请选择所在城市")
            } else if (build.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写工地地址")
            } else if (num.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写吊篮数量")
            } else if (floor.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写楼层高度")
            } else if (price.isEmpty() && !findViewById<CheckBox>(R.id.cb_price).isChecked) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写单价")
            } else if (name.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写姓名")
            } else if (phone.isEmpty()) {
                ToastUtil.showLong(this@OtherEditActivity, "请填写手机号")
            } else {
                // Image names are built only after every check has passed.
                uploadData(changeListContent())
            }
        }
    }

    fun changeListContent(): String {
        val newList = ArrayList<String>()
        for (i in select_list.indices) {
            // Cuts the image base prefix by length without checking it is there. So each entry
            // must start with that prefix and be at least that long: prefix + "a.png" becomes
            // "a.png". Shorter entries throw.
            val substring = select_list[i].substring("http://app.example/website/images/".length, select_list[i].length)
            Log.d("截取图片地址：", substring)
            newList.add(select_list[i].substring("http://app.example/website/images/".length, select_list[i].length))
        }
        // Produces a JSON array of names, or "[]" for an empty list. That cannot happen here,
        // because saving requires at least one image.
        return Gson().toJson(newList)
    }

    private fun upLoadImage(list: ArrayList<LocalMedia>) {
        ProgressDialogUtil.showProgressDialog(this, "上传图片...")
        // Sends the selected files as PNG with no extra form fields. The server replies with a
        // list of stored names.
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/upload/image", HashMap(), list, HttpUtil.MEDIA_TYPE_PNG, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OtherEditActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(response.body()!!.string(), object : TypeToken<HttpResultList<String>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        for (index in 0 until data.result.size) {
                            // Adds the image base prefix back, so changeListContent can strip it
                            // again on save.
                            select_list.add("http://app.example/website/images/" + data.result[index])
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        // The dialog was already dismissed above; this repeat has no further
                        // effect.
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@OtherEditActivity, "上传失败")
                    }
                }
            }
        })
    }

    private fun uploadData(image: String) {
        ProgressDialogUtil.showProgressDialog(this, "提交中...")
        val map = HashMap<String, Any>()
        // The order_id from the intent picks which order the server edits.
        map["order_id"] = intent.getStringExtra("order_id")
        map["type"] = type
        // Only type 3 (install/dismantle) sends sub_type and the transport list.
        if (type == 3) {
            map["sub_type"] = sub_type
            map["trans_desc"] = getTransDesc()
        }

        map["province"] = province
        map["city"] = city
        // 2 marks "no price" and 1 a typed price, matching the "1" that getData reads back.
        map["price_type"] = if (findViewById<CheckBox>(R.id.cb_price).isChecked) 2 else 1
        map["unit_price"] = findViewById<EditText>(R.id.et_price).text.toString()
        map["content"] = findViewById<EditText>(R.id.et_content).text.toString()
        // 0 when the validity box is checked, else the typed text, matching the "0" that getData
        // reads back.
        map["validity_date"] = if (findViewById<CheckBox>(R.id.cb_time_type).isChecked) 0 else findViewById<EditText>(R.id.et_time_type).text.toString()
        map["contacts"] = findViewById<EditText>(R.id.et_name).text.toString()
        map["phone"] = findViewById<EditText>(R.id.et_phone).text.toString()
        map["image"] = image
        map["address"] = findViewById<EditText>(R.id.et_building).text.toString()
        map["equipment"] = findViewById<EditText>(R.id.et_num).text.toString()
        map["floor_height"] = findViewById<EditText>(R.id.et_floor).text.toString()
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/sdorder/edit", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    Toast.makeText(this@OtherEditActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()!!.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        ToastUtil.showLong(this@OtherEditActivity, "保存成功")
                        // Closes the editor only on success; on failure the form stays filled and
                        // the server message is shown.
                        finish()
                    } else {
                        ToastUtil.showLong(this@OtherEditActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Joins the labels of the checked boxes in a fixed order with commas, for example "a" and "b"
     * give "a,b". If no box is checked the result is empty. setTransDesc reads this same format
     * back.
     */
    private fun getTransDesc(): String {
        var transDesc = ""
        val list = ArrayList<String>()
        if (findViewById<CheckBox>(R.id.cb_td).isChecked) {
            list.add(findViewById<CheckBox>(R.id.cb_td).text.toString())
        }
        if (findViewById<CheckBox>(R.id.cb_dt).isChecked) {
            list.add(findViewById<CheckBox>(R.id.cb_dt).text.toString())
        }
        if (findViewById<CheckBox>(R.id.cb_dl).isChecked) {
            list.add(findViewById<CheckBox>(R.id.cb_dl).text.toString())
        }
        if (findViewById<CheckBox>(R.id.cb_qt).isChecked) {
            list.add(findViewById<CheckBox>(R.id.cb_qt).text.toString())
        }
        for (i in list.indices) {
            transDesc = if (i == 0) {
                transDesc + list[i]
            } else {
                "$transDesc,${list[i]}"
            }
        }
        return transDesc
    }

    /**
     * Multi-select of 1 to 9 images with camera, 4:3 crop and compression; the result comes back
     * to onActivityResult under code.
     */
    fun initSelectPic(code: Int) {
        PictureSelector.create(this@OtherEditActivity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(false)
                .isCamera(true)
                .enableCrop(true)
                .withAspectRatio(4, 3)
                .compress(true)
                .minimumCompressSize(300)
                .videoQuality(1)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, missing data and other request codes are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PIC_SELECTE_CODE) {
                // Each confirmed pick is uploaded at once, and the returned names are appended to
                // select_list.
                upLoadImage(PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>)
            }
        }
    }

    private fun initJsonData() {
        //解析数据
        val assets = Protocol.mContext.assets
        try {
            val inputStream = assets.open("city")
            // Reads the asset in one call sized by available(), then decodes it as UTF-8 JSON.
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            val json = String(bytes, Charsets.UTF_8)
            mJsonObj = JSONObject(json)
            inputStream.close()
            // Runs only after mJsonObj is assigned; initJsonDatas reads it directly.
            initJsonDatas()
        } catch (e: Exception) {
            // Any read or parse failure leaves the picker unbuilt, so nothing opens on this tap.
            e.printStackTrace()
        }
    }

    //解析省市区json
    private fun initJsonDatas() {
        try {
            var city: MutableList<String>
            var area: MutableList<MutableList<String>>
            // Expects {"citylist":[{"name","city":[{"name","area":[strings]}]}]}. A missing key
            // throws JSONException and stops the build.
            val citylist = mJsonObj.getJSONArray("citylist")
            val size = citylist.length()
            for (i in 0 until size) {
                city = ArrayList()
                area = ArrayList()
                val `object` = citylist.getJSONObject(i)
                val pname = `object`.getString("name")
                val cityArray = `object`.getJSONArray("city")
                for (j in 0 until cityArray.length()) {
                    val `object2` = cityArray.getJSONObject(j)
                    val cityName = `object2`.getString("name")
                    city.add(cityName)
                    val areaArray = `object2`.getJSONArray("area")
                    // Copies each area string into its own list, so the area list lines up index
                    // by index with the city names.
                    area.add((0 until areaArray.length()).mapTo(ArrayList()) { areaArray.getString(it) })
                }
                mListProvince.add(pname)
                mListCity.add(city)
                mListArea.add(area)
            }
            pvOptions = OptionsPickerBuilder(this@OtherEditActivity,
                    OnOptionsSelectListener { options1, option2, options3, v ->
                        //返回的分别是三个级别的选中位置
                        val provinceName = mListProvince[options1]
                        // options1 and option2 are indexes into the parallel lists, so the city
                        // comes from the chosen province's own list.
                        val cityName = mListCity[options1][option2]
                        // A province whose name equals its city gets 市 on both and shows only one
                        // name. For "X"/"X" both become "X市"; otherwise the province gets 省 and
                        // the city 市.
                        if (provinceName == cityName) {
                            province = provinceName + "市"
                            this@OtherEditActivity.city = cityName + "市"
                            findViewById<TextView>(R.id.tv_address).text = province
                        } else {
                            province = provinceName + "省"
                            this@OtherEditActivity.city = cityName + "市"
                            findViewById<TextView>(R.id.tv_address).text = province + "    " + this@OtherEditActivity.city
                        }
                    }).build()
            // Only province and city lists are given, so the picker has two columns and mListArea
            // is not shown.
            pvOptions.setPicker(mListProvince, mListCity, null)//二级选择器
            pvOptions.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
