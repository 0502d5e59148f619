/*
 * Runs a two-step password recovery screen. The send button checks the phone number and posts an
 * SMS code request. The next button posts the number and the entered code, and on success opens
 * ResetPasswordActivity with the value the server returned. The countdown timer is built in
 * initView and started only after an SMS request succeeds. OkHttp callbacks run off the main
 * thread, so every UI update goes back through runOnUiThread. Request code 1 links the reset
 * screen's RESULT_OK back to closing this screen.
 */
package com.pelnoro.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

import java.io.IOException
import java.util.HashMap
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 忘记密码
 */
class ForgetPasswordActivity : BaseActivity() {

    /**
     * 发送短信倒计时
     */
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // initView must run before any send can finish, because it assigns the lateinit timer that
        // the SMS callback starts.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "忘记密码"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            // Only a number that passes checkMobile triggers the request; any other input shows a
            // toast and sends nothing.
            if (checkMobile(findViewById<EditText>(R.id.et_username).text.toString())) {
                sendSmsCode()
            } else {
                ToastUtil.showLong(this@ForgetPasswordActivity, "手机格式不对")
            }
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            val username = findViewById<EditText>(R.id.et_username).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()

            // The code is checked here only for being empty; whether it is correct is decided by
            // the server's reply in submit.
            if (username.isEmpty()) {
                ToastUtil.showLong(this@ForgetPasswordActivity, "请输入手机号")
            } else if (code.isEmpty()) {
                ToastUtil.showLong(this@ForgetPasswordActivity, "请输入验证码")
            } else {
                submit()
            }
        }

        /**
         * 设置倒计时
         */
        timer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            // The timer ticks every second for 60 s, and integer division turns, for example,
            // 45300 ms left into "45s". Clicks are disabled on every tick, so the button stays
            // locked for the whole countdown.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<Button>(R.id.btn_send).isClickable = false
                findViewById<Button>(R.id.btn_send).text = (millisUntilFinished / 1000).toString() + "s"
                findViewById<Button>(R.id.btn_send).setBackgroundResource(R.drawable.bg_button_radius_border_gray)
            }

            override fun onFinish() {
                // Re-enables the button and restores its label and border once the 60 s are up.
                findViewById<Button>(R.id.btn_send).isClickable = true
                findViewById<Button>(R.id.btn_send).text = "发送验证码"
                findViewById<Button>(R.id.btn_send).setBackgroundResource(R.drawable.bg_button_radius_border)
            }
        }
    }

    /**
     * 提交
     */
    private fun submit() {
        val map = HashMap<String, String>()
        // The username is sent through AESCryptUtil.encrypt while the code is sent as entered;
        // these keys must match what the endpoint reads.
        map["username"] = AESCryptUtil.encrypt(findViewById<EditText>(R.id.et_username).text.toString())
        map["code"] = findViewById<EditText>(R.id.et_code).text.toString()

        HttpUtil.sendPostRequest(
                "https://api.example/website/mobile/index.php/index/forget_password",
                map,
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Shows the network error toast on the UI thread, since the callback runs
                        // on OkHttp's thread.
                        this@ForgetPasswordActivity.runOnUiThread {
                            Toast.makeText(
                                    this@ForgetPasswordActivity,
                                    "网络错误",
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is parsed as HttpResult<String>; on success its result string
                        // is forwarded to the reset screen as forget_code.
                        val result = try {
                            GsonUtil.getInstance().fromJson<HttpResult<String>>(
                                    response.body().string(),
                                    object : TypeToken<HttpResult<String>>() {}.type
                            )
                        } catch (e: Exception) {
                            null
                        }
                        if (result == null) {
                            onFailure(call, IOException("invalid response"))
                            return
                        }

                        this@ForgetPasswordActivity.runOnUiThread {
                            if (result.isStatus) {
                                // The number is passed on exactly as typed, not encrypted, and
                                // request code 1 must match the check in onActivityResult.
                                startActivityForResult(
                                        Intent(this@ForgetPasswordActivity, ResetPasswordActivity::class.java)
                                                .putExtra("username", findViewById<EditText>(R.id.et_username).text.toString())
                                                .putExtra("forget_code", result.getResult()), 1
                                )
                            } else {
                                ToastUtil.showLong(this@ForgetPasswordActivity, result.getMessage())
                            }
                        }
                    }
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the reset screen closes this one; cancelling leaves the
        // user here to try again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * 发送短信验证码
     */
    fun sendSmsCode() {
        // The progress dialog shown here is dismissed in both the failure and the response
        // callback, always on the UI thread.
        ProgressDialogUtil.showProgressDialog(this@ForgetPasswordActivity, "正在发送验证码...")

        val map = HashMap<String, String>()
        map["phone"] = AESCryptUtil.encrypt(findViewById<EditText>(R.id.et_username).text.toString())
        map["type"] = "3"

        HttpUtil.sendPostRequest(
                "https://api.example/website/mobile/index.php/index/sms",
                map,
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        this@ForgetPasswordActivity.runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            Toast.makeText(
                                    this@ForgetPasswordActivity,
                                    "网络错误",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is parsed as HttpNotResult because only the status flag and
                        // message are read.
                        val result = try {
                            GsonUtil.getInstance().fromJson(
                                    response.body().string(),
                                    HttpNotResult::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        if (result == null) {
                            onFailure(call, IOException("invalid response"))
                            return
                        }

                        this@ForgetPasswordActivity.runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            if (result!!.isStatus) {
                                // The countdown starts only after the server confirms the send, so
                                // a failed send leaves the button usable at once.
                                timer.start()
                                ToastUtil.showLong(this@ForgetPasswordActivity, "验证码发送成功")
                            } else {
                                ToastUtil.showLong(this@ForgetPasswordActivity, result.getMessage())
                            }
                        }
                    }
                }
        )
    }

    /**
     * 检验手机格式
     */
    fun checkMobile(mobile: String): Boolean {
        // The number must be one of the listed three-digit prefixes followed by exactly eight
        // digits. For example, "13812345678" matches 13[0-9] and then eight digits, so it returns
        // true; "1381234567" has only seven digits after the prefix and fails.
        val regExp = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(16[5,6,7])|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$"
        val m = Pattern.compile(regExp).matcher(mobile)
        // The pattern is anchored with ^ and $, so find() succeeds only when the whole string
        // matches.
        return m.find()
    }
}
