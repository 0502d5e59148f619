/*
 * The withdrawal screen opened from BalanceActivity's "提现". It lists the withdrawal methods
 * WithdrawalAdapter knows ("1" WeChat, "2" Alipay, "3" bank card), with WeChat chosen first, and a
 * tap on a row makes that method the chosen one. It shows the balance (user/userinfo amount), and
 * the submit button posts the amount and the chosen method (type) to user/withdrawal. An empty
 * amount or one over the balance is refused with a toast before anything is sent; on success the
 * screen closes, so BalanceActivity's onStart shows the new balance and record.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.WithdrawalAdapter
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 提现
 */
class WithdrawalActivity : BaseActivity() {

    lateinit var adapter: WithdrawalAdapter
    var list = arrayListOf("1", "2", "3")
    // The balance as user/userinfo last answered it; 0 until it comes back.
    var balance = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        initView()
        getBalance()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "提现"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = WithdrawalAdapter(list)
        recyclerView.adapter = adapter
        // setType doesn't redraw the rows, so the list is rebound after each choice.
        adapter.setOnItemClickListener { _, _, position ->
            WithdrawalAdapter.setType(adapter, list[position])
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount).text.toString().toDoubleOrNull()
            if (amount == null) {
                ToastUtil.showLong(this@WithdrawalActivity, "请输入提现金额")
            } else if (amount > balance) {
                ToastUtil.showLong(this@WithdrawalActivity, "提现金额不能大于余额")
            } else {
                submit()
            }
        }
    }

    private fun getBalance() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/userinfo", hashMapOf(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtil.showLong(this@WithdrawalActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(response.body().string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        balance = data.result.amount.toDouble()
                        findViewById<TextView>(R.id.tv_balance).text = "可提现余额：${data.result.amount}"
                    } else if (data.state == 0) {
                        MainApp.toLogin(this@WithdrawalActivity)
                        ToastUtil.showLong(this@WithdrawalActivity, data.message)
                    }
                }
            }
        })
    }

    private fun submit() {
        val map = hashMapOf<String, Any>()
        map["amount"] = findViewById<EditText>(R.id.et_amount).text.toString()
        map["type"] = adapter.type
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/withdrawal", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtil.showLong(this@WithdrawalActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body().string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        ToastUtil.showLong(this@WithdrawalActivity, "提现申请已提交")
                        finish()
                    } else {
                        // State 0 opens login; the server's message is shown either way.
                        if (data.state == 0) {
                            MainApp.toLogin(this@WithdrawalActivity)
                        }
                        ToastUtil.showLong(this@WithdrawalActivity, data.message)
                    }
                }
            }
        })
    }
}
