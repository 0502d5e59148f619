/*
 * Shows a paged, filterable list of job-wanted entries fetched by POST, with pull-to-refresh and
 * load-more. The two EventBus subscribers set the filter fields and reload from page 1, and
 * onStart reloads the same way. getData builds the request from the filters and the page counter.
 * Its callback moves to the UI thread, where it either replaces the adapter's data (page 1) or
 * appends to it, and stops the spinners through complete(). EventBus registration follows the view
 * lifecycle: it starts in onViewCreated and ends in onDestroyView.
 */
package com.pelnoro.recruitment.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.recruitment.activity.JobWantedDeatilActivity
import com.pelnoro.recruitment.adapter.JobWantedAdapter
import com.pelnoro.recruitment.bean.JobWantedInfo
import com.pelnoro.recruitment.event.RecruitScreenEvent
import com.pelnoro.recruitment.event.RecruitTitleEvent

import android.content.Intent

import java.io.IOException

import kotlinx.android.synthetic.main.common_recyclerview_transparent.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JobWantedFragment : Fragment() {
    /**
     * Item clicks read list[position], so this field is reassigned whenever a first-page response
     * replaces the adapter's data.
     */
    private var list = arrayListOf<JobWantedInfo>()
    private lateinit var adapter: JobWantedAdapter
    /**
     * One-based page counter. The request callbacks compare it with the page they captured to
     * detect a newer request.
     */
    private var page = 1
    /**
     * Filter values, sent on every request. An unset filter is sent as its initial empty string.
     */
    var province = ""
    var city = ""
    var title = ""
    var min_number = ""
    var max_number = ""
    var exper_require = ""
    var time_require = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_recyclerview_transparent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribers call getData, which touches refreshLayout and the adapter, so registration
        // happens only once the view exists.
        EventBus.getDefault().register(this)
        initRecyclerView()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener {
            getData(true)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = JobWantedAdapter(list)
        recyclerView.adapter = adapter
        // Load-more asks for the next page. The adapter triggers it when the list is scrolled to
        // the end.
        adapter.setOnLoadMoreListener({
            getData(false)
        }, recyclerView)
        //点击事件
        adapter.setOnItemClickListener { adapter, view, position ->
            this.startActivity(
                Intent(activity, JobWantedDeatilActivity::class.java).putExtra(
                    "id",
                    list[position].id
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts, so any appended pages are discarded and page 1 is
        // fetched again.
        getData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecruitTitleEvent) {
        title = event.title
        getData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecruitScreenEvent) {
        province = event.provinceName
        city = event.cityName
        exper_require = event.exper_require
        min_number = event.min_number
        max_number = event.max_number
        time_require = event.time_require
        getData(true)
    }

    /**
     * A refresh resets page to 1. Load-more moves page forward before the request is sent, and a
     * failed load-more moves it back, so the next attempt asks for the same page again.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1;
        } else {
            page += 1;
        }
        // Captures the page this request asked for. Later calls may change page before the
        // response arrives.
        val currentPage = page
        val params = hashMapOf<String, Any>()
        params["page"] = page
        params["type"] = 2
        params["province"] = province
        params["city"] = city
        params["title"] = title
        params["min_number"] = min_number
        params["max_number"] = max_number
        params["exper_require"] = exper_require
        // The time filter is sent under the key time_type.
        params["time_type"] = time_require
        HttpUtil.sendPostRequest("https://jobs.example/website/mobile/index.php/job/list", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.runOnUiThread {
                    // For example, a load-more moves page from 2 to 3 and then fails. If page is
                    // still 3, it goes back to 2. If a refresh set it to 1 in the meantime, it is
                    // left alone.
                    if (!isRefresh && page == currentPage) {
                        page -= 1
                    }
                    complete()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is parsed on the OkHttp callback thread, and only UI work goes through
                // runOnUiThread. If the fragment has no activity, the parsed result is dropped.
                val data: HttpResultList<JobWantedInfo> = GsonUtil.getInstance().fromJson(
                    response.body().string(),
                    object : TypeToken<HttpResultList<JobWantedInfo>>() {}.type
                )
                activity?.runOnUiThread {
                    // Called before the staleness check, so spinners also stop for responses that
                    // are dropped.
                    complete()
                    // A load-more response overtaken by a refresh is dropped.
                    if (!isRefresh && currentPage != page) return@runOnUiThread
                    if (data.isStatus) {
                        // Covers refresh responses. The new list replaces the old data, and an
                        // empty result gets the empty view.
                        if (currentPage == 1) {
                            list = data.result as ArrayList<JobWantedInfo>
                            adapter.setNewData(list)
                            if (list.size < 1) {
                                var emptyView = layoutInflater.inflate(
                                    R.layout.common_empty,
                                    null
                                )
                                var view = emptyView.findViewById<TextView>(R.id.tv_empty)
                                view.text = "暂无相关信息，下拉刷新"
                                adapter.setEmptyView(emptyView)
                            }
                        } else {
                            adapter.addData(data.result)
                        }
                        // A page with fewer than 10 items is treated as the last one. For example,
                        // 7 results call loadMoreEnd, and no further load-more fires.
                        if (data.result.size < 10) {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        // State 0 also sends the user to login, and the server message is shown in
                        // every failure case.
                        if (data.state == 0) {
                            MainApp.toLogin(activity)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Ends the refresh indicator, and ends load-more only while it is running. The ?. lets this
     * run when the view lookup yields null.
     */
    fun complete() {
        refreshLayout?.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }
}
