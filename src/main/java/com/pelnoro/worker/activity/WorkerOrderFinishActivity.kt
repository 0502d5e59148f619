/*
 * Finishes an accepted order. OrderInfoDialog opens it with the extras bundle {flag: Int,
 * order_id: Int} once its order is in status 2. The code names no finish endpoint of its own, so
 * the confirm button posts what the app's finish step posts (UploadFaultActivity's "维修完成" path):
 * worker/recomplete with order_id, type 2 and the worker's description as problem. On success the
 * server's message is shown and the screen closes; state 0 sends the user to login.
 */
package com.pelnoro.worker.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 完成订单
 */
class WorkerOrderFinishActivity : BaseActivity() {

    var order_id = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_order_finish)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "完成订单"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        order_id = intent.getIntExtra("order_id", 0)
        findViewById<TextView>(R.id.tv_order_id).text = "订单编号：$order_id"

        findViewById<TextView>(R.id.btn_submit).setOnClickListener { finishOrder() }
    }

    private fun finishOrder() {
        ProgressDialogUtil.showProgressDialog(this)
        val params = HashMap<String, Any>()
        params["order_id"] = order_id
        params["type"] = 2
        params["problem"] = findViewById<EditText>(R.id.et_info).text.toString()
        params["image"] = ""
        params["video"] = ""
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/recomplete", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@WorkerOrderFinishActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpNotResult? = try {
                    GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data == null) {
                        ToastUtil.showLong(this@WorkerOrderFinishActivity, "网络错误")
                        return@runOnUiThread
                    }
                    if (data.isStatus) {
                        finish()
                    } else if (data.state == 0) {
                        MainApp.toLogin(this@WorkerOrderFinishActivity)
                    }
                    ToastUtil.showLong(this@WorkerOrderFinishActivity, data.message)
                }
            }
        })
    }
}
