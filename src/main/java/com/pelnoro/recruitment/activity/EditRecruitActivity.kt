/*
 * Lets the user edit an existing job posting: it loads the posting named by the "id" intent extra,
 * fills the form, lets the user change fields, company tags and images, and posts the whole form
 * back. Shared state ties the steps together: getData fills the text fields, the company list
 * selectList, the image list select_list and the province/city/area fields, and the pickers, the
 * child activity and the gallery result change them afterwards. The right-hand title action
 * validates the form and then calls submitData, which serialises that same state. Every network
 * callback parses its response on the OkHttp thread and only touches views inside runOnUiThread.
 */
package com.pelnoro.recruitment.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.adapter.ImageSelectAdapter
import com.pelnoro.common.util.CityListUtils
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.OnMultiClickListener
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.recruitment.adapter.CompanyTagAdapter
import com.pelnoro.recruitment.bean.CompanyInfo
import com.pelnoro.recruitment.bean.RecruitDeatilInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import io.reactivex.functions.Consumer
import java.io.IOException
import kotlinx.android.synthetic.main.activity_publis_recruit.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Reuses the publish-recruit layout for editing, so initView retitles the screen and moves
 * submission from btn_submit to tv_right.
 */
class EditRecruitActivity : AppCompatActivity() {

    /**
     * Area picker, built on first use by initOptions and reused on later taps; the isInitialized
     * check in initView tells the two cases apart.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Work-experience picker, built only after the settings request in initWorkOptions succeeds,
     * so a failed request leaves it uninitialized and the next tap retries.
     */
    lateinit var workOptions: OptionsPickerView<String>
    lateinit var ageOptions: OptionsPickerView<String>

    lateinit var adapter: CompanyTagAdapter
    /**
     * Companies shown in the tag grid and sent as the shield_word JSON on submit; getData may
     * replace this list, and the delete and add paths always go through this field.
     */
    var selectList = ArrayList<CompanyInfo>()
    private lateinit var iAdapter: ImageSelectAdapter
    /**
     * Full image addresses for the upload grid; changeListContent strips the base address again
     * before submitting.
     */
    private var select_list = ArrayList<String>()
    /**
     * Request code for picking images; it must stay equal to the `2 ->` branch in
     * onActivityResult, which receives the gallery result.
     */
    private var PIC_SELECTE_CODE = 2

