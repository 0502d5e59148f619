/*
 * Shows the user's own recruitment posts in a pull-to-refresh, paged list and lets them edit,
 * delete, take down or republish each one. All list loading goes through getData, which posts a
 * page number and either replaces the adapter's data (page one) or appends to it. Refresh
 * gestures, load-more requests, onStart and the end of view setup all call it. Delete and status
 * changes post their own requests and reload from page one on success. Each network callback
 * parses the reply on the HTTP thread, then switches to the UI thread through activity, so nothing
 * runs once the fragment is detached.
 */
package com.pelnoro.common.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.MyRecruitAdapter
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.recruitment.activity.EditRecruitActivity
import com.pelnoro.recruitment.activity.RecruitmentDetailActivity
import com.pelnoro.recruitment.bean.RecruitmentInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MyRecruitFragment : Fragment() {

    /**
     * Handed to the adapter, so positions from click callbacks index into it; it is reassigned
     * when page one arrives and given to the adapter again.
     */
    var list: ArrayList<RecruitmentInfo> = ArrayList()
    private lateinit var adapter: MyRecruitAdapter
    /**
     * One-based number of the last page requested; raised before a load-more request is sent and
     * lowered again if that request fails.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    /**
     * Looks up views through view!!, so it can only run after onCreateView has returned;
     * onViewCreated calls it.
     */
    private fun initRecyclerView() {
        // Pulling down reloads from page one.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getData(true)
                }

            })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        adapter = MyRecruitAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Scrolling to the end fetches the next page; the RecyclerView is passed so the adapter
        // can watch its scrolling.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(false)
            }

        }, view!!.findViewById(R.id.recyclerView))
        // Each position is read against list at click time, so ids match the rows currently shown.
        adapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.btn_edit -> {
                        startActivity(
                            Intent(activity, EditRecruitActivity::class.java).putExtra(
                                "id",
                                list[position].id
                            )
                        )
                    }
                    R.id.btn_delete -> {
                        // The id is captured now, so the dialog acts on this post even if list is
                        // replaced before the user confirms.
                        val id = list[position].id
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("确认要删除该招聘信息吗？")
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    deletePublish(id)
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show()
                    }
                    R.id.btn_offShelf -> {
                        val id = list[position].id
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("下架后，其他用户将看不到这条招聘信息，确定要下架吗？")
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // Sends 1 to take the post down; the republish button below
                                    // sends 0.
                                    editPublish(id, 1)
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show()
                    }
                    R.id.btn_online -> {
                        editPublish(list[position].id, 0)
                    }
                    R.id.layout_item -> {
                        startActivity(
                            Intent(activity, RecruitmentDetailActivity::class.java).putExtra(
                                "id",
                                list[position].id
                            )
                        )
                    }
                }
        }
        // First load once the list and adapter are wired up.
        getData(true)
    }

    /**
     * 修改上下架状态
     */
    fun editPublish(id: String, type: Int) {
        // Both callbacks dismiss this progress dialog, whether the request succeeds or fails.
        ProgressDialogUtil.showProgressDialog(activity)
        val params = HashMap<String, Any>()
        params["id"] = id
        // type is sent unchanged as is_offline.
        params["is_offline"] = type
        HttpUtil.sendPostRequest("https://jinan.jobboard.example/website/mobile/index.php/job/offline",
            params, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // Also stops any refresh or load-more spinner left running.
                        complete()
                        ToastUtil.showLong(activity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read and parsed on the HTTP thread; only the UI updates are
                    // posted to the main thread.
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(
                            response.body()!!.string(),
                            object : TypeToken<HttpNotResult>() {}.type
                        )
                    activity?.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // On success, reload from page one so the row shows its new state. The
                        // server message is shown in either case.
                        if (data.isStatus) {
                            getData(true)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            })
    }

    /**
     * 删除发布信息
     */
    fun deletePublish(id: String) {
        ProgressDialogUtil.showProgressDialog(activity)
        val params = HashMap<String, Any>()
        params["id"] = id
        // Deletion is requested by sending the id with is_delete set to 1.
        params["is_delete"] = 1
        HttpUtil.sendPostRequest("https://jinan.jobboard.example/website/mobile/index.php/job/delete",
            params, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        complete()
                        ToastUtil.showLong(activity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(
                            response.body()!!.string(),
                            object : TypeToken<HttpNotResult>() {}.type
                        )
                    activity?.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            getData(true)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            })
    }

    /**
     * Reloads page one each time the fragment starts, so changes made in the edit screen appear on
     * return.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }

    /**
     * Refresh resets to page one. Load-more advances the page counter before sending, and the
     * response handler checks the counter to decide whether the reply still applies.
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val params = HashMap<String, Any>()
        // Snapshot of the page this request is for, compared with page when the reply comes back.
        val requestPage = page
        params["page"] = requestPage
        params["type"] = 1
        HttpUtil.sendPostRequest("https://jinan.jobboard.example/website/mobile/index.php/job/my_job",
            params, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread {
                        // Rolls back a failed load-more so the next attempt asks for the same
                        // page. For example, page goes 2 to 3, the request fails, and page returns
                        // to 2. The rollback is skipped if a refresh has already changed page.
                        if (!isRefresh && page == requestPage) {
                            page--
                        }
                        complete()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpResultList<RecruitmentInfo>>(
                            response.body()!!.string(),
                            object : TypeToken<HttpResultList<RecruitmentInfo?>?>() {}.type
                        )
                    activity?.runOnUiThread {
                        complete()
                        if (data.isStatus) {
                            // Page one replaces the whole list instead of appending to it.
                            if (requestPage == 1) {
                                list = data.result as ArrayList<RecruitmentInfo>
                                adapter.setNewData(list)
                                // With no posts at all, an empty-state layout is shown in place of
                                // the rows.
                                if (list.size < 1) {
                                    adapter.emptyView =
                                        layoutInflater.inflate(R.layout.common_empty, null)
                                }
                            } else if (page == requestPage) {
                                adapter.addData(data.result)
                            }
                            // A page with fewer than 10 rows is taken as the last one. For
                            // example, 7 rows ends load-more, so scrolling no longer requests page
                            // 4.
                            if (data.result.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // A failed reply with state 0 sends the user to login; the server
                            // message is shown as well.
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
     * Closes whichever spinner is open; called from every list and action callback.
     */
    fun complete() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // The load-more footer is completed only when a load-more is actually running, so a plain
        // refresh leaves it alone.
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

}
