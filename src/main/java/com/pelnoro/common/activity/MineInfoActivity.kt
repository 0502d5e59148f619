/*
 * Shows the signed-in user's profile and lets the user change the nickname and the avatar. On
 * creation, initView wires the click handlers and calls getData, which fills the name, nickname,
 * phone and avatar views from the server. Tapping the avatar asks for storage permission, then
 * opens selectePic; the picked image comes back through onActivityResult under request code 1 and
 * is sent by uploadImg. Each network callback parses the JSON body with Gson and switches to
 * runOnUiThread before touching views. A failed reply with state 0 sends the user to login.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.recruitment.activity.PublishJobWantedActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import kotlinx.android.synthetic.main.activity_mine_info2.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class MineInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_info2)
        initView()
    }

    private fun initView() {
        // The title is set in code rather than in the layout, so the shared title bar views can be
        // reused.
        tv_center_title.text = "个人信息"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        iv_avatar.setOnClickListener {
            val rxPermissions = RxPermissions(this@MineInfoActivity)
            // Only one permission is requested, so the subscriber runs once, and the picker opens
            // only when that permission is granted.
            rxPermissions.requestEach(
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ).subscribe { permission -> //gain权限
                if (permission.granted) {
                    selectePic()
                } else {
                    ToastUtil.showLong(this@MineInfoActivity, "拒绝权限")
                }
            }
        }
        tv_change_phone.setOnClickListener {
            startActivity(Intent(this, ChangePhoneActivity::class.java))
        }

        // Only an empty string is rejected here, so a nickname made only of spaces still reaches
        // changeNickName.
        tv_change_nickname.setOnClickListener {
            val nickName = et_nickname.text.toString()
            if (nickName.isEmpty()) {
                ToastUtil.showLong(this, "请输入昵称")
            } else {
                //去修改昵称
                changeNickName()
            }
        }
        getData()
    }

    /**
     * The nickname is read from the field again when sending, so an edit made after the empty
     * check is what gets submitted.
     */
    private fun changeNickName() {
        ProgressDialogUtil.showProgressDialog(this, "提交中...")
        val params = HashMap<String, String>()
        params["nick_name"] = et_nickname.text.toString()
        HttpUtil.sendPostRequest(
            "https://app.example/website/mobile/index.php/user/editnick", params,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        Toast.makeText(this@MineInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val gson = GsonUtil.getInstance()
                    // The body is read as a string once and parsed on the callback thread; only
                    // the view and dialog work is moved to the UI thread.
                    val data = gson.fromJson<HttpNotResult>(
                        response.body()?.string(),
                        object : TypeToken<HttpNotResult?>() {}.type
                    )
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@MineInfoActivity, data.message)
                        // On success the screen always closes; if it was opened with the extra
                        // type equal to "jobWanted", PublishJobWantedActivity is started first. On
                        // failure the screen stays open, showing the server message.
                        if (data.isStatus) {
                            val type = intent.getStringExtra("type")
                            if (type == "jobWanted") {
                                startActivity(Intent(this@MineInfoActivity,PublishJobWantedActivity::class.java))
                            }
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * The request sends an empty parameter map, so the server must work out the user from the
     * session alone.
     */
    private fun getData() {
        HttpUtil.sendPostRequest(
            "https://app.example/website/mobile/index.php/user/userinfo", HashMap<String, Any>(),
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        Toast.makeText(this@MineInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val gson = GsonUtil.getInstance()
                    val data = gson.fromJson<HttpResult<UserInfoBean>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResult<UserInfoBean?>?>() {}.type
                    )
                    runOnUiThread {
                        if (data.isStatus) {
                            // An empty true_name shows the placeholder text instead of a blank
                            // label.
                            if ((data.result as UserInfoBean).true_name.isEmpty()) {
                                tv_name.text = "暂未设置真实姓名"
                            } else {
                                tv_name.text = (data.result as UserInfoBean).true_name
                            }
                            // The nickname is written only when it is non-empty, so an empty
                            // server value leaves the field unchanged.
                            if ((data.result as UserInfoBean).nick_name.isNotEmpty()) {
                                et_nickname.setText((data.result as UserInfoBean).nick_name)
                            }

                            tv_phone.text = (data.result as UserInfoBean).user_name
                            // The avatar URL is loaded into iv_avatar with ic_default_avatar
                            // passed as the fallback drawable.
                            ImageLoaderUtil.loadCorners(
                                this@MineInfoActivity,
                                (data.result as UserInfoBean).avatar,
                                iv_avatar,
                                -1,
                                R.drawable.ic_default_avatar
                            )
                        } else {
                            // Only state 0 produces visible feedback, which is a redirect to login
                            // plus the message; any other failed state shows nothing.
                            if (data.state == 0) {
                                MainApp.toLogin(this@MineInfoActivity)
                                ToastUtil.showLong(this@MineInfoActivity, data.message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Configures a single-image gallery that also offers the camera. The image is cropped to a 1:1
     * ratio and compressed unless it is under 300 KB. The result returns with request code 1,
     * which onActivityResult matches.
     */
    fun selectePic() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageSpanCount(4) //每行个数
            .selectionMode(1) //单选
            .previewImage(true)
            .isCamera(true) //是否拍照输入
            .enableCrop(true)
            .compress(true)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false) //是否转圆形
            .isDragFrame(true)
            .rotateEnabled(false)
            .minimumCompressSize(300) //图片小于多少kb不压缩
            .scaleEnabled(true)
            .withAspectRatio(1, 1)
            .forResult(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val image = PictureSelector.obtainMultipleResult(data)
            var imgPath = ""
            // Only the first result is used, because selection is limited to one image. The
            // compressed file is preferred when compression ran.
            imgPath = if (image[0].isCompressed) image[0].compressPath else image[0].path
            // Only request code 1 triggers an upload; results for any other code are ignored.
            when (requestCode) {
                1 -> {
                    uploadImg(imgPath, 1)
                }
            }
        }
    }


    /**
     * The type value goes to the server as a form field with the file; the avatar flow always
     * passes 1.
     */
    private fun uploadImg(file: String, type: Int) {
        val params = HashMap<String, Any>()
        params["type"] = type
        HttpUtil.sendImgRequest(
            "https://app.example/website/mobile/index.php/user/upload", params, file,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        Toast.makeText(this@MineInfoActivity, "网络错误", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val gson = GsonUtil.getInstance()
                    val data = gson.fromJson<HttpResult<String>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResult<String>?>() {}.type
                    )
                    // The message is logged on the callback thread before any switch to the UI
                    // thread.
                    Log.d("上传头像", data.message)
                    // A successful upload only shows the server message in a toast.
                    if (data.isStatus) {
                        runOnUiThread {
                            Toast.makeText(this@MineInfoActivity, data.message, Toast.LENGTH_LONG)
                                .show()
                        }
                    } else {
                        runOnUiThread {
                            // Unlike getData, every failed upload shows its message, and state 0
                            // also opens the login screen first.
                            if (data.state == 0)
                                MainApp.toLogin(this@MineInfoActivity)
                            ToastUtil.showLong(this@MineInfoActivity, data.message)
                        }
                    }
                }
            })
    }
}