    /**
     * Location parts kept apart from the displayed tv_work_address text, because submitData sends
     * them as separate fields; getData fills them and the area picker overwrites them.
     */
    var province=""
    var city=""
    var area=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publis_recruit)
        initView()
    }

    /**
     * getData runs before initRecyclerView, but its UI work is posted through runOnUiThread and so
     * cannot run until this method has returned on the main thread, by which time adapter and
     * iAdapter exist.
     */
    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        tv_center_title.text = "编辑招聘信息"
        tv_right.text = "提交"
        btn_submit.visibility = View.GONE

        // Request code 1 routes the returned company list to the first branch of onActivityResult.
        tv_add_person.setOnClickListener {
            startActivityForResult(Intent(this, AddPersonActivity::class.java), 1)
        }
        tv_age.setOnClickListener {
            // The keyboard is hidden before a picker opens, so it does not stay over the picker.
            RxKeyboardTool.hideSoftInput(this)
            if (::ageOptions.isInitialized) ageOptions.show() else initAgeOptions()
        }
        tv_work_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::pvOptions.isInitialized) pvOptions.show() else initOptions()
        }
        tv_work_experience.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::workOptions.isInitialized) workOptions.show() else initWorkOptions()
        }
        // Each checkbox swaps its input fields between editable and greyed-out; the text in them
        // is kept and still read by submitData.
        cb_salary_type.setOnCheckedChangeListener { compoundButton, b -> setSalaryType(b) }
        cb_time_type.setOnCheckedChangeListener { compoundButton, b -> setTimeType(b) }
        cb_phone_type.setOnCheckedChangeListener { compoundButton, b -> setPhoneType(b) }
        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per tap.
        tv_right.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val positionName = et_position_name.text.toString()
                val positionNum = et_position_num.text.toString()
                val workAddress = tv_work_address.text.toString()
                val warehouseAddress = et_warehouse_address.text.toString()
                val salaryLower = et_salary_lower.text.toString()
                val salaryHigher = et_salary_higher.text.toString()
                val workExperience = tv_work_experience.text.toString()
                val age = tv_age.text.toString()
                val timeType = et_time_type.text.toString()

                if (positionName.isEmpty()) {
                    ToastUtil.showLong(this@EditRecruitActivity, "请输入职位名称")
                    return
                }
                if (positionNum.isEmpty()) {
                    ToastUtil.showLong(this@EditRecruitActivity, "请输入招聘人数")
                    return
                }
                if (workAddress.isEmpty()) {
                    ToastUtil.showLong(this@EditRecruitActivity, "请选择工作区域")
                    return
                }
                if (warehouseAddress.isEmpty()) {
                    ToastUtil.showLong(this@EditRecruitActivity, "请输入仓库地址")
                    return
                }
                // The salary range is needed only when either bound is empty and the checkbox is
                // not ticked; for example, a lower bound of "3000" with an empty upper bound is
                // rejected unless cb_salary_type is checked.
                if (salaryLower.isEmpty() || salaryHigher.isEmpty()) {
                    if (!cb_salary_type.isChecked) {
                        ToastUtil.showLong(this@EditRecruitActivity, "请设置薪资范围")
                        return
                    }
                }

                if (workExperience.isEmpty()) {
                    ToastUtil.showLong(this@EditRecruitActivity, "选择经验要求")
                    return
                }
                // The validity field may stay empty only when cb_time_type is ticked, which
                // submitData sends as validity_date "0".
                if (timeType.isEmpty()) {
                    if (!cb_time_type.isChecked) {
                        ToastUtil.showLong(this@EditRecruitActivity, "请填写有效期")
                        return
                    }
                }
                submitData()
            }

        })

        getData()
        initRecyclerView()
    }

    /**
     * Turns off focus instead of disabling the view, so the fields keep their text but cannot be
     * typed into while the checkbox is ticked.
     */
    fun setSalaryType(isChecked: Boolean) {
        et_salary_lower.isFocusable = !isChecked
        et_salary_higher.isFocusable = !isChecked
        et_salary_lower.isFocusableInTouchMode = !isChecked
        et_salary_higher.isFocusableInTouchMode = !isChecked
        et_salary_lower.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
        et_salary_higher.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    fun setTimeType(isChecked: Boolean) {
        et_time_type.isFocusable = !isChecked
        et_time_type.isFocusableInTouchMode = !isChecked
        et_time_type.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    fun setPhoneType(isChecked: Boolean) {
        et_phone.isFocusable = !isChecked
        et_phone.isFocusableInTouchMode = !isChecked
        et_phone.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    /**
     * Sets up two grids: company tags in three columns with a delete button, and selected images
     * in four columns with an add-picture cell.
     */
    private fun initRecyclerView() {

        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = CompanyTagAdapter(selectList)
        recyclerView.adapter = adapter
        // Removes from the selectList field and rebinds it, which also covers the case where
        // getData has already swapped in a new list.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                selectList.removeAt(position)
                adapter.setNewData(selectList)
            }
        }

        tRecyclerView.layoutManager = GridLayoutManager(this, 4)
        iAdapter = ImageSelectAdapter(this, 100, object : ImageSelectAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // requestEach emits once per requested permission, so this single permission
                // produces one callback that either opens the gallery for up to 9 images or shows
                // a toast.
                var rxPermissions = RxPermissions(this@EditRecruitActivity)
                rxPermissions.requestEach(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe(object : Consumer<Permission> {

                    override fun accept(permission: Permission?) {
                        if (permission!!.granted) {
                            initSelectPic(PIC_SELECTE_CODE, 9)
                        } else {
                            ToastUtil.showLong(this@EditRecruitActivity, "拒绝权限")
                        }
                    }
                })
            }
        })
        tRecyclerView.adapter = iAdapter
    }

    /**
     * The request code selects the media type: PIC_SELECTE_CODE opens images and any other code
     * opens videos. The code is also passed to forResult, so the picks come back to
     * onActivityResult under that same code.
     */
    private fun initSelectPic(code: Int, maxSelecteNum: Int) {
        PictureSelector.create(this)
            .openGallery(if (code == PIC_SELECTE_CODE) PictureMimeType.ofImage() else PictureMimeType.ofVideo())
            .theme(R.style.picture_default_style)
            .maxSelectNum(maxSelecteNum)
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
            .previewImage(false)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .enableCrop(true)// 是否裁剪
            .withAspectRatio(4, 3)
            .compress(true)
            .minimumCompressSize(300)// 小于300k的图片不压缩
            .videoQuality(1)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored when the user cancels or no data comes back.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The child activity returns its picks as a JSON array of CompanyInfo under
                    // "company".
                    val result = data.getStringExtra("company");
                    val type = object : TypeToken<ArrayList<CompanyInfo>>() {

                    }.type
                    val companyInfo = GsonUtil.getInstance().fromJson<ArrayList<CompanyInfo>>(result, type)

                    // Merges without duplicates by user_id. The inner bound is re-read on each
                    // outer pass, so duplicates inside the incoming list are skipped too. Example:
                    // existing ids [a, b] and incoming [b, c, c] leave [a, b, c].
                    var size = companyInfo!!.size
                    for (i in 0 until size) {
                        var sl = selectList.size
                        var isSame = false
                        for (s in 0 until sl) {
                            if (companyInfo!![i].user_id == selectList[s].user_id) {
                                isSame = true
                            }
                        }
                        if (!isSame) selectList.add(companyInfo[i])
                    }

                    adapter.setNewData(selectList)
                }
                2 -> {
                    // This local list shadows the selectList field; it holds only the gallery
                    // picks passed on for upload.
                    val selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    upLoadImage(selectList)
                }
            }
        }
    }

    /**
     * Shows a progress dialog, uploads the picked files in one request, and on success appends
     * each returned file name to select_list with the images base address in front. The dialog is
     * dismissed on failure, on success and on a rejected status.
     */
    private fun upLoadImage(selectList: ArrayList<LocalMedia>) {
        ProgressDialogUtil.showProgressDialog(this, "上传图片...")
        HttpUtil.sendImgRequest("https://hr.jobsite.example/website/mobile/index.php/upload/image", HashMap<String, Any>(), selectList, HttpUtil.MEDIA_TYPE_PNG,
            object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@EditRecruitActivity, "网络错误")
                        }
                    })
                }

                override fun onResponse(call: Call, response: Response) {
                    // Parsing happens on the OkHttp thread; only the view updates are posted to
                    // the UI thread.
                    val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                        response.body().string(),
                        object :
                            TypeToken<HttpResultList<String>>() {

                        }.type
                    )
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtil.dismiss()
                            if (data.isStatus) {
                                val list = data.result
                                for (i in list.indices) {
                                    select_list.add("http://hr.jobsite.example/website/images/" + list[i])
                                }
                                // Only notifies the adapter; the new entries appear because the
                                // adapter's list is select_list after getData called setList.
                                iAdapter.notifyDataSetChanged()
                            } else {
                                ToastUtil.showLong(this@EditRecruitActivity, data.message)
                            }
                        }
                    })
                }

            })

    }

    /**
     * Fetches the posting by its id and fills every form field from it. Several fields map codes
     * onto checkboxes: price_type "2" ticks the salary box, validity_date "0" ticks the time box
     * and is_show "0" ticks the phone box, which are the same values submitData writes back.
     */
    private fun getData() {
        val map = HashMap<String, String>()
        map["id"] = intent.getStringExtra("id")
        HttpUtil.sendPostRequest("https://hr.jobsite.example/website/mobile/index.php/job/detail", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtil.showLong(this@EditRecruitActivity, "网络错误")
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance()
                    .fromJson<HttpResult<RecruitDeatilInfo>>(response.body().string(),
                        object : TypeToken<HttpResult<RecruitDeatilInfo>>() {

                        }.type)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (data.isStatus) {
                            // Keeps the separate location parts so a submit without touching the
                            // area picker sends the loaded values.
                            province=data.result!!.province
                            city=data.result!!.city
                            area=data.result!!.area
                            et_position_name.setText(data.result!!.title)
                            et_position_num.setText(data.result!!.recruit_number)
                            tv_work_address.text =
                                data.result!!.province + " " + data.result!!.city + " " + data.result!!.area
                            tv_work_experience.text = data.result!!.exper_require
                            et_warehouse_address.setText(data.result!!.address)
                            // When the salary box is ticked, the bounds are left empty, because
                            // setting isChecked also greys the fields through the listener.
                            if(data.result!!.price_type.equals("2")) cb_salary_type.isChecked=true else {
                                et_salary_lower.setText(data.result!!.job_benefits_low)
                                et_salary_higher.setText(data.result!!.job_benefits_high)
                            }
                            tv_age.text = data.result!!.recruit_age
                            if(data.result!!.validity_date.equals("0")) cb_time_type.isChecked=true else et_time_type.setText(data.result!!.validity_date)
                            var other=data.result!!.other_require
                            // An empty other_require is shown as a placeholder text, and that
                            // placeholder is what submitData will then send.
                            et_other.setText(if(other.isNotEmpty())data.result!!.other_require else "无")
                            var word=data.result!!.shield_word
                            if(word.isNotEmpty()) {
                                // shield_word holds the company list as a JSON array; the parsed
                                // list replaces the field, and setNewData points the adapter at
                                // it.
                                selectList = GsonUtil.getInstance().fromJson<ArrayList<CompanyInfo>>(
                                    data.result!!.shield_word,
                                    object : TypeToken<ArrayList<CompanyInfo>>() {

                                    }.type
                                )
                                adapter.setNewData(selectList)
                            }
                            cb_phone_type.isChecked=data.result!!.is_show.equals("0")
                            et_phone.setText(data.result!!.user_name)

                            // From here on select_list is the list the image adapter shows, so
                            // later uploads that append to it show up in the grid.
                            select_list =data.result!!.image as ArrayList<String>
                            iAdapter.setList(select_list)
                            iAdapter.notifyDataSetChanged()
                        } else {
                            // A state of 0 sends the user to MainApp.toLogin and still shows the
                            // server message.
                            if(data.state==0)MainApp.toLogin(this@EditRecruitActivity)
                            ToastUtil.showLong(this@EditRecruitActivity, data.message)
                        }
                    }
                })
            }

        })
    }

    /**
     * Builds the image field for submitData as a JSON array of file names. Example: a list of two
     * entries, each with the base address in front, gives a two-element array of bare names. An
     * entry without the prefix is passed on unchanged, because removePrefix returns the string as
     * it is.
     */
    fun changeListContent(): String {
        val list = ArrayList<String>()
        var size = select_list.size
        for (i in 0 until size) {
            // new uploads and the URLs job/detail gave carry the images base address in front
            list.add(select_list[i]!!.removePrefix("http://hr.jobsite.example/website/images/"))
        }

        return Gson().toJson(list)
    }

    /**
     * Sends every field, even greyed-out ones, so the server gets both the checkbox codes and
     * whatever text is left in the fields; a successful reply closes the screen.
     */
    private fun submitData() {
        ProgressDialogUtil.showProgressDialog(this)
        val map = HashMap<String, Any>()
        map["id"] = intent.getStringExtra("id")
        map["type"] = 1
        map["province"] = province
        map["city"] = city
        map["area"] = area
        // Encodes the checkboxes with the values getData decodes: validity "0", price_type 2
        // against 1, and is_show 0 against 1.
        map["validity_date"] = if(cb_time_type.isChecked) "0" else et_time_type.text.toString()
        map["price_type"] = if(cb_salary_type.isChecked) 2 else 1
        map["job_benefits_low"] = et_salary_lower.text.toString()
        map["job_benefits_high"] = et_salary_higher.text.toString()
        map["title"] = et_position_name.text.toString()
        map["address"] = et_warehouse_address.text.toString()
        map["exper_require"] = tv_work_experience.text.toString()
        map["recruit_age"] = tv_age.text.toString()
        map["other_require"] = et_other.text.toString()
        map["recruit_number"] = et_position_num.text.toString()
        map["shield_word"] = Gson().toJson(selectList)
        map["is_show"] = if(cb_phone_type.isChecked) 0 else 1
        map["image"] = changeListContent()
        HttpUtil.sendPostRequest("https://hr.jobsite.example/website/mobile/index.php/job/edit", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@EditRecruitActivity, "网络错误")
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(
                    response.body().string(),
                    object : TypeToken<HttpNotResult>() {

                    }.type)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            ToastUtil.showLong(this@EditRecruitActivity, "编辑成功")
                            finish()
                        } else {
                            ToastUtil.showLong(this@EditRecruitActivity, data.message)
                        }
                    }
                })
            }

        })
    }

    /**
     * Loads province, city and area lists from CityListUtils into the nested lists the three-level
     * picker expects, where mListCity[p] and mListArea[p][c] line up by index with mListProvince.
     */
    private fun initOptions() {
        val mListProvince = ArrayList<String>()
        val mListCity = ArrayList<List<String>>()
        val mListArea = ArrayList<List<List<String>>>()
        mListProvince.addAll(CityListUtils().initData().provinces)
        mListCity.addAll(CityListUtils().initData().city)
        mListArea.addAll(CityListUtils().initData().area)
        pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // When a province's name equals the city picked under it, both get the city
                // suffix; otherwise the province gets the province suffix. For example, a province
                // X whose picked city is also X yields "X市 X市 area".
                if (mListProvince[options1] == mListCity[options1][options2]) {
                    province = mListProvince[options1] + "市"
                    city = mListCity[options1][options2] + "市"
                    area = mListArea[options1][options2][options3]
                    tv_work_address.text = "$province $city $area"
                } else {
                    province = mListProvince[options1] + "省"
                    city = mListCity[options1][options2] + "市"
                    area = mListArea[options1][options2][options3]
                    tv_work_address.text = "$province $city $area"
                }
            }
        }).build()
        pvOptions.setPicker(mListProvince, mListCity, mListArea)
        pvOptions.show()
    }

    /**
     * Loads the experience choices from the settings endpoint each time the picker is still
     * unbuilt, and builds and shows the picker only when the request succeeds.
     */
    private fun initWorkOptions() {
        HttpUtil.sendGetRequest("https://hr.jobsite.example/website/mobile/index.php/index/set", HashMap<String, Any>(),
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@EditRecruitActivity, "网络错误")
                        }
                    })
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance().fromJson<HttpResult<MoneyInfo>>(
                        response.body().string(),
                        object : TypeToken<HttpResult<MoneyInfo>>() {

                        }.type)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ProgressDialogUtil.dismiss()
                            if (data.isStatus) {
                                var mListWork = ArrayList<String>()
                                val set_job = data.result!!.set_job

                                // Only the name of each set_job entry is kept; the picker index
                                // maps straight back into mListWork.
                                for (i in set_job!!.indices) {
                                    mListWork.add(set_job[i]!!.name)
                                }

                                workOptions = OptionsPickerBuilder(this@EditRecruitActivity,
                                    OnOptionsSelectListener { options1, options2, options3, v ->
                                        val tx = mListWork[options1]
                                        tv_work_experience.text = tx
                                    }).build<String>()

                                workOptions.setPicker(mListWork, null, null)
                                workOptions.show()
                            } else {
                                ToastUtil.showLong(this@EditRecruitActivity, data.message)
                            }
                        }
                    })
                }

            })

    }

    /**
     * Builds a one-column picker from the ages string array and writes the chosen entry into
     * tv_age; later taps reuse it through the isInitialized check.
     */
    private fun initAgeOptions() {
        var aListWork = ArrayList<String>()
        var ages = resources.getStringArray(R.array.ages)
        aListWork.addAll(ages)

        ageOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val tx = aListWork[options1]
                tv_age.text = tx
            }
        }).build<String>()

        ageOptions.setPicker(aListWork, null, null)
        ageOptions.show()
    }

}
