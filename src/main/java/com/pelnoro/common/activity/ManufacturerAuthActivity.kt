/*
 * Runs the screen where a user applies for parts-manufacturer certification. On start it fetches
 * the user's profile, shows the current certification state and prefills the company name and the
 * four document images. Tapping an image asks for storage permission, opens a single-image picker,
 * previews the chosen file and uploads it right away. The server path returned by each upload is
 * kept in a field. Submit sends the name and those four stored paths; the image fields are shared
 * by the prefill, the upload callbacks and submit, so submit only sends what has been uploaded or
 * prefilled so far.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import io.reactivex.functions.Consumer
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ManufacturerAuthActivity : BaseActivity(),View.OnClickListener{

    /**
     * Each constant is used twice: as the picker's request code and as the tag an ImgCallback uses
     * to choose which path field to fill, so the four values must stay distinct.
     */
    var UPLOAD_IDCARD_FRONT = 1
    var UPLOAD_IDCARD_BACK = 2
    var UPLOAD_LICENSE = 3
    var UPLOAD_AUTH = 4


    /**
     * Holds the certification state from the profile: "0" not certified, "1" certified, "2" under
     * review, "3" failed. It stays "0" until DataCallback answers, so images can be changed before
     * the profile has loaded.
     */
    var isCheck = "0"
    /**
     * These four fields hold server-side image paths, never local files. They are filled either by
     * the profile prefill (with the host prefix stripped) or by a successful ImgCallback, and they
     * are read only by uploadAuth.
     */
    var idCard_front = ""
    var idCard_back = ""
    var license = ""
    var auth = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manufacturer_auth)
        initView()
    }

    private fun initView() {
        val tv_center_title = findViewById<TextView>(R.id.tv_center_title)
        tv_center_title.text = "配件厂商认证"

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        
        initClick()

        getData()
    }
    /**
     * Sends an empty parameter map; the server works out which user from the session, and
     * DataCallback handles the reply.
     */
    private fun getData() {
        val map = HashMap<String,Any>()
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/userinfo",map,DataCallback())
    }


    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_idcard_front).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_idcard_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_license).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_auth).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Only the name length is checked here; uploadAuth reads the text again.
            val company = findViewById<EditText>(R.id.et_company).text.toString().length
            if (company == 0){
                ToastUtil.showLong(this@ManufacturerAuthActivity,"请输入厂商名称")
                return@setOnClickListener
            }
            // The license path is set only once its upload succeeds or the prefill finds one.
            // Tapping submit while that upload is still in flight therefore shows the
            // missing-license toast. The ID-card and authorization images are optional and go out
            // empty if never set.
            if (license.isEmpty()){
                ToastUtil.showLong(this@ManufacturerAuthActivity,"请上传营业执照")
                return@setOnClickListener
            }
            uploadAuth()
        }
    }

    /**
     * The request carries the paths exactly as stored. A prefilled image that was not replaced is
     * resent with the host prefix already stripped.
     */
    private fun uploadAuth() {
        val map = HashMap<String,Any>()
        map["supply_name"] = findViewById<EditText>(R.id.et_company).text.toString()
        map["supply_zheng"] = idCard_front
        map["supply_fan"] = idCard_back
        map["supply_license"] = license
        map["supply_auth"] = auth
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/supply_identity",map,AuthCallback())
    }

    /**
     * All four document images share this listener and are told apart by view id in the permission
     * callback.
     */
    @SuppressLint("CheckResult")
    override fun onClick(v: View) {
        // Images can't be changed once verified or under review
        when(isCheck){
            "1"->
                return
            "2"->
                return
        }
        // Permission is requested again on every tap. requestEach emits once for the single
        // permission asked. If it is denied, nothing happens and no message is shown.
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        when(v.id){
                            R.id.iv_auth->
                                toSelectPic(UPLOAD_AUTH)
                            R.id.iv_idcard_back->
                                toSelectPic(UPLOAD_IDCARD_BACK)
                            R.id.iv_idcard_front->
                                toSelectPic(UPLOAD_IDCARD_FRONT)
                            R.id.iv_license->
                                toSelectPic(UPLOAD_LICENSE)
                        }
                    }
                }
            })
    }

    /**
     * The id passed in comes back as requestCode in onActivityResult, which links the picked file
     * to the image slot that was tapped. The picker allows a single image with camera enabled, no
     * crop, and compression.
     */
    fun toSelectPic(id:Int){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(true)
            .isCamera(true)
            .enableCrop(false)
            .compress(true)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .isDragFrame(true)
            .rotateEnabled(false)
            .minimumCompressSize(300)
            .scaleEnabled(true)
            .forResult(id)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a result other than RESULT_OK, so the slot and its stored
        // path stay unchanged.
        if (resultCode == Activity.RESULT_OK){
            val selectList = PictureSelector.obtainMultipleResult(data)
            var imgPath = ""
            // The compressed copy is preferred when the picker made one; otherwise the original
            // path is used.
            if (selectList[0].isCompressed){
                imgPath = selectList[0].compressPath
            }else{
                imgPath = selectList[0].path
            }

            // The preview is shown at once from the local file, but the field used by submit
            // changes only when the upload reply arrives. A failed upload leaves the preview
            // showing a file the server never received.
            if (requestCode == UPLOAD_AUTH){
                uploadImg(imgPath,UPLOAD_AUTH)
                ImageLoaderUtil.load(this,imgPath,findViewById(R.id.iv_auth))
            }else if (requestCode == UPLOAD_LICENSE){
                uploadImg(imgPath,UPLOAD_LICENSE)
                ImageLoaderUtil.load(this,imgPath,findViewById(R.id.iv_license))
            }else if (requestCode == UPLOAD_IDCARD_FRONT){
                uploadImg(imgPath,UPLOAD_IDCARD_FRONT)
                ImageLoaderUtil.load(this,imgPath,findViewById(R.id.iv_idcard_front))

            }else if (requestCode == UPLOAD_IDCARD_BACK){
                uploadImg(imgPath,UPLOAD_IDCARD_BACK)
                ImageLoaderUtil.load(this,imgPath,findViewById(R.id.iv_idcard_back))
            }

        }

    }

    /**
     * Uploads one local file through HttpUtil.sendImgRequest. The code is handed to ImgCallback so
     * the reply lands in the matching field.
     */
    private fun uploadImg(file:String,code:Int){
        val map = HashMap<String,Any>()
        map["type"] = 2
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/user/upload",map,file,ImgCallback(code))
    }

    /**
     * OkHttp calls these methods off the main thread, so every field write and toast is wrapped in
     * runOnUiThread.
     */
    inner class ImgCallback(val code:Int):Callback{

        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread {
                ToastUtil.showLong(this@ManufacturerAuthActivity,"网络错误")
            }
        }

        /**
         * The reply is parsed as HttpResult with a String result, which is the stored server path.
         */
        override fun onResponse(call: Call, response: Response) {
            val gson = GsonUtil.getInstance()
            val data = gson.fromJson<HttpResult<String>>(response.body()?.string(),object : TypeToken<HttpResult<String>>(){}.type)
            // On success, only the field matching the code is overwritten. For example, code 3
            // (UPLOAD_LICENSE) sets license, which then passes the submit check.
            if (data.isStatus){
                runOnUiThread {
                    if (code == UPLOAD_AUTH){
                        auth = data.result
                    }else if (code == UPLOAD_LICENSE){
                        license = data.result
                    }else if (code == UPLOAD_IDCARD_FRONT){
                        idCard_front = data.result
                    }else if (code == UPLOAD_IDCARD_BACK){
                        idCard_back = data.result
                    }
                }
            }else{
                runOnUiThread {
                    // State 0 on a failed reply sends the user to login through MainApp.toLogin,
                    // and the server message is still shown.
                    if (data.state == 0)
                        MainApp.toLogin(this@ManufacturerAuthActivity)
                    ToastUtil.showLong(this@ManufacturerAuthActivity,data.message)
                }
            }
        }

    }


    /**
     * Handles the submit reply. The body is parsed as HttpNotResult, since no payload is read.
     */
    inner class AuthCallback:Callback{

        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread {
                ToastUtil.showLong(this@ManufacturerAuthActivity,"网络错误")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val gson = GsonUtil.getInstance()
            val data = gson.fromJson<HttpNotResult>(response.body()?.string(),object : TypeToken <HttpNotResult>(){}.type)
            runOnUiThread {
                // On success, a non-cancelable dialog is shown whose only button closes the
                // screen, so the user cannot edit further after submitting.
                if (data.isStatus){
                    val alert = AlertDialog.Builder(this@ManufacturerAuthActivity)
                    alert.setCancelable(false)
                    alert.setTitle("提示")
                        .setMessage("提交成功，请耐心等待认证结果。")
                        .setPositiveButton("确定",DialogInterface.OnClickListener { dialog, which ->
                            finish()
                        })
                        .create().show()
                }else{
                    // State 0 triggers the login flow. In every failure case a fixed message is
                    // shown instead of the server's message.
                    if (data.state == 0)
                        MainApp.toLogin(this@ManufacturerAuthActivity)
                    ToastUtil.showLong(this@ManufacturerAuthActivity,"上传身份证失败")
                }
            }
        }
    }

    /**
     * Applies the profile to the screen. It is the only writer of isCheck, which onClick reads to
     * lock the images.
     */
    inner class DataCallback:Callback{

        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread {
                ToastUtil.showLong(this@ManufacturerAuthActivity,"网络错误")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val gson = GsonUtil.getInstance()
            val data = gson.fromJson<HttpResult<UserInfoBean>>(response.body()?.string(),object : TypeToken<HttpResult<UserInfoBean>>(){}.type)
            runOnUiThread {
                if (data.isStatus){
                    // For "1" and "2" the submit button and name field are left as the layout
                    // defines them. Only "0" and "3" show submit and make the name editable again,
                    // so the user can apply or reapply.
                    isCheck = data.result.is_supply_check
                    when(isCheck){
                        "0"->{
                            findViewById<TextView>(R.id.tv_state).setText("未认证")
                            findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.et_company).isFocusable = true
                            findViewById<EditText>(R.id.et_company).isFocusableInTouchMode = true
                        }
                        "1"->{
                            findViewById<TextView>(R.id.tv_state).setText("已认证")
                        }
                        "2"->{
                            findViewById<TextView>(R.id.tv_state).setText("审核中")
                        }
                        "3"->{
                            findViewById<TextView>(R.id.tv_state).setText("认证失败")
                            findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.et_company).isFocusable = true
                            findViewById<EditText>(R.id.et_company).isFocusableInTouchMode = true
                        }
                    }

                    // Stored image values are the server paths without the image host prefix
                    findViewById<EditText>(R.id.et_company).setText(data.result.supply_name)
                    // An empty value means no image is on file, and the field keeps its default.
                    // Otherwise the fixed host prefix is cut off by its length. For example, the
                    // prefix followed by "u/12.jpg" is stored as "u/12.jpg", while the full URL is
                    // still used to load the preview.
                    if (data.result.supply_zheng.length > 0) {
                        idCard_front = data.result.supply_zheng.substring(
                            "http://app.example/website/images/".length,
                            data.result.supply_zheng.length
                        )
                        ImageLoaderUtil.load(this@ManufacturerAuthActivity,data.result.supply_zheng,findViewById<ImageView>(R.id.iv_idcard_front))
                    }
                    if (data.result.supply_fan.length > 0) {
                        idCard_back = data.result.supply_fan.substring(
                            "http://app.example/website/images/".length, data.result.supply_fan
                                .length
                        )
                        ImageLoaderUtil.load(this@ManufacturerAuthActivity,data.result.supply_fan,findViewById<ImageView>(R.id.iv_idcard_back))
                    }
                    if (data.result.supply_license.length > 0) {
                        license = data.result.supply_license.substring(
                            "http://app.example/website/images/".length,
                            data.result.supply_license.length
                        )
                        ImageLoaderUtil.load(this@ManufacturerAuthActivity,data.result.supply_license,findViewById<ImageView>(R.id.iv_license))
                    }
                    // The same prefix stripping is used for all four images. Prefilled paths then
                    // look like upload results, so submit can resend them unchanged.
                    if (data.result.supply_auth.length > 0) {
                        auth = data.result.supply_auth.substring(
                            "http://app.example/website/images/".length,
                            data.result.supply_auth.length
                        )
                        ImageLoaderUtil.load(this@ManufacturerAuthActivity,data.result.supply_auth,findViewById<ImageView>(R.id.iv_auth))
                    }

                }else{
                    // A failed profile load leaves isCheck at "0" and all fields empty. State 0
                    // also opens the login flow before the server message is shown.
                    if (data.state == 0)
                        MainApp.toLogin(this@ManufacturerAuthActivity)
                    ToastUtil.showLong(this@ManufacturerAuthActivity,data.message)
                }
            }
        }

    }
}
