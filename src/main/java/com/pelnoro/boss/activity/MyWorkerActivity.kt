/*
 * Shows the signed-in user's saved workers as a paged list, with pull-to-refresh, load-more, and
 * per-row actions to open a record, edit, call or delete. getWorkers posts the current page
 * number, parses the reply and, on the UI thread, either replaces the adapter data (page 1) or
 * appends to it, then complete() stops the refresh and load-more indicators. The page field is
 * shared state: it is advanced before each request and stepped back when a load-more request
 * fails. The add and edit screens are started with request code 1, and a RESULT_OK from either
 * reloads from page 1, as does a successful delete.
 */
package com.pelnoro.boss.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.adapter.MyWorkerAdapter
import com.pelnoro.boss.bean.BuildListInfo
import com.pelnoro.boss.bean.MyWorkerInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MyWorkerActivity : BaseActivity() {

    /**
     * Backs the adapter and is indexed by row position in the click handler; a page-1 response
     * swaps in a new list.
     */
    var list = arrayListOf<MyWorkerInfo>()
    /**
     * 1-based page number sent with each list request; only getWorkers and its failure callback
     * change it.
     */
    var page = 1
    lateinit var adapter: MyWorkerAdapter
    /**
     * Inflated once in initRecyclerView and attached only when the first page comes back empty.
     */
    lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_worker)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "常用技师"
        findViewById<TextView>(R.id.tv_right).text = "添加"

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // Uses the same request code as the edit screen, so onActivityResult reloads after
            // either one.
            startActivityForResult(Intent(this, AddMyWorkerActivity::class.java), 1)
        }

        initRecyclerView()
        // Loads as a refresh, so the first request always asks for page 1.
        getWorkers(true)
    }

    private fun initRecyclerView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { getWorkers(true) }
        emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = MyWorkerAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Load-more calls getWorkers(false), which advances page before sending the request.
        adapter.setOnLoadMoreListener({ getWorkers(false) }, findViewById(R.id.recyclerView))
        adapter.onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { _, view, i ->
                    when (view.id) {
                        R.id.layout_worker -> {
                            // Non-"0" system workers only open their record when they have finished orders
                            if (list[i].is_system != "0") {
                                // all_finish_num is a string parsed as a number, e.g. "0" gives
                                // 0.0 and the tap is ignored, while "3" opens the record.
                                if (!(list[i].all_finish_num.toDouble() > 0)) {
                                    return@OnItemChildClickListener
                                }
                            }
                            startActivity(
                                Intent(this, MyWorkerRecordActivity::class.java)
                                    .putExtra("address_id", list[i].id)
                            )
                        }
                        R.id.tv_edit -> {
                            // Only entries with is_system equal to "1" open the edit screen; any
                            // other value shows a toast instead.
                            if (list[i].is_system == "1") {
                                startActivityForResult(
                                    Intent(this, EditMyWorkerActivity::class.java)
                                        .putExtra("address_id", list[i].id)
                                        .putExtra("name", list[i].true_name)
                                        .putExtra("phone", list[i].user_name)
                                        .putExtra("finish_num", list[i].finish_num)
                                        .putExtra("avatar", list[i].avatar),
                                    1
                                )
                            } else {
                                ToastUtil.showLong(this, "只能编辑手动添加的技师信息")
                            }
                        }
                        R.id.layout_content -> {
                            val user = MainApp.getPreferencesUtil().user
                            // A user_id of 0 is treated as not signed in, so the user is sent to
                            // login instead of calling.
                            if (user.user_id != 0) {
                                setCall(list[i].user_name)
                            } else {
                                startActivity(Intent(this, LoginActivity::class.java))
                            }
                        }
                        R.id.tv_delete -> {
                            // list[i].id is read when the positive button is pressed, not when the
                            // dialog is built; the negative button only closes the dialog.
                            AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("确定要删除该技师信息吗？")
                                .setPositiveButton("确定") { _, _ ->
                                    deleteWorker(list[i].id)
                                }.setNegativeButton("取消", null)
                                .create()
                                .show()
                        }
                    }
                }
    }

    /**
     * Sends a GET with no parameters, and opens the dialer with the given number only if the
     * reply's status is true; ACTION_DIAL fills in the number without placing the call.
     */
    fun setCall(phone: String) {
        ProgressDialogUtil.showProgressDialog(this, "正在联系...")
        val params = HashMap<String, Any>()
        HttpUtil.sendGetRequest(
            "https://service.example/website/mobile/index.php/boss/phonetimes",
            params,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        Toast.makeText(this@MyWorkerActivity, "加载数据失败", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    ProgressDialogUtil.dismiss()
                    // Only isStatus is read from the parsed reply, so the body just needs to map
                    // onto BuildListInfo.
                    val data = Gson().fromJson(response.body()!!.string(), BuildListInfo::class.java)
                    if (data.isStatus) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:$phone")
                        intent.data = data
                        startActivity(intent)
                    }

                }
            })
    }

    fun deleteWorker(address_id: String) {
        ProgressDialogUtil.showProgressDialog(this, "删除中...")
        val params = HashMap<String, Any>()
        // The worker's id from the list row is the only parameter the delete request sends.
        params["address_id"] = address_id
        HttpUtil.sendPostRequest(
            "https://service.example/website/mobile/index.php/address/delete",
            params,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@MyWorkerActivity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(
                            response.body()?.string(),
                            object : TypeToken<HttpNotResult>() {}.type
                        )
                    // OkHttp runs callbacks on a background thread, so the dialog and toast are
                    // handled on the UI thread.
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // On success the list reloads from page 1 so the deleted row disappears;
                        // the server's message is shown whether or not the delete worked.
                        if (data.isStatus) {
                            getWorkers(true)
                        }
                        ToastUtil.showLong(this@MyWorkerActivity, data.message)
                    }
                }
            })
    }

    fun getWorkers(isRefresh: Boolean) {
        // A refresh resets to 1, and load-more increments first, e.g. after pages 1 and 2 are
        // shown the next load-more asks for page 3.
        if (isRefresh) page = 1 else page++
        ProgressDialogUtil.showProgressDialog(this, "加载中...")
        val params = HashMap<String, Any>()
        params["page"] = page
        HttpUtil.sendPostRequest(
            "https://service.example/website/mobile/index.php/address/list",
            params,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // Undoing the increment lets the next load-more retry the same page; a
                        // refresh stays at 1.
                        if (!isRefresh) page--
                        ToastUtil.showLong(this@MyWorkerActivity, "网络错误")
                        complete()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpResultList<MyWorkerInfo>>(
                            response.body()?.string(),
                            object :
                                TypeToken<HttpResultList<MyWorkerInfo>>() {}.type
                        )
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            // A page-1 reply replaces the data, and a later page is appended to
                            // what the adapter already shows.
                            if (page == 1) {
                                list = data.result as ArrayList<MyWorkerInfo>
                                adapter.setNewData(list)
                                if (list.size <= 0) {
                                    // The empty view is attached only when page 1 has no items,
                                    // with a message saying there are no workers yet.
                                    emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无合作技师"
                                    adapter.setEmptyView(emptyView)
                                }
                            } else {
                                adapter.addData(data.result)
                            }
                            // A page with fewer than 10 items counts as the last, e.g. 7 items
                            // calls loadMoreEnd and load-more stops firing.
                            if (data.result.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            ToastUtil.showLong(this@MyWorkerActivity, data.message)
                        }
                        // Runs after both success and a false status so the indicators never stay
                        // spinning.
                        complete()
                    }
                }
            })
    }

    /**
     * Stops the pull-to-refresh animation, and ends load-more only while the adapter is loading so
     * it can fire again for the next page.
     */
    fun complete() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 comes from both the add and edit screens; a cancelled result leaves the
        // list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getWorkers(true)
        }
    }
}
