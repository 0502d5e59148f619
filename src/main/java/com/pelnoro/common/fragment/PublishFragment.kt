/*
 * Shows a paged list of demand records fetched by POST for a type, province and city, with
 * pull-to-refresh and load-more. onViewCreated registers with EventBus and builds the list, which
 * starts the first getData(true). Later refreshes, load-more requests and CityChangeEvent messages
 * all go through getData, which resets or advances the shared page counter before posting.
 * Responses are parsed on the network callback thread and applied to the adapter on the UI thread,
 * where complete() stops any running spinner. Tapping an item's call button first reports the call
 * to the server and dials only when that report succeeds.
 */
package com.pelnoro.common.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.PublishDetailActivity
import com.pelnoro.common.adapter.PublishAdapter
import com.pelnoro.common.bean.CityChangeEvent
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.bean.UserInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发布信息列表Fragment
 */
class PublishFragment : Fragment() {

    /**
     * Set once the view exists; setUserVisibleHint checks it together with visibility.
     */
    private var isViewPrepare = false //标志位，标志已经初始化完成

    /**
     * Sent as the "type" field of every list request.
     */
    var state = ""//参数

    var province = ""
    var city = ""
    private lateinit var adapter: PublishAdapter
    /**
     * Rows that the click handlers index by adapter position; a first-page response replaces this
     * reference with the parsed result.
     */
    private var list :ArrayList<DemandInfo> = ArrayList()
    /**
     * One-based page number. getData resets it to 1 on refresh and increments it otherwise, and
     * the response handler uses page == 1 to choose between replacing and appending.
     */
    private var page = 1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view on a living fragment from failing; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        isViewPrepare = true

        initRecyclerView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewPrepare) {
        }
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CityChangeEvent){
        // A city change replaces both filters and reloads from page 1, so rows from the previous
        // city are replaced rather than appended.
        province = event.province
        city = event.city
        getData(true)
    }

    private fun initRecyclerView() {
        // The refresh listener, layout manager, adapter and load-more listener are all set before
        // the final getData(true), so the lateinit adapter exists when the first response arrives.
        view!!.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
                OnRefreshListener {
            override   fun onRefresh(refreshLayout: RefreshLayout) {
                getData(true)
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(activity)
        adapter = PublishAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The adapter calls this when scrolling nears the end; getData(false) moves page forward
        // by one.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override   fun onLoadMoreRequested() {
                getData(false)
            }
        }, view!!.findViewById<RecyclerView>(R.id.recyclerView))

        adapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            override   fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
            ) {
                when(view.id){
                    R.id.tv_call ->{
                        // A user_id of 0 counts as not logged in, so the login screen opens
                        // instead of the call report.
                        var userInfo:UserInfo = MainApp.getPreferencesUtil().getUser()
                        if (userInfo.user_id != 0){
                            //上报电话
                            uploadCallPhone(position)

                        }else{
                            startActivity(Intent(activity,LoginActivity::class.java))
                        }
                    }

                    R.id.tv_detail -> {
                        // Passes the tapped record's order_id to the detail screen.
                        startActivity(Intent(activity,
                                PublishDetailActivity::class.java
                        ).putExtra("order_id",list[position].order_id))
                    }
                }
            }

        })

        getData(true)
    }

    /**
     * 拨打电话
     */
    private fun uploadCallPhone(position: Int) {
        // The dialog stays up until one of the callbacks dismisses it on the UI thread.
        ProgressDialogUtil.showProgressDialog(activity,"加载中...")
        val map = HashMap<String, Any>()
        // Sends the tapped record's uid under the key user_id, along with its order_id.
        map["user_id"] = list[position].uid
        map["order_id"] = list[position].order_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/parts/add_phonenum",map,object : Callback{
            override  fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the OkHttp callback thread; only the parsed
                // object is used inside the UI runnable.
                var data:HttpNotResult  = GsonUtil.getInstance().fromJson(response.body()!!.string(), object : TypeToken<HttpNotResult>(){}.type)
                activity?.runOnUiThread(object : Runnable {
                    override   fun run() {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus){
                            // Even after a successful report, an order_status of "3" shows an
                            // expired-information toast; any other status opens the dialer with
                            // the record's phone number filled in, and ACTION_DIAL needs no call
                            // permission.
                            if (list[position].order_status == "3"){
                                ToastUtil.showLong(activity,"信息已过期，无法联系该用户。")
                            }else{
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list[position].phone)))
                            }

                        }else {
                            ToastUtil.showLong(activity,data.message)
                        }
                    }

                })
            }

            override   fun onFailure(call: Call, e: IOException) {
                // activity?. skips the UI work when the fragment is no longer attached.
                activity?.runOnUiThread(object : Runnable {
                    override   fun run() {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(activity,"网络错误")
                    }

                })
            }
        })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {

        /**
         * Sets the three filter fields that getData sends with every request.
         */
        fun newInstance(status : String, province: String, city: String): PublishFragment {
            val pf = PublishFragment()
            pf.province = province
            pf.city = city
            pf.state = status
            return pf
        }
    }

    /**
     * Example: after the first load, three load-more calls send pages 2, 3 and 4, and a refresh
     * then sends page 1 again.
     */
    private fun getData(isRefresh: Boolean){

        if (isRefresh){
            page = 1
        }else{
            page++
        }

        var map: java.util.HashMap<String, Any> = java.util.HashMap()
        map["page"] = page
        map["type"] = state
        map["province"] = province
        map["city"] = city

        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/index/list", map, object : Callback {
            override  fun onResponse(call: Call, response: Response) {


                var demandInfo:HttpResultList<DemandInfo> = GsonUtil.getInstance().fromJson(response.body()!!.string(), object : TypeToken<HttpResultList<DemandInfo>>(){}.type)
                activity?.runOnUiThread(object : Runnable {
                    override   fun run() {
                        // Runs before the status check, so spinners stop even when the server
                        // reports an error.
                        complete()

                        if (demandInfo.isStatus){

                            if (page == 1){
                                // The first page replaces the adapter data. An empty result shows
                                // an empty view that asks the user to pull down to refresh.
                                list = demandInfo.result as ArrayList<DemandInfo>
                                adapter.setNewData(list)
                                if (list.size <1){
                                    val view = layoutInflater.inflate(R.layout.common_empty,null)
                                        view.findViewById<TextView>(R.id.tv_empty).text = "暂无相关信息，下拉刷新"
                                    adapter.setEmptyView(view)

                                }
                            }else{
                                adapter.addData(demandInfo.result)
                            }

                            // Fewer than 10 rows marks the last page. For example, 7 rows stop
                            // further load-more, while exactly 10 keep it enabled, so the next
                            // request may come back empty.
                            if (demandInfo.result.size <10){
                                adapter.loadMoreEnd()
                            }

                        }else {
                            ToastUtil.showLong(activity,demandInfo.message)
                        }
                    }

                })


            }

            // On a network failure only the spinners are stopped, and no message is shown.
            override   fun onFailure(call: Call?, e: IOException?) {
                activity?.runOnUiThread(object : Runnable {
                    override   fun run() {
                        complete()
                    }

                })
            }
        })
    }


    /**
     * Called from both response paths; view?. lets it run after the view is gone. loadMoreComplete
     * is called only while the adapter is loading, so a finished refresh leaves the load-more
     * state alone.
     */
    fun complete(){
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()

        }
    }


}
