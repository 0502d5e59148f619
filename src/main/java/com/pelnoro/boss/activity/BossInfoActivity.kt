/*
 * Shows and edits the signed-in user's profile: on start it fetches the profile into the name,
 * company, phone and avatar views, and a submit button posts edited name and company back. Every
 * server call goes through HttpUtil with an OkHttp callback that parses JSON with Gson and then
 * hops to the UI thread. A shared flag records whether either text field was edited, and it gates
 * submission. Tapping the avatar asks for storage permission, opens a single-image picker, uploads
 * the chosen file in onActivityResult and then refetches the profile so the new avatar appears.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.ChangePhoneActivity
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
import kotlinx.android.synthetic.main.activity_boss_info.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

class BossInfoActivity : BaseActivity() {
    /**
     * Set by either field's TextWatcher, and read by the submit button. getData saves and restores
     * it around its own setText calls, so only user typing counts as an edit.
     */
    var isNameChanged = false
    /**
     * Request code for the picker. onActivityResult compares against it to decide that a result is
     * an avatar upload.
     */
    var UPLOAD_AVATAR = 1
    var idCard_front = ""
    var idCard_back = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss_info)

        initView()
    }
    private fun initView() {
        tv_center_title.text="个人信息"
        iv_back.setImageResource(R.drawable.ic_back_white)
        // A "type" extra of exactly "1" hides the company section. Any other value, or a missing
        // extra, leaves it shown.
        if(intent.getStringExtra("type")=="1"){
            layout_company.visibility=View.GONE
        }

        // afterTextChanged also fires for programmatic setText, not only for typing, which is why
        // getData has to restore the flag.
        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                isNameChanged = true
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        et_company.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                isNameChanged = true
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        initClick()
        getData()
    }


    private fun initClick() {
        iv_back.setOnClickListener { finish() }
        tv_change_phone.setOnClickListener {
            startActivity(Intent(this@BossInfoActivity, ChangePhoneActivity::class.java))
        }
        iv_avatar.setOnClickListener {
            // requestEach emits one Permission per requested permission, so with a single
            // permission accept runs once per tap.
            RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission?) {
                        if (permission!!.granted) {
                            selectePic(UPLOAD_AVATAR)
                        } else {
                            ToastUtil.showLong(this@BossInfoActivity, "拒绝权限")
                        }

                    }
                })

        }
        // Checks run in order: an unchanged form shows a toast and stops, then an empty name, then
        // an empty company. Only when all pass does the request go out.
        btn_submit.setOnClickListener {
            var name: String = et_name.text.toString()
            var company: String = et_company.text.toString()
            if (isNameChanged) {
                if (name.length == 0) {
                    ToastUtil.showLong(this@BossInfoActivity, "请输入真实姓名")
                } else if (company.length == 0) {
                    ToastUtil.showLong(this@BossInfoActivity, "请输入企业名称")
                } else {
                    changeTrueName()
                }
            } else {
                ToastUtil.showLong(this@BossInfoActivity, "认证资料未修改")
            }
        }

    }

    /**
     * Posts the current name and company text. On success, only true_name is written to the
     * locally saved user before the screen closes.
     */
    private fun changeTrueName() {
        var url = "https://api.example/website/mobile/index.php/user/edituser"

        var params: HashMap<String, String> = hashMapOf()
        params["true_name"] = et_name.text.toString()
        params["company_name"] = et_company.text.toString()

        HttpUtil.sendPostRequest(url, params, object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@BossInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var gson = GsonUtil.getInstance()
                // A null body makes Gson return null, and malformed JSON throws here and becomes
                // null. Either way the elvis reroutes to onFailure, so the user sees the same
                // network-error toast as for a failed connection.
                var data: HttpResult<UserInfoBean> = try {
                    gson.fromJson<HttpResult<UserInfoBean>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResult<UserInfoBean>>() {}.type
                    )
                } catch (e: Exception) {
                    null
                } ?: return onFailure(call, IOException("invalid response"))

                // OkHttp calls onResponse on a background thread, so view access and toasts are
                // posted to the UI thread.
                runOnUiThread {
                    if (data.isStatus) {
                        // The name is read from the field when the response arrives, not from the
                        // values that were sent.
                        var user = MainApp.getPreferencesUtil().user
                        user.true_name = et_name.text.toString()
                        MainApp.getPreferencesUtil().saveUser(user)
                        ToastUtil.showLong(this@BossInfoActivity, "提交成功")
                        finish()
                    } else {
                        // State 0 sends the user to login and returns early, skipping the message
                        // toast.
                        if (data.state == 0) {
                            MainApp.toLogin(this@BossInfoActivity)
                            return@runOnUiThread
                        }
                        ToastUtil.showLong(this@BossInfoActivity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Posts with no parameters and fills the views from the result. It runs on start and again
     * after each successful avatar upload.
     */
    internal fun getData() {
        val url = "https://api.example/website/mobile/index.php/user/userinfo"
        val params = HashMap<String, String>()
        HttpUtil.sendPostRequest(url, params, object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@BossInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var gson = GsonUtil.getInstance()
                var data: HttpResult<UserInfoBean> = try {
                    gson.fromJson<HttpResult<UserInfoBean>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResult<UserInfoBean>>() {}.getType()
                    )
                } catch (e: Exception) {
                    null
                } ?: return onFailure(call, IOException("invalid response"))
                runOnUiThread {
                    if (data.isStatus) {
                        // Example: the user has not typed, so the flag is false; setText below
                        // sets it true through the watcher; it is then restored to false. If the
                        // user had typed before a refresh, true is kept.
                        val userChanged = isNameChanged
                        // Empty server values leave whatever the field already holds, so a refresh
                        // never blanks out local input.
                        if (data.result!!.true_name.length != 0) {
                            et_name.setText(data.result!!.true_name)
                        }
                        if (data.result!!.company_name.length > 0) {
                            et_company.setText(data.result!!.company_name)
                        }
                        isNameChanged = userChanged
                        if (data.result!!.user_name.length > 0) {
                            tv_phone.text = data.result!!.user_name
                        }
                        // Passes the avatar URL together with the default avatar drawable resource
                        // and -1 to the corner-loading helper.
                        ImageLoaderUtil.loadCorners(
                            this@BossInfoActivity,
                            data.result!!.avatar,
                            iv_avatar,
                            -1,
                            R.drawable.ic_default_avatar
                        )
                    } else {
                        // Unlike changeTrueName, this branch does not return after opening login,
                        // so the message toast is also shown.
                        if (data.state == 0) {
                            MainApp.toLogin(this@BossInfoActivity)
                        }
                        ToastUtil.showLong(this@BossInfoActivity, data.message)
                    }
                }
            }
        })
    }


    //selecte photo
    internal fun selectePic(code: Int) {
        // Configures a one-image gallery with a camera button, square freely draggable cropping
        // and compression. The result returns to onActivityResult under the given request code.
        PictureSelector.create(this@BossInfoActivity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(1)// 最大图片选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
            .previewImage(true)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .enableCrop(true)// 是否裁剪
            .compress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .isDragFrame(true)
            .rotateEnabled(false)
            .minimumCompressSize(300)// 小于300kb的图片不压缩
            .scaleEnabled(true)
            .withAspectRatio(1, 1)
            .forResult(code)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored. Only the first selected item is used, which fits
        // the single-selection setup.
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)

            val media = selectList[0]
            var path: String
            // The compressed copy is preferred. Because of the minimum compress size, images below
            // 300 KB may not be compressed and keep their original path.
            if (media.isCompressed) {
                path = media.compressPath
            } else {
                path = media.path
            }
            // Only the avatar request code leads to an upload. Results with any other code are
            // read but dropped.
            if (requestCode == UPLOAD_AVATAR) {
                uploadImg(path, 1, UPLOAD_AVATAR)
            }
        }
    }

    private fun uploadImg(file: String, type: Int, code: Int) {
        // type 1: 用户头像

        var params = HashMap<String, Any>()
        // The server tells the upload kind by this numeric type, and 1 is the user avatar.
        params["type"] = type
        var path = "https://api.example/website/mobile/index.php/user/upload"
        HttpUtil.sendImgRequest(path, params, file, object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@BossInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {

                var gson = GsonUtil.getInstance()
                // Parsed without a result payload, since only status and message are used. Parse
                // failures take the same onFailure path as the other requests.
                var data: HttpNotResult = try {
                    gson.fromJson<HttpNotResult>(
                        response.body()?.string(),
                        object : TypeToken<HttpNotResult>() {}.getType()
                    )
                } catch (e: Exception) {
                    null
                } ?: return onFailure(call, IOException("invalid response"))
                // The server message is logged on the network thread before the UI update.
                Log.d("上传头像", data.message)
                runOnUiThread {
                    if (data.isStatus) {

                        // Refetches the profile rather than updating the view locally, so the
                        // avatar shown is the one the server now holds. getData's flag handling
                        // keeps any unsaved name edits marked as changed.
                        getData()

                    } else {
                        ToastUtil.showLong(this@BossInfoActivity, data.message)
                    }
                }
            }
        })
    }
}
