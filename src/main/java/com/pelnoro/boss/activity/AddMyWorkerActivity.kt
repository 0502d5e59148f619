/*
 * A form screen that adds a technician by phone, name and finish count, with an optional avatar,
 * and posts them to the server. Typing an 11-digit phone triggers a lookup that fills in the name
 * and avatar. Picking a gallery image uploads it and replaces the avatar. The avatar field is
 * shared by the lookup, the upload and the submit, and submit sends whatever value was stored
 * last. OkHttp callbacks run off the main thread, so each UI change is posted through
 * runOnUiThread.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.pelnoro.R
import com.pelnoro.boss.bean.NameByPhoneInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions

import com.google.gson.reflect.TypeToken

import java.io.IOException

import kotlinx.android.synthetic.main.activity_add_my_worker.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AddMyWorkerActivity : BaseActivity() {
    /**
     * Request code handed to the picker in initSelectPic; onActivityResult only handles results
     * that carry this same code.
     */
    var PIC_SELECTE_CODE=2

    /**
     * Holds the avatar as a file name relative to the image base URL once a lookup or upload
     * succeeds. Between picking an image and the upload finishing, it holds the local file path
     * instead.
     */
    var avatar=""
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
        tv_center_title.text="添加常用技师"
        tv_right.text="提交"

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs after every edit whose resulting length is exactly 11. Deleting a digit and
                // retyping it therefore starts another lookup.
                if (s.toString().length==11){
                    getNameByPhone()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

        })

        iv_avatar.setOnClickListener {
            val rxPermissions = RxPermissions(this)
            // Write-storage permission is requested each time before the gallery opens.
            // requestEach emits one result per requested permission, here just this one.
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        initSelectPic(
                            PIC_SELECTE_CODE,
                            PictureMimeType.ofImage()
                        )
                    } else {
                        ToastUtil.showLong(this,"拒绝权限")
                    }
                }
        }

        tv_right.setOnClickListener {
            val phone=et_phone.text.toString()
            val name=et_name.text.toString()
            val finish_num=et_finish_num.text.toString()

            // Only phone and name are checked. finish_num is sent as typed, even when it is empty.
            if (phone.isEmpty()){
                ToastUtil.showLong(this,"请输入技师手机号")
            }else if (name.isEmpty()){
                ToastUtil.showLong(this,"请输入技师姓名")
            }else{
                //保存操作
                uploadData()
            }
        }
    }

    private fun getNameByPhone() {
        ProgressDialogUtil.showProgressDialog(this,"正在检测手机号...")

        val params=HashMap<String,String>()
        params["phone"]=et_phone.text.toString()

        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/address/getusername",params,object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread{
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@AddMyWorkerActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Parsing happens on the OkHttp thread before switching to the UI thread. The
                // TypeToken keeps the generic HttpResult<NameByPhoneInfo> type, which erasure
                // would otherwise lose.
                val data=GsonUtil.getInstance().fromJson<HttpResult<NameByPhoneInfo>>(response.body()?.string(),object :TypeToken<HttpResult<NameByPhoneInfo>>(){}.type)
                runOnUiThread{
                    ProgressDialogUtil.dismiss()
                    // When status is false, the dialog closes silently and the name and avatar
                    // stay as they were.
                    if (data.isStatus){
                        et_name.setText(data.result.true_name)
                        // keep only the file name after the image base URL
                        avatar=data.result.avatar.removePrefix("http://app.example/website/images/")
                        // The full URL is used for display, while avatar keeps only the relative
                        // part. For example, base + "a.jpg" is stored as "a.jpg".
                        ImageLoaderUtil.loadCorners(this@AddMyWorkerActivity,data.result.avatar,iv_avatar)
                    }
                }
            }

        })
    }




    /**
     * Although the picker allows up to nine images in multi-select mode, onActivityResult reads
     * only the first selection. The compress option can produce a compressed copy of that image.
     */
    fun initSelectPic(code: Int, type: Int){
        PictureSelector.create(this)
            .openGallery(type)
            .theme(R.style.picture_default_style)
            .maxSelectNum(9)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(2)
            .previewImage(false)
            .isCamera(true)
            .enableCrop(false)
            .minimumCompressSize(300)
            .compress(true)
            .videoQuality(1)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .forResult(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null){
                if (requestCode == PIC_SELECTE_CODE){
                    // Index 0 is the first picked image; minSelectNum(1) means a successful result
                    // has at least one.
                    val localMedia =
                        PictureSelector.obtainMultipleResult(data)[0] as LocalMedia
                    //压缩后的图片路径
                    if (localMedia.isCompressed){
                        avatar=localMedia.compressPath
                    }else{
                        avatar=localMedia.path
                    }
                    // This passes the local path. On success the upload overwrites avatar with the
                    // server's relative name.
                    uploadImg(avatar)
                }
            }
        }
    }

    private fun uploadImg(file: String?) {
        val params=HashMap<String,String>()
        params["type"]="2"
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/user/upload",params,file,object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread{
                    ToastUtil.showLong(this@AddMyWorkerActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data=GsonUtil.getInstance().fromJson<HttpResult<String>>(response.body()?.string(),object :TypeToken<HttpResult<String>>(){}.type)

                runOnUiThread{
                    if (data.isStatus){
                        avatar=data.result
                        // The base URL is prepended again for display, mirroring the prefix
                        // removal done after a phone lookup.
                        ImageLoaderUtil.loadCorners(this@AddMyWorkerActivity,"http://app.example/website/images/"+avatar,iv_avatar)
                    }else{
                        ToastUtil.showLong(this@AddMyWorkerActivity,data.message)
                    }
                }
            }

        })
    }

    private fun uploadData() {
        ProgressDialogUtil.showProgressDialog(this,"加载中...")
        val params=HashMap<String,String>()
        // Sends the relative name from a lookup or upload, or a local path if an upload has not
        // yet succeeded.
        params["avatar"]=avatar
        params["phone"]=et_phone.text.toString()
        params["name"]=et_name.text.toString()
        params["finish_num"]=et_finish_num.text.toString()


        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/address/add",params,object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread{
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@AddMyWorkerActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data=GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),object :TypeToken<HttpNotResult>(){}.type)

                runOnUiThread{
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus){
                        // Returns the launching intent with RESULT_OK, so the caller can tell that
                        // a technician was added.
                        setResult(RESULT_OK,intent)
                        finish()
                    }
                    // The server message is shown on both success and failure, after finish() on
                    // success.
                    ToastUtil.showLong(this@AddMyWorkerActivity,data.message)
                }
            }

        })
    }
}
