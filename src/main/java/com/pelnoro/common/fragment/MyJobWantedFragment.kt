/*
 * Shows the signed-in user's job-wanted entries in a pull-to-refresh list that loads more as it
 * scrolls, and lets each row open its detail, open the editor, go offline or online, or be
 * deleted. getData posts a page request and fills the adapter on the UI thread. editPublish and
 * deletePublish post one change and reload page 1 when it succeeds. The fields adapter, list and
 * page are shared by all callbacks. complete() stops whichever spinner is running, and it reads
 * adapter, so it must not run before initRecyclerView has assigned it.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.MyJobWantedAdapter
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.recruitment.activity.EditJobWantedActivity
import com.pelnoro.recruitment.activity.JobWantedDeatilActivity
import com.pelnoro.recruitment.bean.JobWantedInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class MyJobWantedFragment : Fragment() {

    /**
     * Assigned in initRecyclerView; complete and the getData response both read it, so any network
     * callback that lands before onViewCreated would fail on the uninitialized property.
     */
    lateinit var adapter:MyJobWantedAdapter
    /**
     * Handed to the adapter and replaced with a new list object on each page-1 response; click
     * handlers index it by adapter position to find the entry id.
     */
    var list = ArrayList<JobWantedInfo>()
    /**
     * Number of the last page requested, starting at 1; raised before a load-more request and
     * lowered again if that request fails.
     */
    var page = 1
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Pull-to-refresh restarts from page 1 rather than appending.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData(true)
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        adapter = MyJobWantedAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Scrolling to the end of the list asks for the next page.
        adapter.setOnLoadMoreListener(
            {
                getData(false)
            }, view!!.findViewById(R.id.recyclerView)
        )
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int,
            ) {
                // Dispatches on the id of the child view tapped inside the row.
                when (view.id) {
                    R.id.layout_item -> {
                        startActivity(
                            Intent(activity, JobWantedDeatilActivity::class.java).putExtra("id", list[position].id)
                        )
                    }
                    // Putting an entry back online sends is_offline 0 straight away, while taking
                    // it offline below asks for confirmation first.
                    R.id.btn_upShelf -> {
                        val id = list[position].id
                        editPublish(id, 0)
                    }
                    R.id.btn_edit -> {
                        startActivity(
                            Intent(activity, EditJobWantedActivity::class.java).putExtra("id", list[position].id)
                        )
                    }
                    R.id.btn_delete -> {
                        // The id is read before the dialog opens, so the confirm button acts on
                        // the entry that was tapped even if a refresh replaces list while the
                        // dialog is showing.
                        val id = list[position].id
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("确认要删除该求职信息吗？")
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    deletePublish(id)
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show()
                    }
                    R.id.btn_downShelf -> {
                        val id = list[position].id
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("下架后，其他用户将看不到这条求职信息，确定要下架吗？")
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    editPublish(id, 1)
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show()
                    }
                }
            }
        })
        // First load, made as soon as the list is wired up.
        getData(true)
    }

    // type is sent as "is_offline": 1 takes the entry offline, 0 puts it back online
    fun editPublish(id: String, type: Int) {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        ProgressDialogUtil.showProgressDialog(activity)
        val map = HashMap<String, Any?>()
        map["id"] = id
        map["is_offline"] = type
        HttpUtil.sendPostRequest("https://api.jobs.example/website/mobile/index.php/job/offline", map, object : Callback {
            // A network failure only clears the dialog and the spinners, with no message, and the
            // list is left as it was.
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.let {
                    it.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        complete()
                    }
                }
            }

            // OkHttp calls this on a background thread, so the body is parsed there and the UI
            // work is posted to the activity; if the fragment is detached, activity is null and
            // the result is dropped.
            override fun onResponse(call: Call, response: Response) {
                val data: HttpNotResult = GsonUtil.getInstance().fromJson(
                    response.body().string(), object : TypeToken<HttpNotResult>() {}.type
                )
                activity?.let {
                    it.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // On success page 1 is reloaded so the row shows its new state; the server
                        // message is shown whether or not the change succeeded.
                        if (data.isStatus) {
                            getData(true)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Uses the same flow as editPublish, but posts is_delete 1 to the delete endpoint.
     */
    fun deletePublish(id: String) {
        ProgressDialogUtil.showProgressDialog(activity)
        val map = HashMap<String, Any?>()
        map["id"] = id
        map["is_delete"] = 1
        HttpUtil.sendPostRequest("https://api.jobs.example/website/mobile/index.php/job/delete", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.let {
                    it.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        complete()
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpNotResult = GsonUtil.getInstance().fromJson(
                    response.body().string(), object : TypeToken<HttpNotResult>() {}.type
                )
                activity?.let {
                    it.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            getData(true)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Reloads page 1 each time the fragment starts again, for example after coming back from the
     * edit screen.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }
    fun getData(isRefresh:Boolean){
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        // Snapshot of the page this request asked for. If load-more asks for page 3 and a refresh
        // resets page to 1 before that reply arrives, page (1) no longer equals reqPage (3), and
        // the old page-3 rows are not appended.
        val reqPage = page
        val map = HashMap<String, Any?>()
        map["page"] = page
        // Sent as a fixed value with each list request.
        map["type"] = 2
        HttpUtil.sendPostRequest("https://api.jobs.example/website/mobile/index.php/job/my_job", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.let {
                    it.runOnUiThread {
                        // Undoes the increment so the next load-more asks for the same page again,
                        // for example page goes 2 to 3, the request fails, and page returns to 2.
                        if (!isRefresh) {
                            page--
                        }
                        complete()
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<JobWantedInfo> = GsonUtil.getInstance().fromJson(
                    response.body().string(), object : TypeToken<HttpResultList<JobWantedInfo>>() {}.type
                )
                activity?.let {
                    it.runOnUiThread {
                        complete()
                        if (data.isStatus) {
                            // A page-1 reply replaces all rows, and the empty layout is set when
                            // it has no entries.
                            if (reqPage == 1) {
                                list = data.result as ArrayList<JobWantedInfo>
                                adapter.setNewData(list)
                                if (list.size < 1) {
                                    adapter.setEmptyView(
                                            layoutInflater.inflate(
                                                    R.layout.common_empty,
                                                    null
                                            )
                                    )
                                }
                            } else if (page == reqPage) {
                                adapter.addData(data.result)
                            }
                            // Fewer than 10 rows in a reply is taken as the last page, so a reply
                            // with 7 rows stops further load-more calls.
                            if (data.result.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // A state of 0 on a failed reply sends the user to the login screen
                            // before the message is shown.
                            if (data.state == 0) {
                                MainApp.toLogin(activity)
                            }
                            ToastUtil.showLong(activity, data.message)
                        }
                    }
                }

            }
        })
    }
    /**
     * Ends pull-to-refresh through safe calls, which do nothing once the view is gone, and ends
     * load-more only while it is running.
     */
    fun complete(){
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }
}
