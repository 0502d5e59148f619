/*
 * Shows a paged, pull-to-refresh list of job postings fetched by POST request, with search and
 * filter values that arrive as EventBus events. initRecyclerView wires pull-to-refresh, load-more
 * and item clicks to getData, and onStart and each filter event reload from page 1. getData builds
 * the request from the filter fields and the shared page counter. Its callback moves to the UI
 * thread, stops the spinners through complete, then either replaces or appends the adapter's data.
 */
package com.pelnoro.recruitment.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.recruitment.activity.RecruitmentDetailActivity
import com.pelnoro.recruitment.adapter.RecruitmentAdapter
import com.pelnoro.recruitment.bean.RecruitmentInfo
import com.pelnoro.recruitment.event.RecruitScreenEvent
import com.pelnoro.recruitment.event.RecruitTitleEvent
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecruitmentFragment : Fragment(){

    private lateinit var adapter: RecruitmentAdapter
    /**
     * Backing list for the adapter; a page-1 response replaces it with the response's list, so
     * item clicks index whichever list was last handed to setNewData.
     */
    private var list = ArrayList<RecruitmentInfo>()
    /**
     * Page number most recently requested: refresh resets it to 1 and load-more increments it
     * before the request is built.
     */
    private var page = 1
    /**
     * Filter values sent with every request; each stays an empty string until an event sets it.
     */
    var province = ""
    var city = ""
    var title = ""
    var min_number = ""
    var max_number = ""
    var exper_require = ""
    var time_require = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_recyclerview_transparent,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists, which the handlers need because getData ends up touching the view.
        EventBus.getDefault().register(this)
        initRecyclerView()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initRecyclerView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                getData(true)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =LinearLayoutManager(activity)
        adapter = RecruitmentAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                getData(false)
            }
        },view!!.findViewById<RecyclerView>(R.id.recyclerView))
        // The clicked position indexes list, and the detail screen receives that posting's id
        // under the "id" extra.
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                startActivity(Intent(activity,RecruitmentDetailActivity::class.java).putExtra("id",list[i].id))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Every return to the started state, such as coming back from the detail screen, refetches
        // from page 1.
        getData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecruitTitleEvent) {
        // A new title replaces the previous one and keeps the other filters, then reloads from
        // page 1.
        title = event.title
        getData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecruitScreenEvent) {
        // A screen event overwrites all six location and requirement filters at once before
        // reloading.
        province = event.provinceName
        city = event.cityName
        exper_require = event.exper_require
        min_number = event.min_number
        max_number = event.max_number
        time_require = event.time_require
        getData(true)
    }

    /**
     * For example, with page at 3, a load-more sends page 4, while any refresh sends page 1.
     */
    private fun getData(isRefresh : Boolean){
        if (isRefresh){
            page = 1
        }else{
            page++
        }
        // Snapshot of the page this request is for; the callbacks compare it with page, which
        // later calls may have changed in the meantime.
        val requestPage = page
        val map = HashMap<String,Any>()
        map["page"] = page
        map["type"] = 1
        map["province"] = province
        map["city"] = city
        map["title"] = title
        map["min_number"] = min_number
        map["max_number"] = max_number
        map["exper_require"] = exper_require
        // The time_require value is sent under the key time_type.
        map["time_type"] = time_require
        HttpUtil.sendPostRequest("https://recruit.example/website/mobile/index.php/job/list",
            map,object : Callback{
                override fun onFailure(call: Call?, e: IOException?) {
                    // A failed request stops the spinners, and a failed load-more steps page back
                    // so the same page is asked for again.
                    activity?.runOnUiThread {
                        if (!isRefresh && page == requestPage) page--
                        complete()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is parsed on the HTTP callback thread, before switching to the UI
                    // thread.
                    val result : HttpResultList<RecruitmentInfo> = GsonUtil.getInstance().fromJson<HttpResultList<RecruitmentInfo>>(
                        response.body().string(),object : TypeToken<HttpResultList<RecruitmentInfo>>(){}.type)
                    activity?.runOnUiThread {
                        // Spinners are stopped before the early return below, so they end even
                        // when the response is discarded.
                        complete()
                        // Example: a load-more asks for page 2, then a refresh sets page back to
                        // 1. The page-2 response arrives with requestPage 2 not equal to page 1
                        // and is dropped.
                        if (!isRefresh && requestPage != page) return@runOnUiThread
                        if (result.isStatus){
                            // Page 1 replaces all adapter data; an empty result also installs an
                            // empty view whose text invites a pull to refresh.
                            if (requestPage == 1){
                                list = result.result as ArrayList<RecruitmentInfo>
                                adapter.setNewData(list)
                                if (list.size<1){
                                    val v = layoutInflater.inflate(R.layout.common_empty,null)
                                    val textView = v.findViewById<TextView>(R.id.tv_empty)
                                    textView.text = "暂无相关信息，下拉刷新"
                                    adapter.emptyView = v
                                }
                            }else{
                                // Later pages are appended after the rows already shown.
                                adapter.addData(result.result)
                            }
                            // Fewer than a full page means there is nothing more to load
                            if (result.result.size < 10){
                                adapter.loadMoreEnd()
                            }
                        }else{
                            // On a failed status, state 0 sends the user to login, and the server
                            // message is shown as a toast in every case.
                            if (result.state == 0){
                                MainApp.toLogin(activity)
                            }
                            ToastUtil.showLong(activity,result.message)
                        }
                    }
                }
            })
    }

    /**
     * With view? the refresh call does nothing once the fragment's view is gone, and load-more is
     * only completed when one is actually running.
     */
    fun complete(){
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.isLoading){
            adapter.loadMoreComplete()
        }
    }
}
