/*
 * Shows the user's balance and a paged list of records fetched by POST, with two tabs that switch
 * the record type. onCreate builds the tab bar, click handlers and list, and onStart then fetches
 * the balance and the first page, so the lateinit adapter and emptyView are set before any request
 * returns. Network callbacks arrive off the main thread and go back through runOnUiThread before
 * touching views. Pull-to-refresh and tab changes restart at page 1, scrolling to the end asks for
 * the next page, and complete stops whichever spinner is running.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.ProfitAdapter
import com.pelnoro.common.bean.ProfitInfo
import com.pelnoro.common.bean.TabIconBean
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class BalanceActivity : BaseActivity() {
    lateinit var adapter: ProfitAdapter
    lateinit var emptyView: View
    /**
     * Filled from tabTitle in order, so tab position 0 is the first title and position 1 the
     * second, matching the mapping in onTabSelect.
     */
    val mTabEntities = ArrayList<CustomTabEntity>()
    var tabTitle = arrayOf("收支明细", "提现明细")
    /**
     * The adapter is built around this list, and a first-page response replaces it with the
     * server's list and hands that to the adapter.
     */
    var list = arrayListOf<ProfitInfo>()
    /**
     * Page number sent with each request; getProfitList sets it before the request goes out.
     */
    var page = 1
    // 1: income and expense records, 2: withdrawal records
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "我的余额"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        for (i in 0 until tabTitle.size) {
            mTabEntities.add(TabIconBean(tabTitle[i]))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        initClick()
        initRecyclerView()
    }

    /**
     * Runs on every return to the screen, for example after the withdrawal screen closes, so the
     * balance and the first page are fetched again each time.
     */
    override fun onStart() {
        super.onStart()
        getBalance()
        getProfitList(true)
    }

    private fun initRecyclerView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getProfitList(true)
        }
        // Built once and reused; getProfitList only changes its text to suit the current type.
        emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ProfitAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Called when the list is scrolled to its end, asking for the next page.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getProfitList(false)
        }, findViewById<RecyclerView>(R.id.recyclerView))
    }

    private fun getBalance() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/userinfo", hashMapOf(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtil.showLong(this@BalanceActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(response.body().string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        findViewById<TextView>(R.id.tv_balance).text = data.result.amount
                    } else {
                        // A state of 0 sends the user to login and shows the server message; any
                        // other failed status changes nothing on screen.
                        if (data.state == 0) {
                            MainApp.toLogin(this@BalanceActivity)
                            ToastUtil.showLong(this@BalanceActivity, data.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * isRefresh true restarts at page 1, false moves one page on; type and page go to the server
     * as the request parameters.
     */
    private fun getProfitList(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val map = hashMapOf<String, Any>()
        map["type"] = type
        map["page"] = page
        val reqPage = page
        val reqType = type
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/profit", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    if (!isRefresh && page == reqPage && type == reqType) page--
                    complete()
                    Toast.makeText(this@BalanceActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<ProfitInfo>>(response.body().string(), object : TypeToken<HttpResultList<ProfitInfo>>() {}.type)
                runOnUiThread {
                    if (page != reqPage || type != reqType) return@runOnUiThread
                    if (data.isStatus) {
                        // Page 1 replaces all rows, so a refresh or tab switch never mixes old
                        // rows with new ones.
                        if (page == 1) {
                            list = data.result as ArrayList<ProfitInfo>
                            adapter.setNewData(list)
                            // The empty view is set only when the first page comes back with no
                            // rows.
                            if (list.size < 1) {
                                if (type == 1) {
                                    emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无收支记录"
                                } else if (type == 2) {
                                    emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无提现记录"
                                }
                                adapter.setEmptyView(emptyView)
                            }
                        } else {
                            // Later pages are appended after the rows already shown.
                            adapter.addData(data.result)
                        }
                        // Fewer than 10 rows marks the last page. For example, with 25 records the
                        // pages hold 10, 10 and 5 rows, and load-more stops after page 3.
                        if (data.result.size < 10) {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        if (!isRefresh) page--
                        if (data.state == 0) {
                            MainApp.toLogin(this@BalanceActivity)
                            ToastUtil.showLong(this@BalanceActivity, data.message)
                        }
                    }
                    // Runs for both success and failure status, so the refresh spinner and
                    // load-more state are always cleared.
                    complete()
                }
            }
        })
    }

    /**
     * Stops the pull-to-refresh animation, and ends the load-more state only while the adapter is
     * loading.
     */
    fun complete(){
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_withdrawal).setOnClickListener { startActivity(Intent(this, WithdrawalActivity::class.java)) }
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Position 0 selects type 1 and position 1 selects type 2, then the list reloads from
            // page 1 for that type.
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> type = 1
                    1 -> type = 2
                }
                getProfitList(true)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }
}
