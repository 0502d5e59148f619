/*
 * The login screen, opened with no extras whenever no user is logged in. The login button posts
 * the AES-encrypted phone number and password to index/login and reads the raw answer as
 * RegActivity reads reg.html's: status, msg and user_info. On success the user is kept in MainApp
 * and the preferences, the push alias is set to the user id and the screen closes, so the screen
 * below re-reads the user in onStart. The links open registration (with the user type RegActivity
 * reads: 1 boss, 2 worker, 3 other) and password recovery.
 */
package com.pelnoro.home.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.google.gson.Gson
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.ForgetPasswordActivity
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfo

import java.io.IOException
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

/**
 * 登录
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "登录"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.btn_login).setOnClickListener { login() }

        //忘记密码
        findViewById<TextView>(R.id.tv_forget).setOnClickListener {
            startActivity(Intent(this, ForgetPasswordActivity::class.java))
        }

        //注册：1老板 ,2工人,3其他
        findViewById<TextView>(R.id.tv_reg_boss).setOnClickListener { toReg(1) }
        findViewById<TextView>(R.id.tv_reg_worker).setOnClickListener { toReg(2) }
        findViewById<TextView>(R.id.tv_reg_other).setOnClickListener { toReg(3) }
    }

    private fun toReg(userType: Int) {
        startActivity(Intent(this, RegActivity::class.java).putExtra("userType", userType))
    }

    private fun login() {
        val username = findViewById<EditText>(R.id.et_username).text.toString()
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.showLong(this, "请输入完整信息")
            return
        }
        findViewById<TextView>(R.id.btn_login).isEnabled = false
        ProgressDialogUtil.showProgressDialog(this)

        val params = HashMap<String, String>()
        params["username"] = AESCryptUtil.encrypt(username)
        params["password"] = AESCryptUtil.encrypt(password)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/login", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    findViewById<TextView>(R.id.btn_login).isEnabled = true
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@LoginActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Read like RegActivity reads reg.html's answer: a body that doesn't parse counts
                // as a failure with no message.
                var msg = ""
                var userInfoJson = ""
                var status = false
                try {
                    val json = JSONObject(response.body()?.string() ?: "")
                    msg = json.optString("msg")
                    status = json.optBoolean("status")
                    userInfoJson = json.optString("user_info")
                } catch (e: Exception) {
                    status = false
                }
                val userInfo: UserInfo? = if (!status) null else try {
                    Gson().fromJson(userInfoJson, UserInfo::class.java)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    findViewById<TextView>(R.id.btn_login).isEnabled = true
                    ProgressDialogUtil.dismiss()
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showLong(this@LoginActivity, msg)
                    }
                    if (userInfo != null) {
                        loginSuccess(userInfo)
                    }
                }
            }
        })
    }

    private fun loginSuccess(userInfo: UserInfo) {
        MainApp.setUser(userInfo)
        MainApp.getPreferencesUtil().saveUser(userInfo)
        JPushInterface.setAlias(this, "" + userInfo.user_id,
                TagAliasCallback { i, s, _ -> Log.d("TAG", "gotResult: i=$i,s=$s") })
        finish()
    }
}
