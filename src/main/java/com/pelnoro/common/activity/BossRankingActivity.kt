/*
 * Shows a ranking screen filled by one POST request that is made as soon as the activity is
 * created. initView sets up the title, the back button and the rule button, and then
 * initRecyclerView attaches a RankAdapter to the shared list. Only after that does getData send
 * the request, so the adapter already exists when any response arrives. The response is parsed on
 * the network callback thread, and every view change runs inside runOnUiThread.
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
import kotlinx.android.synthetic.main.activity_ranking.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class BossRankingActivity : BaseActivity() {

    /**
     * Created in initRecyclerView before getData runs, so the response handler can always call
     * setNewData on it.
     */
    lateinit var adapter: RankAdapter
    /**
     * Replaced by the server's second list when a response succeeds, and the adapter gets the new
     * reference through setNewData.
     */
    var list = ArrayList<RankInfo.Info2Bean>()
    /**
     * Stays empty until a successful response arrives. tv_rule is made visible only when this text
     * is non-empty.
     */
    var desc = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        initView()
    }

    private fun initView() {
        tv_title.text = "发单王"
        iv_back.setOnClickListener { finish() }
        tv_rule.setOnClickListener { showDesc() }
        initRecyclerView()
    }

    /**
     * Reads desc when the button is clicked, so the dialog shows the text stored by the latest
     * response.
     */
    private fun showDesc() {
        AlertDialog.Builder(this)
                .setTitle("奖励须知")
                .setMessage(desc)
                .setPositiveButton("确定", null)
                .create()
                .show()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RankAdapter(list)
        recyclerView.adapter = adapter

        getData()
    }

    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this, "获取中...")
        val params = HashMap<String, Any>()
        // The request carries a single parameter, type, with the value 1.
        params["type"] = 1
        HttpUtil.sendPostRequest("https://rank.example/website/mobile/index.php/index/rank", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                // On a network failure only the progress dialog is closed, and the screen keeps
                // whatever it showed before.
                runOnUiThread { ProgressDialogUtil.dismiss() }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed on the callback thread, and only the view updates move to the
                // UI thread.
                val httpResult: HttpResult<RankInfo>? = try {
                    GsonUtil.getInstance().fromJson<HttpResult<RankInfo>>(response.body()?.string(),
                            object : TypeToken<HttpResult<RankInfo>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                if (httpResult == null) {
                    runOnUiThread { ProgressDialogUtil.dismiss() }
                    return
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (httpResult.isStatus) {
                        desc = httpResult.result.reward_desc
                        if (desc.isNotEmpty()) {
                            tv_rule.visibility = View.VISIBLE
                        }
                        val info1 = httpResult.result.info_1
                        if (info1.isNotEmpty()) {
                            // the first three entries fill the podium at the top
                            for (i in 0 until info1.size) {
                                // Indexes 0, 1 and 2 fill the three top slots. Any further entries
                                // match no branch and are skipped. With fewer than three entries,
                                // the unused slots keep their layout contents.
                                when (i) {
                                    0 -> {
                                        tv_jp_name.text = info1[i].true_name
                                        tv_jp_num.text = "${info1[i].count}单"
                                        ImageLoaderUtil.loadCorners(this@BossRankingActivity, info1[i].avatar, iv_jp_avatar)
                                    }
                                    1 -> {
                                        tv_yp_name.text = info1[i].true_name
                                        tv_yp_num.text = "${info1[i].count}单"
                                        ImageLoaderUtil.loadCorners(this@BossRankingActivity, info1[i].avatar, iv_yp_avatar)
                                    }
                                    2 -> {
                                        tv_tp_name.text = info1[i].true_name
                                        tv_tp_num.text = "${info1[i].count}单"
                                        ImageLoaderUtil.loadCorners(this@BossRankingActivity, info1[i].avatar, iv_tp_avatar)
                                    }
                                }
                            }
                        } else {
                            // When the first list is empty, both the top block and the list are
                            // hidden and the empty message is shown instead.
                            layout_top.visibility = View.GONE
                            recyclerView.visibility = View.GONE
                            tv_no.visibility = View.VISIBLE
                            tv_no.text = "暂无发单信息"
                        }

                        list = httpResult.result.info_2 as ArrayList<RankInfo.Info2Bean>
                        adapter.setNewData(list)

                        // The list view is also hidden when only the second list is empty, even if
                        // the top slots were filled.
                        if (list.isEmpty()) {
                            recyclerView.visibility = View.GONE
                        }
                    } else {
                        // When the status is false, the server's message is shown and the views
                        // stay as they were.
                        ToastUtil.showLong(this@BossRankingActivity, httpResult.message)
                    }
                }
            }

        })
    }
}
