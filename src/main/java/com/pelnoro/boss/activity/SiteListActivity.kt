/*
 * Shows building sites from a remote list request in a RecyclerView, and lets the user close a
 * site or pass one on to another screen. initView sets up the title bar, buttons and adapter, then
 * calls getData to fill the list. deleteSite sends a close request and, on success, calls getData
 * again to refresh. Both requests show a progress dialog, then switch to the UI thread to dismiss
 * it before touching views. A failed status with state 0 also sends the user to login. The screen
 * that publish and a tap on a row open is the class given in the launching intent's "activity"
 * extra.
 */
package com.pelnoro.boss.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.google.gson.Gson
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.adapter.SiteListAdapter
import com.pelnoro.boss.bean.BuildListInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

import java.io.IOException

import kotlinx.android.synthetic.main.activity_site_list.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SiteListActivity : BaseActivity() {
    /**
     * getData replaces this whole field on each successful load, and item clicks index into it, so
     * positions always refer to the most recently loaded data.
     */
    var list: ArrayList<BuildListInfo.ListBean> = ArrayList()


    lateinit var adapter: SiteListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_list)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "工地列表"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        // The caller passes the activity class to open in the "activity" extra
        btn_publish.setOnClickListener { startActivity(Intent(this@SiteListActivity, intent.getSerializableExtra("activity") as Class<*>));finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)

        // The adapter starts with the empty list and shows rows only after getData succeeds.
        adapter = SiteListAdapter(list)

        recyclerView.adapter = adapter

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_content -> {
                    // Hands the tapped ListBean to the target screen as the "data" extra, then
                    // closes this list.
                    startActivity(Intent(this, intent.getSerializableExtra("activity") as Class<*>).putExtra("data", (list[position])));finish()
                }
                R.id.tv_delete -> {
                    // The list is not changed here; the row disappears only when deleteSite
                    // succeeds and getData reloads the list.
                    deleteSite(list[position].build_id)
                }
            }
        }

        getData()
    }

    private fun deleteSite(build_id: String) {
        ProgressDialogUtil.showProgressDialog(this)
        var map = HashMap<String, String>()
        map.put("id", build_id)
        HttpUtil.sendGetRequest("https://site.example/website/mobile/index.php/build/close", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    Toast.makeText(this@SiteListActivity, "加载数据失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                // The body is parsed on the OkHttp callback thread, before posting to the UI
                // thread, because an OkHttp response body can be read only once.
                var info = Gson().fromJson<BuildListInfo>(response.body().string(), BuildListInfo::class.java)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (info.isStatus) {
                        getData()
                    } else {
                        // When state is 0, the code opens login and also shows msg.
                        if (info.state == 0) {
                            MainApp.toLogin(this@SiteListActivity)
                        }
                        ToastUtil.showLong(this@SiteListActivity, info.msg)
                    }
                }
            }
        })
    }

    fun getData() {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendGetRequest("https://site.example/website/mobile/index.php/build/list", HashMap<String, String>(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    Toast.makeText(this@SiteListActivity, "加载数据失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var siteListInfo = Gson().fromJson<BuildListInfo>(response.body().string(), BuildListInfo::class.java)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (siteListInfo.isStatus) {
                        // The cast needs the parsed list to be an ArrayList. Assigning it to the
                        // field keeps click lookups in step with the data just handed to the
                        // adapter.
                        list = siteListInfo.list as ArrayList<BuildListInfo.ListBean>
                        adapter.setNewData(list)
                    } else {
                        if (siteListInfo.state == 0) {
                            MainApp.toLogin(this@SiteListActivity)
                        }
                        ToastUtil.showLong(this@SiteListActivity, siteListInfo.msg)
                    }
                }
            }
        })
    }
}
