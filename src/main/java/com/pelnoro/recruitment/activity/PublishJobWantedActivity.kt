/*
 * Collects a job-wanted post from form fields, two option pickers, a list of companies chosen
 * elsewhere and optional gallery images, then posts it to the server. initView wires every
 * listener and starts loading the user's phone field, and the pickers are built lazily on their
 * first tap. onActivityResult fills the shared selectList and select_list, which submitData reads
 * together with the province, city and area fields set by the address picker. On submit,
 * validation runs first; if images are selected, upLoadImage sends them and then passes the
 * returned list to submitData, otherwise submitData runs directly with an empty image value.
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

import kotlinx.android.synthetic.main.activity_publish_job_wanted.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PublishJobWantedActivity : AppCompatActivity() {

    /**
     * Built on the first tap of the address field by initOptions and reused after that, so the
     * city data is parsed only once.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Assigned only after the experience options arrive from the server in initWorkOptions, so
     * isInitialized stays false until a request has succeeded.
     */
    lateinit var workOptions: OptionsPickerView<String>
    /**
     * Companies returned by AddPersonActivity, kept unique by user_id and sent as JSON under
     * "shield_word"; the tag grid adapter shows this same list.
     */
    var selectList = ArrayList<CompanyInfo>()
    lateinit var adapter: CompanyTagAdapter
    /**
     * Media picked in the gallery; each pick is added to what is already here, and a non-empty
     * list makes submit upload images first.
     */
    private var select_list = ArrayList<LocalMedia>()
    /**
     * Used both as the request code for the gallery and as the branch in onActivityResult, and it
     * also makes initSelectPic open images rather than video.
     */
    private var PIC_SELECTE_CODE: Int = 2
    lateinit var gAdapter: GridImageAdapter
    /**
     * These three are empty until the address picker fires, and submitData sends them as they are.
     */
    var province = ""
    var city = ""
    var area = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_job_wanted)
        initView()

    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "发布求职信息"

        // Request code 1 is handled in onActivityResult, which merges the returned companies into
        // selectList.
        tv_add_person.setOnClickListener {
            startActivityForResult(
                Intent(this@PublishJobWantedActivity, AddPersonActivity::class.java),
                1
            )
        }
        tv_work_address.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this@PublishJobWantedActivity)
            // The first tap builds the picker, and initOptions shows it at the end, so each tap
            // shows the picker exactly once.
            if (this::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initOptions()
            }
        }

        tv_work_experience.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this@PublishJobWantedActivity)
            if (this::workOptions.isInitialized) {
                workOptions.show()
            } else {
                initWorkOptions()
            }
        }

        //设置薪资
        cb_salary_type.setOnCheckedChangeListener { compoundButton, ischeck ->
            setSalaryType(ischeck)
        }
        //设置有效期
        cb_time_type.setOnCheckedChangeListener { compoundButton, ischeck ->
            setTimeType(ischeck)
        }
        //设置电话
        cb_phone_type.setOnCheckedChangeListener { compoundButton, ischeck ->
            setPhoneType(ischeck)
        }

        // Runs the checks in order and stops at the first failure, showing its message, so at most
        // one toast appears per tap.
        btn_submit.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val name = et_position_name.text.toString()
                val address = tv_work_address.text.toString()
                val workExperience = tv_work_experience.text.toString()
                val salaryLower = et_salary_lower.text.toString()
                val salaryHigher = et_salary_higher.text.toString()
                val work_undergo = et_work_undergo.text.toString()
                val time_type = et_time_type.text.toString()
                if (name.isEmpty()){
                    ToastUtil.showLong(this@PublishJobWantedActivity,"请输入职位名称")
                }else if (address.isEmpty()){
                    ToastUtil.showLong(this@PublishJobWantedActivity,"请选择区域要求")
                }else if (workExperience.isEmpty()){
                    ToastUtil.showLong(this@PublishJobWantedActivity,"选择经验要求")
                }else if (!(salaryLower.isEmpty()||salaryHigher.isEmpty())||cb_salary_type.isChecked){
                    if (work_undergo.isNullOrEmpty()){
                        ToastUtil.showLong(this@PublishJobWantedActivity,"请输入工作经历")
                    }else if (time_type.isEmpty()&&!cb_time_type.isChecked){
                        ToastUtil.showLong(this@PublishJobWantedActivity,"请填写有效期")
                    }else{
                        // With images, the post is sent from upLoadImage's success callback;
                        // without images it is sent right away with an empty image value.
                        if (select_list.isNotEmpty()){
                            upLoadImage()
                        }else{
                            submitData("")
                        }
                    }
                }else{
                    ToastUtil.showLong(this@PublishJobWantedActivity,"请设置薪资范围")

                }
            }
        })

        initRecyclerView()
        getData()
    }

    /**
     * Prefills et_phone with the account's user_name; a failed status with state 0 sends the user
     * to login and shows the server message.
     */
    private fun getData() {
        val params = HashMap<String, Any>()
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/userinfo", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@PublishJobWantedActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {

                val gson = GsonUtil.getInstance()
                // OkHttp calls back off the main thread, so the body is parsed here and only the
                // view updates are moved to the UI thread.
                val data: HttpResult<UserInfoBean> =
                        gson.fromJson(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus()) {
                        et_phone.setText(data.result.user_name)
                    } else {
                        if (data.getState() == 0) {
                            MainApp.toLogin(this@PublishJobWantedActivity)
                            ToastUtil.showLong(this@PublishJobWantedActivity, data.message)
                        }

                    }
                }

            }
        })
    }

    /**
     * Checking the box makes both salary fields unfocusable and grey but keeps their text, and
     * submitData still sends that text along with price_type 2.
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
     * Same pattern for the validity field; while it is checked, submitData ignores the field's
     * text and sends "0".
     */
    fun setTimeType(isChecked: Boolean) {
        et_time_type.isFocusable = !isChecked
        et_time_type.isFocusableInTouchMode = !isChecked
        et_time_type.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    /**
     * Only changes how the phone field looks and whether it takes focus; submitData reads the box
     * itself and sends is_show as 0 when it is checked.
     */
    fun setPhoneType(isChecked: Boolean) {
        et_phone.isFocusable = !isChecked
        et_phone.isFocusableInTouchMode = !isChecked
        et_phone.setTextColor(if (isChecked) resources.getColor(R.color.colorGrayText) else resources.getColor(R.color.black))
    }

    /**
     * Sets up two grids: the selected companies in three columns with a delete button, and the
     * picked images in four columns with an add button.
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = CompanyTagAdapter(selectList)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // Removes the item from the shared selectList and rebinds it, so the list sent
                    // later no longer has the deleted company.
                    selectList.removeAt(position)
                    adapter.setNewData(selectList)
                }
            }
        }

        tRecyclerView.layoutManager = GridLayoutManager(this, 4)

        gAdapter = GridImageAdapter(this@PublishJobWantedActivity, 100, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // Storage permission is requested before each gallery open; if it is denied, a
                // toast is shown and the gallery does not open.
                RxPermissions(this@PublishJobWantedActivity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Consumer<Permission> {
                        @Throws(Exception::class)
                        override fun accept(permission: Permission) {
                            if (permission.granted) {
                                // Each gallery session allows up to 9 picks, but results are added
                                // to select_list, so the total can grow past 9 over several picks.
                                initSelectPic(PIC_SELECTE_CODE, 9)
                            } else {
                                ToastUtil.showLong(this@PublishJobWantedActivity, "拒绝权限")
                            }
                        }
                    })
            }
        })

        tRecyclerView.adapter = gAdapter
    }


    /**
     * The code chooses between the image gallery and video, and the same code comes back as
     * requestCode in onActivityResult.
     */
    internal fun initSelectPic(code: Int, maxSelecteNum: Int) {
        PictureSelector.create(this)
            .openGallery(if (code == PIC_SELECTE_CODE) PictureMimeType.ofImage() else PictureMimeType.ofVideo())
            .theme(R.style.picture_default_style)
            .maxSelectNum(maxSelecteNum)
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(false)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .enableCrop(true)// 是否裁剪
            .withAspectRatio(4, 3)// 裁剪比例
            .compress(true)// 是否压缩
            .minimumCompressSize(300)// 小于多少kb的图片不压缩
            .videoQuality(1)// 视频录制质量 0 or 1
            .synOrAsy(true)//同步true或异步false 压缩
            .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .recordVideoSecond(60)//视频录制秒数
            .forResult(code)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result does nothing, so the current selections stay as they are.
        if (data == null || resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1 -> {
                // The companies arrive as a JSON array string under "company" and are parsed into
                // CompanyInfo objects.
                val company = data.getStringExtra("company")
                val gson = GsonUtil.getInstance()
                val list = gson.fromJson<ArrayList<CompanyInfo>>(company, object : TypeToken<ArrayList<CompanyInfo>>() {}.type
                )
                // Adds only the companies whose user_id is not already selected; with A and B
                // selected and A and C returned, only C is added.
                for (i in list.indices) {
                    var flag = false
                    for (j in selectList.indices) {
                        if (list[i].user_id == selectList[j].user_id) {
                            flag = true
                            continue
                        }
                    }
                    if (!flag) selectList.add(list[i])
                }
                adapter.setNewData(selectList)

            }
            2 -> {
                // Gets the media chosen in the picker, adds it to select_list and redraws the
                // image grid from that list.
                select_list.addAll(PictureSelector.obtainMultipleResult(data))
                gAdapter.setList(select_list)
                gAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Uploads all of select_list in one request; on success, the returned string list is turned
     * back into a JSON array and passed to submitData as the image value.
     */
    private fun upLoadImage() {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/upload/image", HashMap(), select_list, HttpUtil.MEDIA_TYPE_PNG, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson = GsonUtil.getInstance()
                val data: HttpResultList<String> =
                        gson.fromJson(response.body().string(), object : TypeToken<HttpResultList<String>>() {}.type)
                runOnUiThread {

                    if (data.isStatus) {
                        val get = Gson()
                        ProgressDialogUtil.dismiss()
                        submitData(get.toJson(data.result).toString())
                    } else {
                        // When the upload fails, submitData is not called, so the post is not
                        // sent.
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@PublishJobWantedActivity, "图片上传失败")
                    }
                }
            }

        })
    }

    /**
     * Shows the progress dialog, which each callback closes before it shows its result, and reads
     * every value straight from the views and fields when called.
     */
    internal fun submitData(pic: String) {
        ProgressDialogUtil.showProgressDialog(this)
        val params = HashMap<String, Any>()
        // Type 2 is fixed for this screen.
        params["type"] = 2
        params["title"] = et_position_name.text.toString()
        params["province"] = province
        params["city"] = city
        params["area"] = area
        params["validity_date"] = if (cb_time_type.isChecked) "0" else et_time_type.text.toString()
        // A checked salary box sends price_type 2, otherwise 1; the lower and upper values below
        // are sent in both cases.
        params["price_type"] = if (cb_salary_type.isChecked) 2 else 1
        params["shield_word"] = Gson().toJson(selectList)
        params["is_show"] = if (cb_phone_type.isChecked) 0 else 1
        params["job_benefits_low"] = et_salary_lower.text.toString()
        params["job_benefits_high"] = et_salary_higher.text.toString()
        params["exper_require"] = tv_work_experience.text.toString()
        params["work_exper"] = et_work_undergo.text.toString()
        params["other_require"] = et_other.text.toString()

        params["image"] = pic

        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/job/add", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {

                val gson = GsonUtil.getInstance()
                val data: HttpNotResult = gson.fromJson(response.body().string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        ToastUtil.showLong(this@PublishJobWantedActivity, "发布成功")
                        // On success the screen opens MyRecruitActivity with index 1 and then
                        // closes itself, so Back does not return to the filled form.
                        startActivity(
                                Intent(this@PublishJobWantedActivity, MyRecruitActivity::class.java).putExtra("index", 1)
                        )
                        finish()
                    } else {
                        ToastUtil.showLong(this@PublishJobWantedActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Province, city and area lists are matched by index, so picking (i, j, k) reads
     * mListProvince[i], mListCity[i][j] and mListArea[i][j][k].
     */
    private fun initOptions() {
        val mListProvince = ArrayList<String>()

        //地级市
        val mListCity = ArrayList<List<String>>()

        //县、镇
        val mListArea = ArrayList<List<List<String>>>()

        mListProvince.addAll(CityListUtils().initData().provinces)
        mListCity.addAll(CityListUtils().initData().city)
        mListArea.addAll(CityListUtils().initData().area)
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            if (mListProvince.get(options1).equals(mListCity[options1].get(option2))) {
                province = mListProvince.get(options1) + "市"
                city = mListCity[options1].get(option2) + "市"
                area = mListArea[options1][option2].get(options3)
                // The address field shows the three parts separated by spaces; submit checks that
                // this text is not empty.
                tv_work_address.text = "${province + " " + city + " " + area}"
            } else {
                province = mListProvince.get(options1) + "省"
                city = mListCity[options1].get(option2) + "市"
                area = mListArea[options1][option2].get(options3)
                tv_work_address.text = "${province + " " + city + " " + area}"
            }
        }
        ).build()
        pvOptions.setPicker(mListProvince, mListCity, mListArea)
        pvOptions.show()
    }

    /**
     * Loads the experience options from the server on every tap until the picker has been built
     * once; on failure nothing is stored, so the next tap tries again.
     */
    private fun initWorkOptions() {

        val params = HashMap<String, Any>()
        HttpUtil.sendGetRequest("https://app.example/website/mobile/index.php/index/set", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishJobWantedActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {

                val gson = GsonUtil.getInstance()
                val data: HttpResult<MoneyInfo> = gson.fromJson(response.body().string(), object : TypeToken<HttpResult<MoneyInfo>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus()) {
                        var mListWork = ArrayList<String>()
                        val list = data.result.set_job
                        for (i in list.indices) {
                            // The "不限" entry is shown as "无", and whatever text is chosen is sent
                            // as exper_require.
                            if (list.get(i).name.equals("不限")) {
                                mListWork.add("无")
                            } else {
                                mListWork.add(list.get(i).name)
                            }
                        }
                        workOptions = OptionsPickerBuilder(this@PublishJobWantedActivity, OnOptionsSelectListener { options1, option2, options3, v ->
                            tv_work_experience.text = mListWork.get(options1)
                        }
                        ).build()
                        // A single column is used, so only options1 matters in the select callback
                        // above.
                        workOptions.setPicker(mListWork, null, null)
                        workOptions.show()
                    } else {
                        ToastUtil.showLong(this@PublishJobWantedActivity, data.message)
                    }
                }
            }
        })
    }
}
