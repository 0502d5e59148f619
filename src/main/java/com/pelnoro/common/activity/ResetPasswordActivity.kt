/*
 * Lets the user choose a new password and submits it to the server. The click handler checks that
 * the two password fields are filled and match, then submit posts the username, the new password
 * and a reset code. The username and forget_code must arrive as extras on the launching intent.
 * The server reply is parsed on OkHttp's callback thread, and only the outcome is handed to the UI
 * thread, where success returns RESULT_OK and closes the screen.
 */
package com.pelnoro.common.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import kotlinx.android.synthetic.main.activity_reset_password.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

class ResetPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "忘记密码"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }

        // Only the first field is checked for emptiness; a filled first field with an empty second
        // one fails the equality check and gets the mismatch message.
        tv_submit.setOnClickListener {
            val et1 = et_new_password.text.toString()
            val et2 = et_new_password2.text.toString()
            if (et1.isEmpty()) {
                ToastUtil.showLong(this@ResetPasswordActivity, "请输入新密码")
            } else {
                if (et1 != et2) {
                    ToastUtil.showLong(this@ResetPasswordActivity, "两次输入密码不一致")
                } else {
                    submit()
                }
            }
        }
    }

    private fun submit() {
        val url = "https://app.example/website/mobile/index.php/index/repassword"
        val params: MutableMap<String, String> = HashMap()
        var tmp: String
        // username and new password are sent AES-encrypted
        tmp = AESCryptUtil.encrypt(intent.getStringExtra("username"))
        params["username"] = tmp
        // The password is read again from the field at send time rather than passed in from the
        // click handler.
        tmp = AESCryptUtil.encrypt(et_new_password.text.toString())
        params["password"] = tmp
        // Unlike the two values above, forget_code is sent as received.
        tmp = intent.getStringExtra("forget_code")
        params["forget_code"] = tmp

        HttpUtil.sendPostRequest(url, params, object :Callback{
            // OkHttp runs callbacks off the main thread, so the toast must be posted through
            // runOnUiThread.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread{
                    Toast.makeText(this@ResetPasswordActivity, "网络错误",
                        Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp_type = object : TypeToken<HttpResult<String>>() {
                }.type
                // The body is read and parsed on the callback thread; only the result handling
                // moves to the UI thread.
                val result = GsonUtil.getInstance().fromJson<HttpResult<String>>(response.body().string(), resp_type)
                runOnUiThread {
                    run {
                        if (result.isStatus) {
                            ToastUtil.showLong(this@ResetPasswordActivity, "修改成功")
                            // The activity's own incoming intent, with its extras, is handed back
                            // to the caller.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            ToastUtil.showLong(this@ResetPasswordActivity, result.message)
                        }
                    }
                }
            }

        })
    }
}
