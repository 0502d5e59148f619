/*
 * Lets a worker complete real-name verification: view their status, pick and upload an avatar and
 * both ID-card photos, then submit a real name and the two uploaded photos. On start, getData
 * loads the account and sets isCheck, which decides which actions are allowed. Picking an image
 * goes through a storage-permission request, then selectePic, then the gallery, and returns in
 * onActivityResult. That callback uploads the image; for ID cards, the server's reply is kept in
 * idCard_front or idCard_back. Submitting posts the name first and, only if that succeeds, posts
 * the two stored ID-card values.
 */
package com.pelnoro.worker.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import io.reactivex.functions.Consumer
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * All network callbacks run on OkHttp threads, so every view change and toast is posted back with
 * runOnUiThread.
 */
class WorkerInfoActivity : BaseActivity() {

    /**
     * Each code serves twice: as the picker's request code, so onActivityResult can tell which
     * image came back, and as uploadImg's code, so the response is stored in the right field.
     */
    var UPLOAD_AVATAR = 1
    var UPLOAD_IDCARD_FRONT = 2
    var UPLOAD_IDCARD_BACK = 3

    /**
     * Holds the server's is_check value. From the labels getData shows, "0" is unverified, "1"
     * verified, "2" under review and "3" failed. It stays "0" until getData returns, so picking is
     * allowed before the status is known.
     */
    var isCheck = "0"
    /**
     * These hold the values the upload endpoint returns, not local file paths. In the reviewing
     * and verified states, getData fills them with the server's stored images. Submit needs both
     * to be non-empty.
     */
    var idCard_front = ""
    var idCard_back = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_info)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).setText("实名认证")
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)

        // Click handlers are attached before the request starts, so taps made before the response
        // arrives are checked against the default isCheck.
        initClick()
        getData()
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            // The picker is opened only after the storage permission is granted. A denial shows a
            // toast and nothing else.
            RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer {
                if (it.granted) {
                    selectePic(UPLOAD_AVATAR)
                } else {
                    ToastUtil.showLong(this@WorkerInfoActivity, "拒绝权限")
                }
            })
        }

        findViewById<RelativeLayout>(R.id.layout_front).setOnClickListener {
            // ID-card photos can be replaced only while unverified ("0") or failed ("3"). Taps in
            // any other state are ignored without a message.
            if (isCheck == "0" || isCheck == "3") {
                RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer {
                    if (it.granted) {
                        selectePic(UPLOAD_IDCARD_FRONT)
                    } else {
                        ToastUtil.showLong(this@WorkerInfoActivity, "拒绝权限")
                    }
                })
            }
        }

        findViewById<RelativeLayout>(R.id.layout_back).setOnClickListener {
            if (isCheck == "0" || isCheck == "3") {
                RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer {
                    if (it.granted) {
                        selectePic(UPLOAD_IDCARD_BACK)
                    } else {
                        ToastUtil.showLong(this@WorkerInfoActivity, "拒绝权限")
                    }
                })
            }
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Verified and under-review accounts are stopped here with a message, before any field
            // is checked.
            when (isCheck) {
                "1" -> {
                    ToastUtil.showLong(this@WorkerInfoActivity, "您的账号已经认证成功，无需再次提交。")
                    return@setOnClickListener
                }
                "2" -> {
                    ToastUtil.showLong(this@WorkerInfoActivity, "您的认证信息正在审核中，请耐心等待审核结果。")
                    return@setOnClickListener
                }
            }

            // Checks run in order: an empty name is reported first; if both ID values are set, the
            // submission starts; otherwise the missing side is named, front before back. For
            // example, with a name and only the back uploaded, the user is asked for the front.
            if (findViewById<EditText>(R.id.et_name).text.toString().length == 0) {
                ToastUtil.showLong(this@WorkerInfoActivity, "请输入真实姓名")
            } else if (idCard_front.length > 0 && idCard_back.length > 0) {
                changeTrueName()
            } else if (idCard_front.length == 0) {
                ToastUtil.showLong(this@WorkerInfoActivity, "请选择身份证正面")
            } else if (idCard_back.length == 0) {
                ToastUtil.showLong(this@WorkerInfoActivity, "请选择身份证反面")
            }

        }
    }

    /**
     * Sends the real name and acts as the first step of submission. changeIdCard runs only after
     * this request reports success, so the name is always sent before the ID images.
     */
    private fun changeTrueName() {
        val map = HashMap<String, Any>()
        map.put("true_name", findViewById<EditText>(R.id.et_name).text.toString())
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/edituser", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerInfoActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the network thread. Only the UI work that follows
                // is moved to the main thread.
                var data = GsonUtil.getInstance()
                        .fromJson<HttpResult<UserInfoBean>>(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        // 修改成功
                        changeIdCard()
                    } else {
                        // A state of 0 sends the user to login, and the server message is still
                        // shown as a toast afterwards.
                        if (data.state == 0) {
                            MainApp.toLogin(this@WorkerInfoActivity)
                        }
                        ToastUtil.showLong(this@WorkerInfoActivity, data.message)
                    }
                }
            }
        })
    }


    /**
     * Second step of submission: posts the two server-side ID-card values stored by uploadImg.
     */
    internal fun changeIdCard() {
        val map = HashMap<String, Any>()
        map.put("identity_zheng", idCard_front)
        map.put("identity_fan", idCard_back)
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/identity", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerInfoActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var data = GsonUtil.getInstance()
                        .fromJson<HttpResult<UserInfoBean>>(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        // 修改成功
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this@WorkerInfoActivity)
                        // Because the dialog cannot be cancelled, its confirm button, which
                        // finishes the screen, is the only way to dismiss it.
                        builder.setCancelable(false)
                        builder.setTitle("提示").setMessage("提交成功，请耐心等待认证结果。").setPositiveButton("确定") { _: DialogInterface, _: Int ->
                            finish()
                        }
                                .create().show()
                    } else {
                        if (data.state == 0) {
                            MainApp.toLogin(this@WorkerInfoActivity)
                        }
                        ToastUtil.showLong(this@WorkerInfoActivity, "上传身份证失败")
                    }
                }
            }
        })
    }

    /**
     * Sends an empty form to fetch the current user. The request carries no explicit user field.
     */
    private fun getData() {
        val map = HashMap<String, Any>()
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/userinfo", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerInfoActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var data = GsonUtil.getInstance()
                        .fromJson<HttpResult<UserInfoBean>>(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        // Sets the shared state that the click handlers and selectePic check from
                        // now on.
                        isCheck = data.result.is_check
                        when (isCheck) {
                            "0" -> {
                                findViewById<TextView>(R.id.tv_state).setText("未认证")
                                // The submit button is made visible only for "0" and "3". For the
                                // other states its visibility is left as the layout sets it.
                                findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                            }
                            "1" -> {
                                findViewById<TextView>(R.id.tv_state).setText("已认证")
                            }
                            "2" -> {
                                findViewById<TextView>(R.id.tv_state).setText("审核中")
                            }
                            "3" -> {
                                findViewById<TextView>(R.id.tv_state).setText("认证失败")
                                findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                            }
                        }

                        if (data.result.true_name.length != 0) {
                            findViewById<EditText>(R.id.et_name).setText(data.result.true_name)
                        }

                        // Server images are used only when under review or verified. After a
                        // failure ("3"), both fields stay empty, so the user must upload new
                        // photos before submitting.
                        if (data.result.identity_zheng.length > 0 && (isCheck == "2" || isCheck == "1")) {
                            idCard_front = data.result.identity_zheng
                            findViewById<LinearLayout>(R.id.layout_front_background).visibility = View.GONE
                            ImageLoaderUtil.load(this@WorkerInfoActivity, data.result.identity_zheng, R.drawable.ic_idcard, findViewById(R.id.iv_idcard_front))
                        }

                        if (data.result.identity_fan.length > 0 && (isCheck == "2" || isCheck == "1")) {
                            idCard_back = data.result.identity_fan
                            findViewById<LinearLayout>(R.id.layout_back_background).visibility = View.GONE
                            ImageLoaderUtil.load(this@WorkerInfoActivity, data.result.identity_fan, R.drawable.ic_idcard, findViewById(R.id.iv_idcard_back))
                        }

                        // The avatar is loaded in every state, with a default image as the
                        // placeholder.
                        ImageLoaderUtil.loadCorners(this@WorkerInfoActivity, data.result.avatar, findViewById(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)

                        // When verified or under review, the name field cannot take focus, so it
                        // cannot be edited.
                        if (isCheck == "1" || isCheck == "2") {
                            findViewById<EditText>(R.id.et_name).isFocusable = false
                            findViewById<EditText>(R.id.et_name).isFocusableInTouchMode = false
                        }
                    } else {
                        if (data.state == 0) {
                            MainApp.toLogin(this@WorkerInfoActivity)
                        }
                        ToastUtil.showLong(this@WorkerInfoActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Single gate for every image pick, avatar included, so the avatar also cannot be changed
     * while verified or under review. An unexpected isCheck value does nothing.
     */
    internal fun selectePic(requestCode: Int) {
        when (isCheck) {
            "0" -> toSelectPic(requestCode)
            "1" -> ToastUtil.showLong(this@WorkerInfoActivity, "实名认证已成功")
            "2" -> ToastUtil.showLong(this@WorkerInfoActivity, "审核中，请耐心等待...")
            "3" -> toSelectPic(requestCode)
        }
    }

    // 选择图片
    fun toSelectPic(requestCode: Int) {
        // 进入相册 以下是例子：用不到的api可以不写
        val pic = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(
                        PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .minimumCompressSize(300)// 小于300kb的图片不压缩

        // The avatar is cropped to a square (1:1). Both ID-card sides use 16:9. Free-style crop is
        // also enabled above.
        if (requestCode == UPLOAD_AVATAR) {
            pic.withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .scaleEnabled(true)
        } else {
            pic.withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .scaleEnabled(true)
        }
        // The result arrives in onActivityResult under the same request code.
        pic.forResult(requestCode)//结果回调onActivityResult code
    }

    // 选择图片结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick does nothing. Only the first selected item is read, since maxSelectNum
        // is 1. The compressed path is used when one exists, because compression happens after
        // cropping.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)

            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();切勿直接使用
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();切勿直接使用
            // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
            var selectedImg = if (selectList[0].isCompressed()) selectList[0].compressPath else selectList[0].path

            // The local preview is shown at once, while the upload runs in the background. The
            // preview does not mean the upload has succeeded.
            if (requestCode == UPLOAD_AVATAR) {
                // Type 1 is sent for the avatar and type 2 for either ID-card side. Only the code
                // tells the two sides apart.
                uploadImg(selectedImg, 1, UPLOAD_AVATAR)
                ImageLoaderUtil.loadCorners(this, selectedImg, findViewById(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
            } else if (requestCode == UPLOAD_IDCARD_FRONT) {
                uploadImg(selectedImg, 2, UPLOAD_IDCARD_FRONT)
                findViewById<LinearLayout>(R.id.layout_front_background).visibility = View.GONE
                ImageLoaderUtil.load(this, selectedImg, findViewById(R.id.iv_idcard_front))
            } else if (requestCode == UPLOAD_IDCARD_BACK) {
                uploadImg(selectedImg, 2, UPLOAD_IDCARD_BACK)
                findViewById<LinearLayout>(R.id.layout_back_background).visibility = View.GONE
                ImageLoaderUtil.load(this, selectedImg, findViewById(R.id.iv_idcard_back))
            }

        }
    }

    // 上传图片
    private fun uploadImg(file: String, type: Int, code: Int) {
        val map = HashMap<String, Any>()
        // The upload type goes in the form map next to the file path handed to
        // HttpUtil.sendImgRequest.
        map["type"] = type
        HttpUtil.sendImgRequest("https://app.example/website/mobile/index.php/user/upload", map, file, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerInfoActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var data = GsonUtil.getInstance()
                        .fromJson<HttpResult<String?>>(response.body()?.string(), object : TypeToken<HttpResult<String?>>() {}.type)
                // The fields get a new value only when status is true. A rejected ID-card upload
                // clears that side and shows the server message. On a network error,
                // idCard_front and idCard_back keep their previous values.
                if (data.isStatus) {
                    runOnUiThread {
                        // For the avatar, the server message is shown and nothing is stored. For
                        // the ID-card sides, the result replaces the stored value used later by
                        // changeIdCard.
                        if (code == UPLOAD_AVATAR) {
                            ToastUtil.showLong(this@WorkerInfoActivity, data.message)
                        } else if (code == UPLOAD_IDCARD_FRONT) {
                            idCard_front = data.result!!
                        } else if (code == UPLOAD_IDCARD_BACK) {
                            idCard_back = data.result!!
                        }
                    }
                } else {
                    runOnUiThread {
                        if (code == UPLOAD_IDCARD_FRONT) {
                            idCard_front = ""
                        } else if (code == UPLOAD_IDCARD_BACK) {
                            idCard_back = ""
                        }
                        ToastUtil.showLong(this@WorkerInfoActivity, data.message)
                    }
                }
            }
        })
    }


}
