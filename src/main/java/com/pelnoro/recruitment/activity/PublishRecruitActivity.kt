/*
 * Collects a job posting form, checks it, optionally uploads picked pictures, and then posts the
 * form to the server. On creation, initView wires every listener and both grids, and it fetches
 * user info so the phone field can be prefilled. On submit, the checks run in order; if pictures
 * were picked, upLoadImage runs first and its success callback calls submitData with the returned
 * image list as JSON, otherwise submitData runs straight away with an empty image string. The
 * three pickers are built lazily on first tap and kept in lateinit fields; the region picker's
 * callback writes province, city and area, which submitData reads. Results from AddPersonActivity
 * (request 1) and the picture selector (request 2) merge into selectList and select_list.
 */
package com.pelnoro.recruitment.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.activity.MyRecruitActivity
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
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.recruitment.adapter.CompanyTagAdapter
import com.pelnoro.recruitment.bean.CompanyInfo
import com.pelnoro.worker.adapter.GridImageAdapter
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

//发布招聘信息
class PublishRecruitActivity : AppCompatActivity() {

    /**
     * Region picker, built by initOptions on the first tap of tv_work_address and reused on later
     * taps, as checked through ::pvOptions.isInitialized.
     */
    lateinit var pvOptions : OptionsPickerView<String>
    /**
     * Experience picker, assigned only inside the success branch of the settings request; until
     * that succeeds, each tap sends a new request.
     */
    lateinit var workOptions: OptionsPickerView<String>
    /**
     * Age picker, built from the string array R.array.ages on the first tap.
     */
    lateinit var ageOptions : OptionsPickerView<String>


    /**
     * Entries returned from AddPersonActivity, kept free of repeated user_id values; shown in the
     * three-column grid and sent as JSON under "shield_word".
     */
    var selectList = arrayListOf<CompanyInfo>()

    lateinit var adapter:CompanyTagAdapter

    lateinit var gAdapter: GridImageAdapter
    /**
     * Media picked so far; each picker result is appended and nothing here clears it, so repeated
     * picks add up, and a non-empty list makes submit upload before posting.
     */
    private var select_list = arrayListOf<LocalMedia>()
    /**
     * Request code for picking pictures; initSelectPic also uses it to choose image mode over
     * video, and onActivityResult handles it in its literal 2 branch.
     */
    private var PIC_SELECTE_CODE = 2

