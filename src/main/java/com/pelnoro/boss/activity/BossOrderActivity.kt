/*
 * Shows the boss's order list as seven tabs, one BossOrderFragment per order state, and keeps a
 * count badge on each tab up to date. onCreate registers with EventBus and builds the tabs, and
 * the intent's "state" extra picks the starting tab. A StateChangeEvent switches tabs. An
 * OrderStateNumChangeEvent with type 1, and every onStart, call getOrderNum. That method posts to
 * the server and applies the returned counts to the badges on the UI thread.
 */
package com.pelnoro.boss.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Toast

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.OrderStateNumChangeEvent
import com.pelnoro.boss.bean.StateChangeEvent
import com.pelnoro.boss.fragment.BossOrderFragment
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.OrderNumInfo

import java.io.IOException

import kotlinx.android.synthetic.main.activity_order_list_boss.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BossOrderActivity : BaseActivity() {
    var fragments = ArrayList<Fragment>()
    var tabTitle = arrayOf("待支付","待接单", "已接单", "加价确认", "维修中", "待确认", "已完成")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list_boss)
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initView() {
        tv_center_title.text = "订单列表"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        initTablayout()
    }

    private fun initTablayout() {
        for (i in 0 until tabTitle.size) {
            // Each fragment gets its tab index as a string argument, so fragment i matches
            // tabTitle[i].
            fragments.add(BossOrderFragment.newInstance(i.toString()))
        }
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments, tabTitle)
        tabLayout.setViewPager(viewPager)
        val state = intent.getIntExtra("state", 0)
        tabLayout.currentTab = state
        // A limit of 7 covers all seven pages, so no fragment is destroyed while swiping between
        // tabs.
        viewPager.offscreenPageLimit=7
        // Page 0 is already the pager's default, so only a nonzero state has to move the pager as
        // well as the tab.
        if (state != 0) {
            tabLayout.setCurrentTab(state)
            viewPager.currentItem = state
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: StateChangeEvent) {
        // event.state is used directly as a tab and page index, so it must be in the range 0 to 6.
        tabLayout.currentTab = event.state
        viewPager.currentItem = event.state
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OrderStateNumChangeEvent) {
        if (event.type==1){
            getOrderNum()
        }
    }

    override fun onStart() {
        super.onStart()
        // getOrderNum runs on a new background thread after a 500 ms pause, so onStart is not
        // blocked.
        Thread(Runnable {
            Thread.sleep(500)
            getOrderNum()
        }).start()
    }

    private fun getOrderNum() {
        val param = HashMap<String, Any?>()
        param.put("type", 1)
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/order/ordernum", param, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@BossOrderActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var gson = GsonUtil.getInstance()
                // The body is parsed on the OkHttp callback thread; only the view updates are
                // moved to the UI thread.
                val data = gson.fromJson<HttpResultList<OrderNumInfo>>(response.body()?.string(), object : TypeToken<HttpResultList<OrderNumInfo>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        // order_status is the tab index; a zero count hides that tab's badge
                        for (i in 0 until data.result.size) {
                            val count = data.result[i].count
                            // The count arrives as a string: "0" hides the badge, and any other
                            // value must parse with toInt.
                            if (count == "0") {
                                tabLayout.hideMsg(data.result[i].order_status)
                            } else {
                                tabLayout.showMsg(data.result[i].order_status, count.toInt())
                            }
                        }
                    }else{
                        // When a failed reply has state 0, the user is sent to login and the
                        // server message is shown; other failure states are ignored.
                        if (data.state==0){
                            MainApp.toLogin(this@BossOrderActivity)
                            ToastUtil.showLong(this@BossOrderActivity,data.message)
                        }
                    }
                }
            }
        })
    }
}
