/*
 * Lets a user replace the phone number on their account: they request an SMS code for the new
 * number, then submit the number and code to the server. initView wires the views of the reused
 * forget-password layout. The send button checks the number with checkMobile before sendSmsCode,
 * and the submit button checks only for empty fields before submit. Both requests encrypt the
 * phone with AESCryptUtil, show a progress dialog, and parse the OkHttp reply on a background
 * thread before switching to the UI thread. The shared timer starts only after a successful SMS
 * send and locks the send button for 60 seconds.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import kotlinx.android.synthetic.main.activity_forget_password.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.regex.Pattern

class ChangePhoneActivity : BaseActivity() {
    /**
     * Assigned in initView during onCreate, which lets onDestroy cancel it; it drives the send
     * button's countdown.
     */
    lateinit var timer:CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initView()
    }

    override fun onDestroy() {
        // Stops the countdown so no further ticks reach the button after the activity is
        // destroyed.
        timer.cancel()
        super.onDestroy()
    }

    private fun initView() {
        tv_center_title.text = "修改手机号"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        btn_send.setOnClickListener {
            val phone = et_username.text.toString()
            if (checkMobile(phone)) {
                sendSmsCode()
            } else {
                ToastUtil.showLong(this, "手机格式不对")
            }
        }
        tv_next.text = "提交"
        tv_next.setOnClickListener {
            val phone = et_username.text.toString()
            val code = et_code.text.toString()
            // Only emptiness is checked here; the number's format is checked only when a code is
            // requested.
            if (phone.isEmpty()) {
                ToastUtil.showLong(this, "请输入手机号")
                return@setOnClickListener
            } else if (code.isEmpty()) {
                ToastUtil.showLong(this, "请输入验证码")
                return@setOnClickListener
            }
            submit()

        }
        // Counts 60 s in 1 s steps. onTick shows whole seconds left, so 45300 ms gives 45300 /
        // 1000 = 45 and the button reads 45s. The button stays unclickable until onFinish restores
        // its label and background.
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                btn_send.isClickable = true
                btn_send.text = "发送验证码"
                btn_send.setBackgroundResource(R.drawable.bg_button_radius_border)
            }

            override fun onTick(millisUntilFinished: Long) {
                btn_send.isClickable = false
                btn_send.text = "${millisUntilFinished / 1000}s"
                btn_send.setBackgroundResource(R.drawable.bg_button_radius_border_gray)
            }

        }
    }

    private fun submit() {
        ProgressDialogUtil.showProgressDialog(this, "提交中...")
        val params = HashMap<String,String>()
        // The phone is sent encrypted, while the code is sent as typed.
        params["phone"] = AESCryptUtil.encrypt(et_username.text.toString())!!
        params["code"] = et_code.text.toString()
        HttpUtil.sendPostRequest("https://mobile.example/website/mobile/index.php/user/editphone",params,object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@ChangePhoneActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Runs on OkHttp's worker thread. A missing body or JSON that doesn't parse lands
                // in the catch and becomes null.
                val data = try {
                    GsonUtil.getInstance().fromJson<HttpResult<String>>(
                        response.body()!!.string(),
                        object : TypeToken<HttpResult<String>>() {}.type
                    )
                } catch (e: Exception) {
                    null
                }
                if (data == null) {
                    // Reuses the failure path, so the dialog is dismissed and the network-error
                    // toast is shown on the UI thread.
                    onFailure(call, IOException("invalid response"))
                    return
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        //修改成功
                        ToastUtil.showLong(this@ChangePhoneActivity,"修改成功")
                        finish()
                    } else {
                        //失败
                        if (data.state == 0) {
                            //返回登录页
                            MainApp.toLogin(this@ChangePhoneActivity)
                        }
                        ToastUtil.showLong(this@ChangePhoneActivity,data.message)
                    }
                }
            }

        })
    }

    fun sendSmsCode() {
        ProgressDialogUtil.showProgressDialog(this,"正在发送验证码...")
        val params = HashMap<String,String>()
        params["phone"] = AESCryptUtil.encrypt(et_username.text.toString())!!
        params["type"] = "2"
        HttpUtil.sendPostRequest("https://mobile.example/website/mobile/index.php/index/sms",params,object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@ChangePhoneActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = try {
                    // Parsed into HttpNotResult, unlike submit's typed HttpResult<String>.
                    GsonUtil.getInstance().fromJson(response.body()!!.string(),HttpNotResult::class.java)
                } catch (e: Exception) {
                    null
                }
                if (data == null) {
                    onFailure(call, IOException("invalid response"))
                    return
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        //发送成功
                        timer.start()
                        ToastUtil.showLong(this@ChangePhoneActivity,"验证码发送成功")
                    } else {
                        //失败
                        ToastUtil.showLong(this@ChangePhoneActivity,data.message)
                    }
                }
            }

        })
    }

    fun checkMobile(mobile: String): Boolean {
        val reg =
            "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(16[5,6,7])|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}\$"
        val pattern = Pattern.compile(reg)
        // The ^ and $ anchors make find() match the whole input. For example, 13812345678 passes
        // as the prefix 138 plus eight digits, while a 10-digit string or one containing letters
        // fails.
        return pattern.matcher(mobile).find()
    }
}