    /**
     * Set only by the region picker's callback, with a "省" or "市" suffix; they stay empty until a
     * region is chosen, while the submit checks read tv_work_address text instead.
     */
    var province: String = ""
    var city: String = ""
    var area: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publis_recruit)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }

        tv_center_title.text = "发布招聘信息"

        // Request code 1 is handled by the first branch of onActivityResult, which merges the
        // returned entries into selectList.
        tv_add_person.setOnClickListener {
            startActivityForResult(Intent(this, AddPersonActivity::class.java),1)
        }

        tv_work_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            // The keyboard is hidden first so the picker is not covered; the first tap builds and
            // shows the picker, and later taps only show it again.
            if (::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initOptions()
            }
        }

        tv_work_experience.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::workOptions.isInitialized) {
                workOptions.show()
            } else {
                initWorkOptions()
            }
        }

        tv_age.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            if (::ageOptions.isInitialized) {
                ageOptions.show()
            } else {
                initAgeOptions()
            }
        }

        // Each checkbox locks or unlocks its matching fields; the checked state is also read by
        // the submit checks and by submitData.
        cb_salary_type.setOnCheckedChangeListener { buttonView, isChecked ->
            setSalaryType(isChecked)
        }

        cb_time_type.setOnCheckedChangeListener { buttonView, isChecked ->
            setTimeType(isChecked)
        }

        cb_phone_type.setOnCheckedChangeListener { buttonView, isChecked ->
            setPhoneType(isChecked)
        }

        btn_submit.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val putStr = et_position_name.text.toString()
                val putStrNum = et_position_num.text.toString()
                val workStr = tv_work_address.text.toString()
                val warehouseStr = et_warehouse_address.text.toString()
                val salaryDownStr = et_salary_lower.text.toString()
                val salaryUpStr = et_salary_higher.text.toString()
                val experCylStr = tv_work_experience.text.toString()
                val requireAgeStr = tv_age.text.toString()
                val reqimeType = et_time_type.text.toString()
                // The checks run in order, and only the first failing one shows a toast; the age,
                // phone and other fields are not checked.
                if (putStr.isEmpty()) {
                    ToastUtil.showLong(this@PublishRecruitActivity, "请输入职位名称")
                } else if (putStrNum.isEmpty()){
                    ToastUtil.showLong(this@PublishRecruitActivity, "请输入招聘人数")
                } else if (workStr.isEmpty()) {
                    ToastUtil.showLong(this@PublishRecruitActivity, "请选择工作区域")
                } else if (warehouseStr.isEmpty()) {
                    ToastUtil.showLong(this@PublishRecruitActivity, "请输入仓库地址")
                } else if (((salaryDownStr.isEmpty()) or (salaryUpStr.isEmpty())) and !cb_salary_type.isChecked){
                    ToastUtil.showLong(this@PublishRecruitActivity, "请设置薪资范围")
                } else if (experCylStr.isEmpty()) {
                    ToastUtil.showLong(this@PublishRecruitActivity, "选择经验要求")
                } else if (reqimeType.isEmpty() and !cb_time_type.isChecked) {
                    ToastUtil.showLong(this@PublishRecruitActivity, "请填写有效期")
                } else if (select_list.isNotEmpty()) {
                    upLoadImage()
                } else {
                    submitData("")
                }
            }
        })

        initRecyclerView()

        getData()
    }

    /**
     * Fetches the current user to prefill et_phone with user_name; a failed status with state 0
     * sends the user to login and shows the server message.
     */
    private fun getData() {
        HttpUtil.sendPostRequest(
                "https://app.example/website/mobile/index.php/user/userinfo", HashMap<String, Any>(), object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread {
                            Toast.makeText(this@PublishRecruitActivity, "网络错误", Toast.LENGTH_LONG)
                                .show()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // OkHttp runs this callback off the main thread, so parsing happens here
                        // and every view change goes through runOnUiThread.
                        val responseData = response.body()?.string()
                        val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(
                                responseData,
                                object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                        runOnUiThread {
                            if (data.isStatus) {
                                et_phone.setText(data.result.user_name)
                            } else {
                                // Failed responses with any other state show nothing.
                                if (data.state == 0) {
                                    MainApp.toLogin(this@PublishRecruitActivity)
                                    ToastUtil.showLong(this@PublishRecruitActivity, data.message)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Checking the box removes focus from both salary fields and greys their text; unchecking
     * restores focus and black text. Text already typed stays and is still sent by submitData.
     */
    fun setSalaryType(isChecked: Boolean) {
        et_salary_lower.isFocusable = !isChecked
        et_salary_higher.isFocusable = !isChecked
        et_salary_lower.isFocusableInTouchMode = !isChecked
        et_salary_higher.isFocusableInTouchMode = !isChecked
        et_salary_lower.setTextColor(if (isChecked) {
            resources.getColor(R.color.colorGrayText)
        } else {
            resources.getColor(R.color.black)
        })
        et_salary_higher.setTextColor(if (isChecked) {
            resources.getColor(R.color.colorGrayText)
        } else {
            resources.getColor(R.color.black)
        })
    }

    /**
     * Same locking as the salary fields, for the validity field; while checked, submitData sends
     * "0" in place of its text.
     */
    fun setTimeType(isChecked: Boolean) {
        et_time_type.isFocusable = !isChecked
        et_time_type.isFocusableInTouchMode = !isChecked
        et_time_type.setTextColor(if (isChecked) {
            resources.getColor(R.color.colorGrayText)
        } else {
            resources.getColor(R.color.black)
        })
    }

    /**
     * Same locking for et_phone; the checked state becomes is_show 0 in submitData, and the phone
     * text itself is not part of the posted form.
     */
    fun setPhoneType(isChecked: Boolean) {
        et_phone.isFocusable = !isChecked
        et_phone.isFocusableInTouchMode = !isChecked
        et_phone.setTextColor(if (isChecked) {
            resources.getColor(R.color.colorGrayText)
        } else {
            resources.getColor(R.color.black)
        })
    }

    /**
     * Sets up the three-column grid for selectList and the four-column picture grid.
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = CompanyTagAdapter(selectList)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                // Removes the entry at the tapped position and hands the same list back to the
                // adapter so the grid redraws.
                selectList.removeAt(position)
                adapter.setNewData(selectList as MutableList<Any>?)
            }
        }

        tRecyclerView.layoutManager = GridLayoutManager(this@PublishRecruitActivity, 4)
        // Each tap on the add-picture cell asks for storage write permission again; when it is
        // granted, the gallery opens for up to 9 images.
        gAdapter = GridImageAdapter(this@PublishRecruitActivity, 100, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                val rxPermission = RxPermissions(this@PublishRecruitActivity)
                // requestEach emits one Permission per requested permission; only one is requested
                // here.
                rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer<Permission> {
                    if (it.granted) {
                        initSelectPic(PIC_SELECTE_CODE,9)
                    } else {
                        ToastUtil.showLong(this@PublishRecruitActivity, "拒绝权限")
                    }
                })

            }
        })
        tRecyclerView.adapter = gAdapter
    }

    /**
     * A code equal to PIC_SELECTE_CODE opens an image gallery and any other code opens a video
     * gallery; images are cropped to 4:3 and compressed, and the result returns to
     * onActivityResult under the same code.
     */
    private fun initSelectPic(code:Int,maxSelecteNum: Int) {
        PictureSelector
                .create(this)
                .openGallery(if (code === PIC_SELECTE_CODE) PictureMimeType.ofImage() else PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelecteNum)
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
                .recordVideoSecond(60)
                .forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            // Cancelled results, or results without data, are ignored.
            if ((data != null) && (resultCode == Activity.RESULT_OK)) when (requestCode) {
                1 -> {
                    val tags = data.getStringExtra("company")
                    val selectTags: ArrayList<CompanyInfo> = GsonUtil.getInstance().fromJson(
                            tags,
                            object : TypeToken<ArrayList<CompanyInfo>?>() {}.type)
                    // Each incoming entry is added only if no entry already in selectList has the
                    // same user_id. Because selectList grows inside this loop, repeats within the
                    // incoming list are also dropped. Example: existing ids 5,7 and incoming 7,9,9
                    // give 5,7,9.
                    for (i in 0 until selectTags.size) {
                        var isDis = false
                        for (j in 0 until selectList.size) {
                            if (selectTags[i].user_id == selectList[j].user_id) {
                                isDis = true
                            }
                        }
                        if (!isDis) {
                            selectList.add(selectTags[i])
                        }
                    }
                    adapter.setNewData(selectList)
                }
                2 -> {
                    // Appends to earlier picks rather than replacing them.
                    select_list.addAll(PictureSelector.obtainMultipleResult(data))
                    gAdapter.setList(select_list)
                    gAdapter.notifyDataSetChanged()
                }
                else -> {
                }
            }
    }

    /**
     * Uploads every entry of select_list in one request; on success the dialog stays open, and
     * submitData opens its own dialog and dismisses it when its request finishes.
     */
    private fun upLoadImage() {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendImgRequest(
                "https://app.example/website/mobile/index.php/upload/image", HashMap<String, Any>(), select_list, HttpUtil.MEDIA_TYPE_PNG,
                object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@PublishRecruitActivity, "网络错误")
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val responseData = response.body().string()
                        val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                                responseData, object : TypeToken<HttpResultList<String>>() {}.type)
                        runOnUiThread {
                            if (data.isStatus) {
                                val gson = Gson()
                                // The returned list of strings is serialised back to a JSON array
                                // string and posted as "image".
                                submitData(gson.toJson(data.result).toString())
                            } else {
                                ProgressDialogUtil.dismiss()
                                ToastUtil.showLong(this@PublishRecruitActivity, "图片上传失败")
                            }
                        }
                    }
                })
    }

    /**
     * Builds the form map from the current widget state and the picker fields, posts it, and on
     * success opens MyRecruitActivity.
     */
    private fun submitData(pic:String) {
        ProgressDialogUtil.showProgressDialog(this)
        val param = HashMap<String, Any>()
        param["type"] = 1
        //省，市，县
        param["province"] = province
        param["city"] = city
        param["area"] = area
        // "0" when the validity box is checked, otherwise the typed text as entered.
        param["validity_date"] = if (cb_time_type.isChecked) "0" else {
            et_time_type.text.toString()
        }
        // is_show is 0 when the phone box is checked, else 1; price_type is 2 when the salary box
        // is checked, else 1, and both salary texts are sent either way.
        param["is_show"] = if (cb_phone_type.isChecked) 0 else 1
        param["price_type"] = if (cb_salary_type.isChecked) 2 else 1
        param["job_benefits_low"] = et_salary_lower.text.toString()
        param["job_benefits_high"] = et_salary_higher.text.toString()
        param["title"] = et_position_name.text.toString()
        param["address"] = et_warehouse_address.text.toString()
        param["exper_require"] = tv_work_experience.text.toString()
        param["recruit_age"] = tv_age.text.toString()
        param["other_require"] = et_other.text.toString()
        param["recruit_number"] = et_position_num.text.toString()
        // Gson writes the list as a JSON array, which is "[]" when nothing was added.
        param["shield_word"] = Gson().toJson(selectList)
        param["image"] = pic
        HttpUtil.sendPostRequest(
                "https://app.example/website/mobile/index.php/job/add", param, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishRecruitActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body().string()
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(
                        responseData, object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        ToastUtil.showLong(this@PublishRecruitActivity, "发布成功")
                        // After success, MyRecruitActivity opens with index 0 and this screen
                        // closes.
                        startActivity(Intent(this@PublishRecruitActivity,MyRecruitActivity::class.java).putExtra("index",0))
                        finish()
                    } else {

                        ToastUtil.showLong(this@PublishRecruitActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Builds the three-level region picker from CityListUtils data; initData runs three times,
     * each time on a new CityListUtils instance.
     */
    private fun initOptions() {
        val mListProvince = ArrayList<String>()
        val mListCity = ArrayList<List<String>>()
        val mListArea = ArrayList<List<List<String>>>()
        mListProvince.addAll(CityListUtils().initData().provinces)
        mListCity.addAll(CityListUtils().initData().city)
        mListArea.addAll(CityListUtils().initData().area)
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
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
        }).build<String>()
        // The three lists are indexed in parallel: mListCity[p] holds the cities of province p and
        // mListArea[p][c] holds the areas of city c.
        pvOptions.setPicker(mListProvince, mListCity, mListArea)//三级选择器
        pvOptions.show()
    }

    /**
     * Loads the experience options from the server; the picker is built and shown only when the
     * response status succeeds, otherwise the server message is shown.
     */
    private fun initWorkOptions() {
        HttpUtil.sendGetRequest(
                "https://app.example/website/mobile/index.php/index/set", HashMap<String, Any>(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishRecruitActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body().string()
                val data = GsonUtil.getInstance().fromJson<HttpResult<MoneyInfo>>(
                        responseData, object : TypeToken<HttpResult<MoneyInfo>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        val mListWork = ArrayList<String>()
                        // Each option text is the name of one set_job entry, kept in server order,
                        // so the selected index maps straight back to its text.
                        for (i in 0 until data.result.set_job.size) {
                            mListWork.add(data.result.set_job[i].name)
                        }
                        workOptions = OptionsPickerBuilder(this@PublishRecruitActivity, OnOptionsSelectListener { options1, option2, options3, v ->
                            val tx = mListWork[options1]
                            tv_work_experience.text = tx
                        }).build()
                        workOptions.setPicker(mListWork, null, null)
                        workOptions.show()
                    } else {
                        ToastUtil.showLong(this@PublishRecruitActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Builds the age picker from local resources, so unlike the experience picker it needs no
     * request.
     */
    private fun initAgeOptions() {
        val aListWork = ArrayList<String>()
       aListWork.addAll(resources.getStringArray(R.array.ages))
        ageOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            val tx = aListWork[options1]
            tv_age.text = tx
        }).build()
        ageOptions.setPicker(aListWork, null, null)
        ageOptions.show()
    }

}
