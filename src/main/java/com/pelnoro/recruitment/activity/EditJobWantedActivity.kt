/*
 * Loads an existing job-wanted post by the id in the launch Intent, fills the form with it, lets
 * the user edit it, and posts the whole form back to the server. onCreate calls initView, which
 * wires the listeners, builds the blocked-company grid and the image grid, and then calls getData.
 * The detail response fills the views and the shared fields province, city, area, selectList and
 * select_list, which submitData later reads and serializes. OkHttp callbacks run off the main
 * thread, so each one parses the body first and then uses runOnUiThread before it touches views or
 * the progress dialog.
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
import com.luck.picture.lib.permissions.RxPermissions

import kotlinx.android.synthetic.main.activity_publish_job_wanted.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

/**
 * Describe :  编辑求职信息
 */
class EditJobWantedActivity : AppCompatActivity() {

    /**
     * Region picker, built by initOptions on the first tap of the address field; the isInitialized
     * check means later taps reuse it instead of rebuilding the city data.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Experience picker, assigned only after the settings request succeeds, so a failed request
     * leaves it uninitialized and the next tap retries the download.
     */
    lateinit var workOptions: OptionsPickerView<String>

    /**
     * Full image URLs shown by the image grid; getData replaces this list with the server's list,
     * upLoadImage appends to it, and changeListContent strips the base URL before submitting.
     */
    var select_list: ArrayList<String> = ArrayList()
    /**
     * Blocked companies, kept unique by user_id when merged in onActivityResult; getData may swap
     * in a new list parsed from shield_word, and submitData serializes it to JSON.
     */
    var selectList: ArrayList<CompanyInfo> = ArrayList()
    private lateinit var iAdapter: ImageSelectAdapter
    lateinit var adapter: CompanyTagAdapter
    /**
     * Request code 2 routes the gallery result to the image branch of onActivityResult and makes
     * initSelectPic open the gallery for images rather than video.
     */
    private var PIC_SELECTE_CODE = 2     // 选择图片

