/*
 * Lets the user edit a saved worker record whose values arrive as Intent extras. initView fills
 * the form from those extras, locks the phone field, and wires up the avatar picker and the submit
 * button. Tapping the avatar asks for storage permission and opens the gallery, and
 * onActivityResult stores the picked local path in avatar. On submit, an empty avatar sends the
 * old avatar extra, with its server prefix removed, straight to uploadData. Otherwise uploadImg
 * uploads the file first and hands the server's returned value to uploadData, which posts the form
 * and, on success, returns RESULT_OK and finishes.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import kotlinx.android.synthetic.main.activity_add_my_worker.*
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EditMyWorkerActivity : BaseActivity() {
    /**
     * Request code passed to initSelectPic and checked again in onActivityResult, so both places
     * must use this same value.
     */
    var PIC_SELECTE_CODE = 2
    /**
     * Local path of a newly picked image; it stays empty until the user picks one, and that
     * emptiness decides which submit path runs.
     */
    var avatar = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_my_worker)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "编辑常用技师"
        tv_right.text = "提交"
        ImageLoaderUtil.loadCorners(this,intent.getStringExtra("avatar"),iv_avatar)
        et_name.setText(intent.getStringExtra("name"))
        et_phone.setText(intent.getStringExtra("phone"))
        et_finish_num.setText(intent.getStringExtra("finish_num"))
        // The phone field can't be edited, so the phone sent by uploadData is always the value
        // that came in through the extras.
        et_phone.isFocusable = false
        et_phone.isFocusableInTouchMode = false
        iv_avatar.setOnClickListener {
            val rxPermission = RxPermissions(this)
            // requestEach emits one result per requested permission, and only one is asked for
            // here, so this lambda runs once per tap.
            rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                if (permission.granted) {
                    initSelectPic(PIC_SELECTE_CODE, PictureMimeType.ofImage())
                } else {
                    ToastUtil.showLong(this, "拒绝权限")
                }
            }
        }
        tv_right.setOnClickListener {
            val phone = et_phone.text.toString()
            val name = et_name.text.toString()
            val finishNum = et_finish_num.text.toString()
            // The checks run in order: the first empty field shows its toast and stops the click,
            // and no request is sent.
            if (phone.isEmpty()) {
                ToastUtil.showLong(this, "请输入技师手机号")
                return@setOnClickListener
            }
            if (name.isEmpty()) {
                ToastUtil.showLong(this, "请输入技师姓名")
                return@setOnClickListener
            }
            if (finishNum.isEmpty()) {
                ToastUtil.showLong(this, "请输入与该技师合作次数")
                return@setOnClickListener
            }
            // 未选新头像时，去掉原头像地址的前缀后直接提交
            if (avatar.isEmpty()){
                // The old avatar is sent as a path relative to the fixed image base address. For
                // example, that base followed by a.jpg is sent as a.jpg, and a value without the
                // base is sent unchanged.
                uploadData(intent.getStringExtra("avatar").removePrefix("http://apis.shops.example/website/images/"))
            }else{
                uploadImg(avatar)
            }

        }
    }


    /**
     * code comes back as requestCode in onActivityResult, and type picks which media the gallery
     * shows.
     */
    fun initSelectPic(code: Int, type: Int) {
        PictureSelector
                .create(this)
                .openGallery(type)
                .theme(R.style.picture_default_style)//主题样式
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(false)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(false)// 是否裁剪 true or false
                .minimumCompressSize(300)// 小于300kb的图片不压缩
                .compress(true)// 是否压缩 true or false
                .videoQuality(1)// 视频录制质量 0 or 1 int
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度 int
                .forResult(code)//结果回调onActivityResult code
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PIC_SELECTE_CODE) {
                // Only the first item of the returned list becomes the avatar.
                val selectMedia = PictureSelector.obtainMultipleResult(data)[0]
                // Images under 300 KB skip compression, so for them isCompressed is false and the
                // original path is used.
                val path = if (selectMedia.isCompressed) { // 压缩了才取压缩路径，否则取原图
                    selectMedia.compressPath
                } else {
                    selectMedia.path
                }
                // From now on, submit goes through uploadImg instead of resending the old avatar.
                avatar = path
                ImageLoaderUtil.loadCorners(this, path, iv_avatar)
            }
        }
    }

    private fun uploadImg(file: String) {
        val map = HashMap<String, String>()
        // The upload type is sent as the string "2".
        map["type"] = ""+2
        HttpUtil.sendImgRequest("https://apis.shops.example/website/mobile/index.php/user/upload", map, file, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@EditMyWorkerActivity, "网络错误")
                }
            }

            // OkHttp runs this callback on a background thread, so the body is parsed here and the
            // UI work is posted with runOnUiThread. When status is false, uploadData is not
            // called.
            override fun onResponse(call: Call, response: Response) {
                val gson = GsonUtil.getInstance()
                val data: HttpResult<String> = gson.fromJson<HttpResult<String>>(response.body()?.string(), object : TypeToken<HttpResult<String>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        // The server's result for the uploaded file becomes the avatar field of
                        // the edit request.
                        uploadData(data.result)
                    }
                }
            }

        })
    }

    fun uploadData(avatar: String) {
        // The progress dialog opens before the request and is dismissed in both the failure and
        // the response callbacks.
        ProgressDialogUtil.showProgressDialog(this, "提交中...")
        val map = HashMap<String, String>()
        // address_id from the extras identifies which saved record the server edits.
        map["address_id"] = intent.getStringExtra("address_id")
        map["avatar"] = avatar
        map["phone"] = et_phone.text.toString()
        map["name"] = et_name.text.toString()
        map["finish_num"] = et_finish_num.text.toString()
        HttpUtil.sendPostRequest("https://apis.shops.example/website/mobile/index.php/address/edit", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@EditMyWorkerActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson = GsonUtil.getInstance()
                val data: HttpNotResult = gson.fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        // Handing back the incoming intent lets the caller read the same extras it
                        // sent.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    // The server message is shown whether status is true or false.
                    ToastUtil.showLong(this@EditMyWorkerActivity, data.message)
                }
            }

        })
    }
}
