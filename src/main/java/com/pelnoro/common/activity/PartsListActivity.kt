/*
 * Shows a paged, pull-to-refresh list of DemandInfo records fetched by POST, with calls and detail
 * views opened from each row. A refresh or a load-more runs getData, which sets the page counter
 * and posts the request. The OkHttp callback parses the JSON on the network thread and applies the
 * result on the UI thread. The activity's list and page fields are shared by the request, the
 * adapter and the row click handlers.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.PublishAdapter
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.activity.LoginActivity

import com.google.gson.reflect.TypeToken

import java.io.IOException

import kotlinx.android.synthetic.main.activity_parts_list.*
import kotlinx.android.synthetic.main.common_empty.view.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PartsListActivity : BaseActivity() {

    lateinit var adapter: PublishAdapter
    /**
     * Replaced by a new list on every first-page response, so row clicks always read whichever
     * list was set last.
     */
    var list = ArrayList<DemandInfo>()
    /**
     * One-based page index sent to the server; refresh resets it and load-more advances it.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parts_list)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "配件信息"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        initRecyclerView()
    }


    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener { getData(true) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = PublishAdapter(list)
        recyclerView.adapter = adapter
        // Reaching the end of the list requests the next page without resetting the counter.
        adapter.setOnLoadMoreListener({ getData(false) }, recyclerView)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_phone -> {
                    // Dialing requires a logged-in user
                    if (MainApp.getPreferencesUtil().user.user_id != 0) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        // Uses the position reported by the adapter as an index into list, so both
                        // must stay in step.
                        intent.data = Uri.parse("tel:" + list[position].phone)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(this@PartsListActivity, LoginActivity::class.java))
                    }
                }

                R.id.tv -> {
                    startActivity(Intent(this@PartsListActivity, PublishDetailActivity::class.java).putExtra("order_id", list[position].order_id))
                }

            }
        }
        // Initial load runs as a refresh, so the first request is page 1.
        getData(true)
    }

    private fun getData(isRefresh: Boolean) {
        // Refresh sets page to 1; two load-mores after that send page 2, then page 3.
        if (isRefresh) page = 1 else page++
        val requestPage = page
        val params = HashMap<String, Any>()
        params["page"] = page
        params["type"] = 4
        val typeToken = object : TypeToken<HttpResultList<DemandInfo>>() {}.type
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/index/list", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    if (!isRefresh && page == requestPage) page--
                    complete()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Parsing happens off the UI thread; only view changes are posted back with
                // runOnUiThread.
                val data = try {
                    GsonUtil.getInstance().fromJson<HttpResultList<DemandInfo>>(response.body().string(), typeToken)
                } catch (e: Exception) {
                    null
                }
                if (data == null) {
                    runOnUiThread { complete() }
                    return
                }
                runOnUiThread {
                    // Spinners are stopped before the status check, so they end even when the
                    // server reports an error.
                    complete()
                    if (!isRefresh && page != requestPage) return@runOnUiThread
                    if (data.isStatus) {
                        // Only the first page replaces the data and may show the empty view; later
                        // pages append.
                        if (requestPage == 1) {
                            list = data.result as ArrayList<DemandInfo>
                            adapter.setNewData(list)
                            if (list.size < 1) {
                                val view = layoutInflater.inflate(R.layout.common_empty, null)
                                view.tv_empty.text = "暂无相关信息，下拉刷新"
                                adapter.setEmptyView(view)
                            }

                        } else {
                            adapter.addData(data.result)
                        }
                        // A page with fewer than 10 rows counts as the last one: for example, 7
                        // rows ends load-more.
                        if (data.result.size < 10) adapter.loadMoreEnd()
                    } else {
                        ToastUtil.showLong(this@PartsListActivity, data.message)
                    }
                }
            }

        })
    }

    /**
     * Ends the pull-to-refresh and ends load-more only when a load is in progress.
     */
    fun complete() {
        refreshLayout.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

}
