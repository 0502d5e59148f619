/*
 * Shows a two-pane category browser: a vertical tab list of top-level categories loaded from the
 * server, beside a three-column grid of the selected category's children. onCreate sets the layout
 * and calls initView. initView wires the toolbar, builds the grid adapter over c_list, then starts
 * the request. The response is parsed on the network callback thread, and all view work is posted
 * to the UI thread, where one tab is added per category and each tab selection swaps the grid
 * contents. Tapping a grid cell opens FindPartsActivity with that child's id as "cat_id".
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.ClassifyAdapter
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.bean.PartsTabInfo.ChildrenBean
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import q.rorbin.verticaltablayout.VerticalTabLayout
import q.rorbin.verticaltablayout.widget.ITabView
import q.rorbin.verticaltablayout.widget.QTabView
import q.rorbin.verticaltablayout.widget.TabView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class MoreClassifyActivity : BaseActivity() {

    /**
     * Children of the currently selected tab; it is reassigned on every tab change, so the click
     * listener always reads the list that is on screen.
     */
    var c_list = ArrayList<ChildrenBean>()
    /**
     * Top-level categories from the last successful response; tab positions index directly into
     * this list.
     */
    var tab_list = ArrayList<PartsTabInfo>()
    lateinit var adapter: ClassifyAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_classify)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "更多分类"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)

        // The grid and adapter must exist before getTabs, because the response handler calls
        // adapter.setNewData.
        initRecyclerView()
        getTabs()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(this, 3)
        adapter = ClassifyAdapter(c_list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The clicked position indexes c_list, which matches the adapter's data because both are
        // replaced together on each tab change.
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                startActivity(
                    Intent(
                        this,
                        FindPartsActivity::class.java
                    ).putExtra("cat_id", c_list[position].id.toInt())
                )
            }
        // The adapter shows this view whenever the selected category has no children.
        val emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        adapter.emptyView = emptyView
        emptyView.findViewById<TextView>(R.id.tv_empty).text = "无更多分类"
    }

    private fun getTabs() {
        // The dialog is dismissed in both the failure and the response paths, so it closes
        // whichever way the request ends.
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendGetRequest(
            "https://parts.example/website/mobile/index.php/parts/cat",
            HashMap(),
            object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Parsing runs off the main thread; only the view updates below are posted
                    // with runOnUiThread.
                    val gson = GsonUtil.getInstance()
                    val data: HttpResultList<PartsTabInfo>? = try {
                        gson.fromJson(
                            response.body()?.string(),
                            object : TypeToken<HttpResultList<PartsTabInfo>>() {}.type
                        )
                    } catch (e: Exception) {
                        null
                    }
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // When status is false, no tabs are added and the grid keeps showing its
                        // empty view.
                        if (data != null && data.isStatus) {
                            tab_list = data.result as ArrayList<PartsTabInfo>
                            val size = tab_list.size
                            // One QTabView is added per category in server order, so tab index i
                            // corresponds to tab_list[i].
                            for (i in 0 until size) {
                                val tabView = QTabView(this@MoreClassifyActivity)
                                tabView.setTitle(
                                    ITabView.TabTitle.Builder()
                                        .setContent(tab_list[i].name) //设置文字
                                        .setTextSize(15)
                                        .setTextColor(
                                            resources.getColor(R.color.colorPrimary),
                                            resources.getColor(R.color.black)
                                        )
                                        .build()
                                )
                                findViewById<VerticalTabLayout>(R.id.tabLayout).addTab(tabView)
                            }

                            // Fills the grid with the first category's children before any
                            // selection event; this is skipped when the server returned no
                            // categories.
                            if(tab_list.size>0){
                                c_list = tab_list[0].children as ArrayList<ChildrenBean>
                                adapter.setNewData(c_list)
                            }

                            // Selecting tab n replaces both c_list and the adapter data with
                            // tab_list[n].children, so choosing the third tab shows tab_list[2]'s
                            // children.
                            findViewById<VerticalTabLayout>(R.id.tabLayout).addOnTabSelectedListener(
                                object : VerticalTabLayout.OnTabSelectedListener {
                                    override fun onTabSelected(tab: TabView?, position: Int) {
                                        c_list =
                                            tab_list[position].children as ArrayList<ChildrenBean>
                                        adapter.setNewData(c_list)
                                    }

                                    override fun onTabReselected(tab: TabView?, position: Int) {
                                    }

                                })
                            // Highlights the first tab to match the children already loaded above.
                            findViewById<VerticalTabLayout>(R.id.tabLayout).setTabSelected(0)
                        }
                    }
                }
            })
    }
}
