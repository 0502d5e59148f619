/*
 * Shows a paged list of cooperation records for the address id passed in the launching intent,
 * fetched by a POST request with the page number and address id. Opening the screen and
 * pull-to-refresh both request page 1, and the adapter's load-more callback requests the next
 * page. Each response is parsed off the main thread, then applied on the UI thread: page 1
 * replaces the list and later pages append to it. complete() then stops whichever refresh or
 * load-more indicator is running.
 */
package com.pelnoro.boss.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.boss.adapter.MyWorkerRecordAdapter
import com.pelnoro.boss.bean.MyWorkerRecordInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import java.io.IOException
import kotlinx.android.synthetic.main.activity_my_worker_record.*
import kotlinx.android.synthetic.main.common_empty.view.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MyWorkerRecordActivity : BaseActivity() {
    lateinit var adapter: MyWorkerRecordAdapter
    lateinit var emptyView: View
    /**
     * Page numbers start at 1; the value always matches the page of the latest request.
     */
    var page = 1
    /**
     * The adapter is built on this list, and the field is replaced when a first page arrives.
     */
    var list = ArrayList<MyWorkerRecordInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_worker_record)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "合作详情"
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        initRecyclerView()
        getRecord(true)
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener {
            getRecord(true)
        }
        // Inflated once and reused; its text is set only when page 1 comes back empty.
        emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MyWorkerRecordAdapter(list)
        recyclerView.adapter = adapter
        // Called when the list scrolls near its end, bound to this recyclerView.
        adapter.setOnLoadMoreListener({
            getRecord(false)
        }, recyclerView)
    }


    /**
     * isRefresh picks the page: after pages 1 and 2 have loaded, load-more sends page 3, and a
     * refresh sends page 1 again.
     */
    private fun getRecord(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        ProgressDialogUtil.showProgressDialog(this, "加载中...")
        val jsonParams = HashMap<String, Any>()
        jsonParams["page"] = page
        val address_id = intent.getStringExtra("address_id")
        jsonParams["address_id"] = address_id
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/address/detail", jsonParams, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (!isRefresh) {
                        page--
                    }
                    ToastUtil.showLong(this@MyWorkerRecordActivity, "网络错误")
                    complete()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The TypeToken keeps the generic element type, so Gson builds MyWorkerRecordInfo
                // items and not plain maps.
                val data = GsonUtil.getInstance().fromJson<HttpResultList<MyWorkerRecordInfo>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResultList<MyWorkerRecordInfo>>() {}.type
                )
                // The OkHttp callback runs on a background thread, so views and the adapter are
                // only touched here.
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus()) {
                        if (page == 1) {
                            list = data.getResult() as ArrayList<MyWorkerRecordInfo>
                            adapter.setNewData(list)
                            if (list.size <= 0) {
                                emptyView.tv_empty.text = "暂无合作记录"
                                adapter.setEmptyView(emptyView)
                            }
                        } else {
                            adapter.addData(data.getResult())
                        }
                        // A page with fewer than 10 records is the last one
                        if (data.getResult().size < 10) {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        ToastUtil.showLong(this@MyWorkerRecordActivity, data.getMessage())
                    }
                    complete()
                }
            }
        })
    }

    /**
     * Runs after every response, successful or not. It ends the refresh animation, and marks
     * load-more complete only when one is in progress, so the next scroll to the end can trigger
     * another page.
     */
    fun complete() {
        refreshLayout.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }
}
