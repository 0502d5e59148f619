/*
 * Shows a searchable list of users an order can be assigned to, and sends the chosen assignment to
 * the server. initView wires the title, back button, search box, refresh layout and RecyclerView,
 * then loads the list once. After that, every edit of the search box stores the text in str and
 * reloads. getData posts str as key_word and replaces both the list field and the adapter data, so
 * the row index from a button click picks the same user. sendOrder posts the order id from the
 * launching intent with that user's id; on success it opens the payment screen and closes this
 * one.
 */
package com.pelnoro.boss.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.adapter.AssignListAdapter
import com.pelnoro.boss.bean.Assigninfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import com.google.gson.Gson

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AssignListActivity : BaseActivity() {
    /**
     * Assigned in initView before the first getData, so the network callbacks can always use it.
     */
    lateinit var adapter: AssignListAdapter
    var list = ArrayList<Assigninfo.ListBean>()
    /**
     * Holds the current search text, which is empty until the user types and is sent as key_word
     * on every getData call.
     */
    var str: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_list)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "指派订单"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<EditText>(R.id.et_find).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // afterTextChanged fires on each edit, so typing "abc" sends three requests, with
                // key words "a", "ab" and "abc".
                str = p0.toString()
                getData()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // Ends the pull-to-refresh indicator at once, without reloading the list.
            override fun onRefresh(it: RefreshLayout) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this);
        adapter = AssignListAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            // i is the position inside the adapter's data, which getData keeps equal to list.
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                if (view.id == R.id.btn_assign) {
                    sendOrder(list.get(i).user_id)
                }
            }
        }
        getData()
    }

    private fun getData() {
        // OkHttp calls back on a background thread, so each UI step below goes through
        // runOnUiThread.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/boss/assignuser", hashMapOf("key_word" to str), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@AssignListActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                val data = Gson().fromJson<Assigninfo>(response!!.body().string(), Assigninfo::class.java)
                runOnUiThread {
                    if (data.isStatus) {
                        // Reassigning list keeps the field pointing at the data the adapter shows,
                        // since the click handler reads users from it by position.
                        list = data.list as ArrayList<Assigninfo.ListBean>
                        adapter.setNewData(list)
                    } else {
                        // A state of 0 sends the user to login, and the server message is still
                        // shown afterwards.
                        if (data.state == 0) {
                            MainApp.toLogin(this@AssignListActivity)
                        }
                        ToastUtil.showLong(this@AssignListActivity, data.msg)
                    }
                }
            }
        })
    }

    private fun sendOrder(accept_id: String) {
        val map = HashMap<String, String>()
        // The launching intent must carry order_id as a String extra, which is sent unchanged.
        val order_id = intent.getStringExtra("order_id")
        map.put("order_id", order_id)
        map.put("accept_id", accept_id)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/boss/send", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@AssignListActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response!!.body().string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        ToastUtil.showLong(this@AssignListActivity, "派单成功")
                        // Stores pay type 0 before the payment screen opens.
                        MainApp.getPreferencesUtil().savePayType(0)
                        // The extras are parsed for the payment screen, so they must be numeric
                        // text: "15" becomes 15 and "99.5" becomes 99.5.
                        startActivity(Intent(this@AssignListActivity, BossPublishPayActivity::class.java).putExtra("order_id", intent.getStringExtra("order_id").toInt()).putExtra("order_money", intent.getStringExtra("order_money").toDouble()))
                        // RESULT_OK with the original intent tells the caller the order was
                        // assigned, and finish removes this list from the back stack.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        if (data.state == 0) {
                            MainApp.toLogin(this@AssignListActivity)
                        }
                        ToastUtil.showLong(this@AssignListActivity, data.message)
                    }
                }
            }
        })
    }

}
