/*
 * Shows a ranking of workers by order count. On creation it sets up the title, back button, rule
 * label and list, then posts a request and fills the screen from the parsed reply. The network
 * callback runs off the main thread, so every view change and the progress dialog dismissal are
 * posted back with runOnUiThread. Entries of the reply's first list fill three fixed header slots,
 * and the second list feeds RankAdapter. The reward text from the reply is kept in desc and shown
 * in a dialog when the rule label is tapped.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.RankAdapter
import com.pelnoro.common.bean.RankInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

import java.io.IOException

import kotlinx.android.synthetic.main.activity_ranking.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerRankingActivity : BaseActivity() {

    /**
     * Starts empty so the adapter can be built before any data arrives; a successful reply
     * replaces it with the server's list rather than filling it in place.
     */
    private var list = ArrayList<RankInfo.Info2Bean>()
    lateinit var adapter: RankAdapter
    /**
     * Stays empty until a successful reply sets it from reward_desc.
     */
    var desc = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        initView()
    }

    private fun initView() {
        tv_title.text = "赚钱能手"
        iv_back.setOnClickListener {
            finish()
        }
        tv_rule.setOnClickListener {
            showDesc()
        }

        initRecyclerView()
    }

    /**
     * Reads desc when the label is tapped, so the dialog shows whatever the last successful reply
     * stored.
     */
    private fun showDesc() {
        AlertDialog.Builder(this)
            .setTitle("奖励须知")
            .setMessage(desc)
            .setPositiveButton("确定",null)
            .create().show()
    }

    private fun initRecyclerView() {
        //1.设置布局管理器
        recyclerView.layoutManager = LinearLayoutManager(this)
        //2.设置适配器
        adapter = RankAdapter(list)
        recyclerView.adapter = adapter

        // The request starts only after adapter is assigned, because the reply handler calls
        // adapter.setNewData and the lateinit field must be set by then.
        getData()
    }

    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this, "获取中...")
        val params = HashMap<String, Any>()
        params["type"] = 2
        HttpUtil.sendPostRequest(
            "https://service.example/website/mobile/index.php/index/rank",
            params
            , object : Callback {
                // A failed request only closes the progress dialog; no message is shown and the
                // views keep their layout defaults.
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Read on the callback thread; string() consumes the body, so it can be read
                    // only once.
                    val responseStr = response.body()?.string()
                    // The anonymous TypeToken carries the full generic type, so Gson builds a
                    // HttpResult holding a RankInfo.
                    val data: HttpResult<RankInfo>? = try {
                        GsonUtil.getInstance().fromJson<HttpResult<RankInfo>>(
                            responseStr,
                            object : TypeToken<HttpResult<RankInfo>>() {

                            }.type
                        )
                    } catch (e: Exception) {
                        null
                    }
                    if (data == null) {
                        runOnUiThread { ProgressDialogUtil.dismiss() }
                        return
                    }
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // A false status shows the server's message as a toast and leaves the
                        // screen unchanged.
                        if (data.isStatus) {
                            val result = data.result
                            desc = result.reward_desc

                            // The rule label is made visible only when the reply carries a
                            // non-empty description.
                            if (desc.isNotEmpty()) {
                                tv_rule.visibility = View.VISIBLE
                            }

                            val info1 = result.info_1
                            // When the first list is empty, the header block and list are hidden
                            // behind a placeholder text, and the loop below does nothing.
                            if (info1.size <= 0) {
                                layout_top.visibility = View.GONE
                                recyclerView.visibility = View.GONE
                                tv_no.visibility = View.VISIBLE
                                tv_no.text = "暂无接单信息"
                            }

                            (0 until info1.size).forEach {
                                // Each index fills its own slot, so two entries fill slots 0 and 1
                                // and leave the third slot's views untouched; indexes past 2 match
                                // no branch and are ignored.
                                when (it) {
                                    0 -> {
                                        tv_jp_name.text = info1[it].true_name
                                        tv_jp_num.text = "${info1[it].count}单"
                                        ImageLoaderUtil.loadCorners(
                                            this@WorkerRankingActivity,
                                            info1[it].avatar,
                                            iv_jp_avatar
                                        )
                                    }
                                    1 -> {
                                        tv_yp_name.text = info1[it].true_name
                                        tv_yp_num.text = "${info1[it].count}单"
                                        ImageLoaderUtil.loadCorners(
                                            this@WorkerRankingActivity,
                                            info1[it].avatar,
                                            iv_yp_avatar
                                        )
                                    }
                                    2 -> {
                                        tv_tp_name.text = info1[it].true_name
                                        tv_tp_num.text = "${info1[it].count}单"
                                        ImageLoaderUtil.loadCorners(
                                            this@WorkerRankingActivity,
                                            info1[it].avatar,
                                            iv_tp_avatar
                                        )
                                    }
                                }
                            }

                            // The field is reassigned so that list and the adapter's data are the
                            // same object.
                            list = result.info_2 as ArrayList<RankInfo.Info2Bean>
                            adapter.setNewData(list)

                            // Only the list is hidden here, so the header slots stay visible when
                            // the second group is empty.
                            if (list.size <= 0) {
                                recyclerView.visibility = View.GONE
                            }
                        } else {
                            ToastUtil.showLong(this@WorkerRankingActivity, data.message)
                        }
                    }
                }
            })
    }
}
