/*
 * Shows a worker's orders in five tabs, each a WorkerOrderFragment for one order status, and keeps
 * a count badge on each tab. Counts are fetched from the server shortly after every start, and
 * again whenever an OrderStateNumChangeEvent of type 2 arrives. An OrderStateEvent switches the
 * visible tab. The activity is registered with EventBus from onCreate until onDestroy, so events
 * reach it only in that span.
 */
package com.pelnoro.worker.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.OrderStateNumChangeEvent
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.OrderNumInfo
import com.pelnoro.worker.bean.OrderStateEvent
import com.pelnoro.worker.fragment.WorkerOrderFragment

import java.io.IOException

import kotlinx.android.synthetic.main.activity_order_list_woker.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkerOrderActivity : BaseActivity() {

    /**
     * The title order matches tab indices 0 to 4, and the number of titles sets how many fragments
     * are built.
     */
    var tabTitle = arrayOf("已接单","加价确认","维修中","待确认","已完成")
    var fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list_woker)
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        val centerTitle = findViewById<TextView>(R.id.tv_center_title)
        centerTitle.text = "订单列表"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        initTablayout()

    }

    private fun initTablayout() {
        // The starting tab comes from the "state" extra, or 0 when the extra is absent.
        val index = intent.getIntExtra("state",0)
        for (i in  0 until tabTitle.size){
            // Tab i holds status i+2, so tab 0 is status 2 and tab 4 is status 6. The badge code
            // below relies on the same offset.
            fragments.add(WorkerOrderFragment.newInstance((i+2).toString()))
        }
        viewPager.setAdapter(TabPagerAdapter(supportFragmentManager,fragments,tabTitle))
        tabLayout.setViewPager(viewPager)
        tabLayout.currentTab  = intent.getIntExtra("state",0)
        // With five pages, a limit of 5 keeps every fragment alive while swiping.
        viewPager.setOffscreenPageLimit(5)
        // The ViewPager is moved only for a nonzero index, because it already starts on page 0.
        if (index!=0){
            tabLayout.currentTab = index
            viewPager.currentItem = index
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OrderStateEvent) {
        tabLayout.currentTab = event.index
        viewPager.currentItem = event.index
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OrderStateNumChangeEvent) {
        // Events of any other type leave the badges unchanged.
        if (event.type==2){
            getOrderNum()
        }
    }


    override fun onStart() {
        super.onStart()
        // The request runs on a new thread after a 500 ms pause, and each onStart starts another
        // one.
        Thread(Runnable {
            Thread.sleep(500)
            getOrderNum()
        }).start()
    }


    private fun getOrderNum(){
        val baseParams = HashMap<String, Any>()
        baseParams["type"] = 2
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/ordernum", baseParams, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerOrderActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val jsonData = response.body()?.string()
                val token = object : TypeToken<HttpResultList<OrderNumInfo>>() {}.type
                var result = GsonUtil.getInstance().fromJson<HttpResultList<OrderNumInfo>>(jsonData, token)
                // Badge and toast changes are posted with runOnUiThread so that they run on the
                // main thread.
                runOnUiThread {
                    if (result.isStatus) {
                        for (i in 0 until result.result.size) {
                            // The first two list entries are skipped. Each later entry finds its
                            // tab by order_status minus 2, so status 4 updates tab 2.
                            if (i>=2){
                                val count = result.result[i].count
                                // A count of "0" hides the badge. Any other text goes to parseInt,
                                // which throws if the text is not a number.
                                if (count.equals("0")){
                                    tabLayout.hideMsg(result.result[i].order_status-2)
                                }else{
                                    tabLayout.showMsg(result.result[i].order_status-2, Integer.parseInt(count))
                                }
                            }
                        }
                    } else {
                        // Only state 0 sends the user to login and shows the server message. Other
                        // failure states change nothing.
                        if (result.state == 0) {
                            MainApp.toLogin(this@WorkerOrderActivity)
                            ToastUtil.showLong(this@WorkerOrderActivity, result.message)
                        }
                    }
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
