/*
 * Lets the user change their password: the submit button checks the three password fields, then
 * posts the old and new passwords, each encrypted with AESCryptUtil, through HttpUtil. The JSON
 * reply is parsed into HttpNotResult, and the screen reacts on the UI thread. It either closes on
 * success, or shows the server's message and sends the user to login when the state is 0.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ChangePasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initView()
    }

    /**
     * Wires the title, the back button (which only finishes) and the submit button, which
     * validates before any request is made.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "修改密码"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val oldPassword = findViewById<EditText>(R.id.et_old_password).text.toString()
            val newPassword = findViewById<EditText>(R.id.et_new_password).text.toString()
            val newPassword2 = findViewById<EditText>(R.id.et_new_password2).text.toString()
            // Checks run in order and stop at the first failure with a toast. A blank confirmation
            // is still caught, because by then newPassword is non-empty and so differs from it.
            if (oldPassword.isEmpty()) {
                ToastUtil.showLong(this@ChangePasswordActivity, "请输入原密码")
            } else if (newPassword.isEmpty()) {
                ToastUtil.showLong(this@ChangePasswordActivity, "请输入新密码")
            } else if (newPassword != newPassword2) {
                ToastUtil.showLong(this@ChangePasswordActivity, "两次输入密码不一致！")
            } else {
                submit()
            }
        }
    }


    private fun submit() {
        val params  = HashMap<String, String>()
        // Reads the fields again rather than taking them from the click handler, so the values
        // sent are the ones on screen at submit time.
        val oldPassword = findViewById<EditText>(R.id.et_old_password).text.toString()
        params["old_password"]= AESCryptUtil.encrypt(oldPassword)
        val newPassword = findViewById<EditText>(R.id.et_new_password).text.toString()
        params["new_password"]= AESCryptUtil.encrypt(newPassword)

        HttpUtil.sendPostRequest(
            "https://api.example/website/mobile/index.php/user/pwd",
            params,
            object : Callback {
                // OkHttp callbacks run off the main thread, so the toast is posted with
                // runOnUiThread.
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        Toast.makeText(this@ChangePasswordActivity, "网络错误", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onResponse(call: Call, response: Response
                ) {
                    // Parsing happens on the callback thread; the `!!` throws there if the
                    // response has no body.
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(
                            response.body()!!.string(),
                            object : TypeToken<HttpNotResult>() {}.type
                        )
                    runOnUiThread {
                        if (data.isStatus) {
                            ToastUtil.showLong(this@ChangePasswordActivity, "修改成功")
                            finish()
                        } else {
                            // State 0 opens login, and the server message is still shown
                            // afterwards.
                            if (data.state == 0) {
                                MainApp.toLogin(this@ChangePasswordActivity)
                            }
                            ToastUtil.showLong(this@ChangePasswordActivity, data.message)
                        }
                    }
                }
            })

    }

}