    /**
     * Region parts kept apart from the joined text in tv_work_address: the joined text is only
     * displayed and checked for emptiness, while these three values are what submitData sends.
     */
    var province: String = ""
    var city: String = ""
    var area: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_job_wanted)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        tv_center_title.text = "编辑求职信息"
        tv_right.text = "提交"
        // The bottom button is hidden, so tv_right, the title-bar text, is the only way to submit.
        btn_submit.visibility = View.GONE

        // Request code 1 sends the returned companies to the merge branch of onActivityResult.
        tv_add_person.setOnClickListener { startActivityForResult(Intent(this, AddPersonActivity::class.java), 1) }
        tv_work_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                // The first tap both builds the picker and shows it from inside initOptions.
                initOptions()
            }
        }
        tv_work_experience.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::workOptions.isInitialized) {
                workOptions.show()
            } else {
                // initWorkOptions starts a network request, and the picker appears only when the
                // response arrives.
                initWorkOptions()
            }
        }

        // These listeners also fire when getData sets isChecked in code, so a loaded record locks
        // the matching fields the same way a user tap does.
        cb_salary_type.setOnCheckedChangeListener { _, isChecked -> setSalaryType(isChecked) }
        cb_time_type.setOnCheckedChangeListener { _, isChecked -> setTimeType(isChecked) }
        cb_phone_type.setOnCheckedChangeListener { _, isChecked -> setPhoneType(isChecked) }

        tv_right.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val name = et_position_name.text.toString()
                val address = tv_work_address.text.toString()
                val experience = tv_work_experience.text.toString()
                val salaryMin = et_salary_lower.text.toString()
                val salaryMax = et_salary_higher.text.toString()
                val undergo = et_work_undergo.text.toString()
                val time = et_time_type.text.toString()
                // The checks run in order and only the first missing field shows a toast. The
                // other-requirements and phone fields are not checked.
                if (name.isEmpty()) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "请输入职位名称")
                } else if (address.isEmpty()) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "请选择区域要求")
                } else if (experience.isEmpty()) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "选择经验要求")
                } else if ((salaryMin.isEmpty() || salaryMax.isEmpty()) && (!cb_salary_type.isChecked)) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "请设置薪资范围")
                } else if (undergo.isEmpty()) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "请输入工作经历")
                } else if (time.isEmpty() && (!cb_time_type.isChecked)) {
                    ToastUtil.showLong(this@EditJobWantedActivity, "请填写有效期")
                } else {
                    submitData()
                }
            }
        })

        initRecyclerView()
        getData()
    }

    /**
     * Checking the box clears both focus flags so the salary fields can't be edited and greys
     * their text. The text itself is kept and is still sent by submitData.
     */
    fun setSalaryType(isChecked: Boolean) {
        et_salary_lower.isFocusable = !isChecked
        et_salary_higher.isFocusable = !isChecked
        et_salary_lower.isFocusableInTouchMode = !isChecked
        et_salary_higher.isFocusableInTouchMode = !isChecked
        et_salary_lower.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
        et_salary_higher.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    /**
     * Same locking as setSalaryType, for the validity field. A checked box is sent as
     * validity_date "0".
     */
    fun setTimeType(isChecked: Boolean) {
        et_time_type.isFocusable = !isChecked
        et_time_type.isFocusableInTouchMode = !isChecked
        et_time_type.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    /**
     * Same locking, for the phone field. A checked box is sent as is_show 0.
     */
    fun setPhoneType(isChecked: Boolean) {
        et_phone.isFocusable = !isChecked
        et_phone.isFocusableInTouchMode = !isChecked
        et_phone.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    //初始化屏蔽公司的Adapter
    private fun initRecyclerView() {
        // Blocked companies are shown three per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = CompanyTagAdapter(selectList)
        recyclerView.adapter = adapter
        // The position comes from the adapter. The entry is removed from selectList and the same
        // list is handed back so the grid redraws without it.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                selectList.removeAt(position)
                adapter.setNewData(selectList)
            }
        }

        //初始化上传图片的Adapter
        tRecyclerView.layoutManager = GridLayoutManager(this, 4)
        // Each tap on the add cell requests storage permission again. If granted, it opens the
        // gallery for up to 9 images; if refused, it only shows a toast.
        iAdapter = ImageSelectAdapter(this, 100, object : ImageSelectAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                val rxPermission = RxPermissions(this@EditJobWantedActivity)
                // requestEach emits one result per permission, and only one permission is
                // requested here.
                rxPermission
                    .requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe { permission ->
                        when {
                            permission.granted -> initSelectPic(
                                PIC_SELECTE_CODE,
                                9
                            )
                            else -> ToastUtil.showLong(this@EditJobWantedActivity, "拒绝权限")
                        }
                    }
            }
        })
        tRecyclerView.adapter = iAdapter

    }

    internal fun initSelectPic(code: Int, maxSelecteNum: Int) {
        // The code chooses images or video. forResult(code) returns the selection to
        // onActivityResult under the same code, and the crop is locked to a 4:3 ratio.
        PictureSelector.create(this)
            .openGallery(if (code == PIC_SELECTE_CODE) PictureMimeType.ofImage() else PictureMimeType.ofVideo())
            .theme(R.style.picture_default_style)
            .maxSelectNum(maxSelecteNum)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(false)
            .isCamera(true)
            .enableCrop(true)// 是否裁剪
            .withAspectRatio(4, 3)
            .compress(true)// 是否压缩
            .minimumCompressSize(300)// 小于300kb的图片不压缩
            .videoQuality(1)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen or a result without data is ignored for both request codes.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //添加要屏蔽的公司
                1 -> {
                    // The extra holds a JSON array of CompanyInfo.
                    val company = data.getStringExtra("company")
                    val mList = GsonUtil.getInstance().fromJson<ArrayList<CompanyInfo>>(
                        company,
                        object : TypeToken<ArrayList<CompanyInfo>>() {

                        }.type
                    )

                    // Each incoming company is compared with every entry already kept. Because
                    // selectList grows inside the loop, repeats within the incoming list are
                    // dropped too: kept [A] with incoming [A, B, B] gives [A, B].
                    for (i in 0 until mList.size) {
                        var flag = false
                        for (j in 0 until selectList.size) {
                            if (mList[i].user_id == selectList[j].user_id) {
                                flag = true
                            }
                        }
                        if (!flag) {
                            selectList.add(mList[i])
                        }
                    }
                    adapter.setNewData(selectList)
                }

                //添加求职图片
                2 -> {
                    // This local shadows the selectList field and holds the picked media, not the
                    // blocked companies.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    upLoadImage(selectList as ArrayList<LocalMedia>)
                }
            }
        }
    }

    //上传图片
    private fun upLoadImage(list: ArrayList<LocalMedia>) {
        // This dialog is dismissed in both the failure and the response callback.
        ProgressDialogUtil.showProgressDialog(this, "上传图片...")
        val map = HashMap<String, Any>()
        // The map is empty, so the request carries only the picked files, sent with the PNG media
        // type.
        HttpUtil.sendImgRequest("https://recruit.example/website/mobile/index.php/upload/image", map, list, HttpUtil.MEDIA_TYPE_PNG,
            object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@EditJobWantedActivity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read and parsed on the OkHttp thread, and all view work waits
                    // for runOnUiThread.
                    val responseData = response.body()!!.string()
                    val uploadImg = GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                        responseData,
                        object : TypeToken<HttpResultList<String>>() {

                        }.type
                    )
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (uploadImg.isStatus) {
                            for (i in 0 until uploadImg.result.size) {
                                // The server returns bare file names, and the image base URL is
                                // prefixed so the grid can load them. changeListContent removes
                                // the same prefix before submitting.
                                select_list.add("http://recruit.example/website/images/${uploadImg.result[i]}")
                            }
                            iAdapter.notifyDataSetChanged()
                        } else {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@EditJobWantedActivity, "图片上传失败")
                        }
                    }
                }
            })
    }

    /**
     * Called once from initView after both adapters exist, because the response handler uses
     * adapter and iAdapter.
     */
    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this)
        val map = HashMap<String, Any>()
        // The same id from the launch Intent is sent again by submitData, so the edit updates this
        // record.
        map["id"] = intent.getStringExtra("id")
        HttpUtil.sendPostRequest("https://recruit.example/website/mobile/index.php/job/detail", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@EditJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body()!!.string()
                val recruitDetail = GsonUtil.getInstance().fromJson<HttpResult<RecruitDeatilInfo>>(
                    responseData,
                    object : TypeToken<HttpResult<RecruitDeatilInfo>>() {

                    }.type
                )
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (recruitDetail.isStatus) {

                        // Kept in fields so that an unchanged region is sent back as it was.
                        province = recruitDetail.result.province
                        city = recruitDetail.result.city
                        area = recruitDetail.result.area

                        et_position_name.setText(recruitDetail.result.title)
                        tv_work_experience.text = recruitDetail.result.exper_require
                        tv_work_address.text = "区域要求：${recruitDetail.result.province} ${recruitDetail.result.city} ${recruitDetail.result.area}"

                        // A price_type of "2" maps to the checked salary box, and submitData sends
                        // 2 back in that case. Any other value fills the two salary bounds.
                        if (recruitDetail.result.price_type == "2") {
                            cb_salary_type.isChecked = true
                        } else {
                            et_salary_lower.setText(recruitDetail.result.job_benefits_low)
                            et_salary_higher.setText(recruitDetail.result.job_benefits_high)
                        }
                        et_work_undergo.setText(recruitDetail.result.work_exper)
                        // An empty other_require is shown as placeholder text, and that text is
                        // submitted as-is unless the user changes it.
                        val other = if (recruitDetail.result.other_require.isNotEmpty()) recruitDetail.result.other_require else "无"
                        et_other.setText(other)

                        // A validity_date of "0" maps to the checked box, the reverse of the
                        // mapping in submitData.
                        if (recruitDetail.result.validity_date == "0") {
                            cb_time_type.isChecked = true
                        } else {
                            et_time_type.setText(recruitDetail.result.validity_date)
                        }

                        if (recruitDetail.result.shield_word.isNotEmpty()) {
                            // shield_word holds a JSON array of companies. This replaces the
                            // selectList reference, so the new list is passed to the adapter right
                            // after.
                            selectList = GsonUtil.getInstance().fromJson(
                                recruitDetail.result.shield_word,
                                object : TypeToken<ArrayList<CompanyInfo>>() {

                                }.type
                            )
                            adapter.setNewData(selectList)
                        }

                        // An is_show of "0" checks the box, the reverse of submitData, which sends
                        // 0 when it is checked.
                        cb_phone_type.isChecked = (recruitDetail.result.is_show == "0")
                        et_phone.setText(recruitDetail.result.user_name)

                        // The server's image list is cast to ArrayList, and upLoadImage later
                        // appends to it.
                        select_list = recruitDetail.result.image as ArrayList<String>
                        iAdapter.setList(select_list)
                        iAdapter.notifyDataSetChanged()
                    } else {
                        // A state of 0 sends the user to the login screen, and the server message
                        // is shown in either case.
                        if (recruitDetail.state == 0) {
                            MainApp.toLogin(this@EditJobWantedActivity)
                        }
                        ToastUtil.showLong(this@EditJobWantedActivity, recruitDetail.message)
                    }
                }
            }
        })
    }

    /**
     * Turns the shown URLs back into server file names encoded as JSON. For example, the base URL
     * followed by a.png becomes ["a.png"]. An entry without that prefix is kept unchanged by
     * removePrefix.
     */
    fun changeListContent(): String {
        val list = ArrayList<String>()
        for (i in 0 until select_list.size) {
            list.add(
                select_list[i].removePrefix("http://recruit.example/website/images/")
            )
        }

        return Gson().toJson(list)
    }

    /**
     * Runs only after the checks in the title-bar click pass. Locked fields are still read and
     * sent, and the checkboxes decide which value wins.
     */
    private fun submitData() {
        ProgressDialogUtil.showProgressDialog(this)
        val map = HashMap<String, Any>()
        map["id"] = intent.getStringExtra("id")
        // type is always 2 for this screen.
        map["type"] = 2
        map["title"] = et_position_name.text.toString()
        map["province"] = province
        map["city"] = city
        map["area"] = area
        // A checked box overrides whatever text is in the validity field.
        map["validity_date"] = if (cb_time_type.isChecked) "0" else et_time_type.text.toString()
        map["price_type"] = if (cb_salary_type.isChecked) 2 else 1
        map["job_benefits_low"] = et_salary_lower.text.toString()
        map["job_benefits_high"] = et_salary_higher.text.toString()
        map["exper_require"] = tv_work_experience.text.toString()
        map["work_exper"] = et_work_undergo.text.toString()
        map["other_require"] = et_other.text.toString()
        // The blocked companies go up as a JSON string, the same form getData parses from
        // shield_word.
        map["shield_word"] = Gson().toJson(selectList)
        map["is_show"] = if (cb_phone_type.isChecked) 0 else 1
        map["image"] = changeListContent()
        HttpUtil.sendPostRequest("https://recruit.example/website/mobile/index.php/job/edit", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@EditJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val respData = response.body()!!.string()
                val baseHttpResult = GsonUtil.getInstance().fromJson<HttpNotResult>(
                    respData,
                    object : TypeToken<HttpNotResult>() {

                    }.type
                )
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (baseHttpResult.isStatus) {
                        ToastUtil.showLong(this@EditJobWantedActivity, "编辑成功")
                        // The screen closes only on success. On failure the form stays open with
                        // the server message.
                        finish()
                    } else {
                        ToastUtil.showLong(this@EditJobWantedActivity, baseHttpResult.message)
                    }
                }
            }
        })
    }

    //省市区    dialog显示
    private fun initOptions() {
        // Three parallel lists: provinces, cities per province, and areas per city per province.
        // The three picker indexes select from them at the same depth.
        val mListProvince: ArrayList<String> = arrayListOf()
        val mListCity: ArrayList<List<String>> = arrayListOf()
        val mListArea: ArrayList<List<List<String?>>> = arrayListOf()
        mListProvince.addAll(CityListUtils().initData().provinces)
        mListCity.addAll(CityListUtils().initData().city)
        mListArea.addAll(CityListUtils().initData().area)

        // 实例化选择器
        pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                if (mListProvince[options1] == mListCity[options1][option2]) {
                    // When a province entry equals its city entry, both get the 市 suffix.
                    // Otherwise the province gets 省. For example, province X and city X give "X市
                    // X市 area", while province P and city C give "P省 C市 area".
                    province = "${mListProvince[options1]}市"
                    city = "${mListCity[options1][option2]}市"
                    area = "${mListArea[options1][option2][options3]}"
                    tv_work_address.text = "$province $city $area"

                } else {
                    province = "${mListProvince[options1]}省"
                    city = "${mListCity[options1][option2]}市"
                    area = "${mListArea[options1][option2][options3]}"
                    tv_work_address.text = "$province $city $area"

                }
            }).build<String>()

        // Gives the picker three linked columns, so the city and area columns follow the chosen
        // province.
        pvOptions.setPicker(mListProvince, mListCity, mListArea)
        pvOptions.show()
    }


    //  工作时间经验选择
    private fun initWorkOptions() {
        // Fetches the settings list and builds a one-column picker from the set_job names. The
        // picked text goes into tv_work_experience, and submitData sends it as exper_require.
        val map = HashMap<String, Any>()
        HttpUtil.sendGetRequest("https://recruit.example/website/mobile/index.php/index/set", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@EditJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val respData = response.body()!!.string()
                val baseHttpResult = GsonUtil.getInstance().fromJson<HttpResult<MoneyInfo>>(
                    respData,
                    object : TypeToken<HttpResult<MoneyInfo>>() {

                    }.type
                )
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (baseHttpResult.isStatus) {
                        val mListWork: ArrayList<String> = arrayListOf()
                        for (i in 0 until baseHttpResult.result.set_job.size) {
                            // The 不限 entry is shown as 无 in the picker, so 无 is what gets written
                            // and submitted.
                            if (baseHttpResult.result.set_job[i].name == "不限") {
                                mListWork.add("无")
                            } else {
                                mListWork.add(baseHttpResult.result.set_job[i].name)
                            }
                        }

                        // Assigned only inside the success branch, which is why the isInitialized
                        // check in initView retries the request after a failure.
                        workOptions = OptionsPickerBuilder(
                            this@EditJobWantedActivity,
                            OnOptionsSelectListener { options1, option2, options3, v ->
                                val tx = mListWork[options1]
                                tv_work_experience.text = tx
                            }).build<String>()

                        // A single-level picker: the second and third columns are null.
                        workOptions.setPicker(mListWork, null, null)
                        workOptions.show()

                    } else {
                        ToastUtil.showLong(this@EditJobWantedActivity, baseHttpResult.message)
                    }
                }
            }
        })
    }
}
