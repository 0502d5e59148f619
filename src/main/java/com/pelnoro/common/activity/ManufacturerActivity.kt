/*
 * Shows one supplier's page: a header with the supplier's name, registration time, verification
 * badge and avatar, then a row of category tabs and a paged list of parts listings that can switch
 * between one and two columns. onCreate wires the views, then initRecyclerView starts the first
 * list request and getTabs fetches the categories. Both requests answer on OkHttp callback threads
 * and switch to the UI thread before touching views. The fields cat_id, key_word and page are
 * shared request state: tab selection, the search box, refresh and load-more change them and then
 * call getData, which rebuilds the query from them every time.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.ManufacturerPartsAdapter
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.bean.ManufacturerInfo
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.bean.TabIconBean
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_manufacturer.*
import kotlinx.android.synthetic.main.common_empty.view.*

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 工厂配件界面
 */
class ManufacturerActivity : BaseActivity() {
    /**
     * Assigned in initRecyclerView; setAdapterType and complete assume that has already run.
     */
    lateinit var adapter: ManufacturerPartsAdapter
    /**
     * Tab titles built in the same order as tab_list, so one tab position indexes both lists.
     */
    val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Categories from the server, preceded by an added "all" entry whose id is "0".
     */
    var tab_list = ArrayList<PartsTabInfo>()
    /**
     * Starts as "0", the id of the added "all" tab, so the first load is unfiltered by that tab.
     */
    var cat_id = "0"
    /**
     * Changes only when Enter is pressed in et_find, and is sent unchanged with every later
     * request.
     */
    var key_word = ""
    /**
     * Either 1 or 2, used both as the grid span count and as the adapter's item type.
     */
    var list_state = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manufacturer)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }

        // Enter takes a snapshot of the search text and reloads from page 1; returning false lets
        // the key event continue to default handling.
        et_find.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                RxKeyboardTool.hideKeyboard(this@ManufacturerActivity, et_find)
                key_word = et_find.text.toString()
                getData(true)
            }
            false
        }

        cb_change.setOnCheckedChangeListener { buttonView, isChecked ->
            list_state = if (isChecked) 2 else 1
            setAdapterType(list_state)
        }

        // The list is set up and its first load started before the tabs arrive, so rows can show
        // even if the category request fails.
        initRecyclerView()

        getTabs()
    }

    /**
     * The progress dialog is dismissed on both failure and response; on failure the tab bar is
     * simply left without tabs.
     */
    private fun getTabs() {
        ProgressDialogUtil.showProgressDialog(this)
        val params = HashMap<String, Any>()
        HttpUtil.sendGetRequest(
            "https://shop.example/website/mobile/index.php/parts/cat",
            params, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is parsed on the callback thread, and only the finished result is
                    // used on the UI thread.
                    val data = GsonUtil.getInstance().fromJson<HttpResultList<PartsTabInfo>>(
                        response.body()?.string(),
                        object : TypeToken<HttpResultList<PartsTabInfo>>() {}.type
                    )
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            // The "all" entry goes first, so tab 0 always maps to cat_id "0".
                            tab_list.clear()
                            val info = PartsTabInfo()
                            info.id = "0"
                            info.name = "全部"
                            tab_list.add(info)
                            tab_list.addAll(data.result)
                            for (i in 0 until tab_list.size) {
                                mTabEntities.add(TabIconBean(tab_list[i].name))
                            }

                            tabLayout.setTabData(mTabEntities)
                            tabLayout.currentTab = 0
                            // Selecting a tab replaces cat_id and reloads from page 1 while
                            // keeping the current key_word.
                            tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                                // Tapping the already selected tab does nothing.
                                override fun onTabReselect(position: Int) {

                                }

                                override fun onTabSelect(position: Int) {
                                    cat_id = tab_list[position].id
                                    getData(true)
                                }
                            })
                        }
                    }
                }
            })
    }

    /**
     * The span count equals the type: 1 gives a single column and 2 gives a two-column grid.
     * notifyDataSetChanged rebinds the existing rows with the new type.
     */
    private fun setAdapterType(type: Int) {
        manager.spanCount = type
        adapter.type = type
        adapter.notifyDataSetChanged()
    }

    /**
     * Set to 1 on refresh and increased by one before each load-more request.
     */
    var page = 1
    var manager = GridLayoutManager(this, 1);
    private fun initRecyclerView() {
        // Pull-to-refresh resets paging to page 1.
        refreshLayout.setOnRefreshListener {
            getData(true)
        }

        recyclerView.layoutManager = manager
        // Item clicks read list[position], so list must hold the rows the adapter shows; getData
        // reassigns list and hands it to setNewData on every first page.
        adapter = ManufacturerPartsAdapter(list, list_state)
        recyclerView.adapter = adapter
        // Reaching the end of the list asks for the next page.
        adapter.setOnLoadMoreListener({
            getData(false)
        }, recyclerView)

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    // Only a logged-in user (user_id not 0) gets the dialer filled with the
                    // listing's phone number; ACTION_DIAL does not place the call itself. Anyone
                    // else is sent to login.
                    R.id.ll_call -> {
                        val user = MainApp.getPreferencesUtil().user
                        if (user.user_id != 0) {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + list[position].phone)

                            startActivity(intent)
                        } else {
                            startActivity(Intent(this@ManufacturerActivity, LoginActivity::class.java))
                        }
                    }
                    // The detail text and the row body both open the listing's detail screen by
                    // its order_id.
                    R.id.tv_detail, R.id.ll_content -> {
                        startActivity(
                            Intent(
                                this@ManufacturerActivity,
                                PublishDetailActivity::class.java
                            ).putExtra("order_id", list[position].order_id)
                        )
                    }
                }
            }
        })
        getData(true)
    }

    var list = ArrayList<DemandInfo>()
    /**
     * The page number changes before the request is sent. For example, after two load-mores page
     * is 3, and a refresh then sends page 1.
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val params = HashMap<String, Any>()
        params["page"] = page
        val requestPage = page
        params["cat_id"] = cat_id
        params["key_word"] = key_word
        // Every request uses the same store, taken from the launching intent's "store_id" extra.
        params["store_id"] = intent.getStringExtra("store_id")
        HttpUtil.sendGetRequest(
            "https://shop.example/website/mobile/index.php/parts/store_list",
            params, object : Callback {
                // A network failure stops the indicators, returns a failed load-more's page and
                // shows a toast.
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        complete()
                        if (!isRefresh && requestPage == page) page--
                        ToastUtil.showLong(this@ManufacturerActivity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val data = GsonUtil.getInstance().fromJson<HttpResult<ManufacturerInfo>>(
                        response.body().string(),
                        object : TypeToken<HttpResult<ManufacturerInfo>>() {}.type
                    )
                    runOnUiThread {
                        if (requestPage != page) return@runOnUiThread
                        // The refresh and load-more indicators are stopped first, whatever the
                        // status says.
                        complete()
                        if (data.isStatus) {
                            // supply_name sets the title; if it is empty, a fixed supplier label
                            // is shown instead.
                            var name = data.result.user.supply_name
                            tv_time.text = "注册时间：" + data.result.user.add_time
                            if (name.length > 0) {
                                tv_center_title.text = name
                            } else {
                                tv_center_title.text = "配件厂商"
                            }
                            // The shown name falls back from supply_name to true_name and then to
                            // a masked user_name: the first three characters, four asterisks, then
                            // the last four characters. For example, "abcdefghijk" becomes
                            // "abc****hijk".
                            if (name.length > 0) {
                                tv_name.text = name
                            } else {
                                name = data.result.user.true_name
                                if (name.length > 0) {
                                    tv_name.text = data.result.user.true_name
                                } else {
                                    name = data.result.user.user_name
                                    tv_name.text =
                                        name.take(3) + "****" + name.takeLast(4)
                                }
                            }
                            // Only the string "1" counts as verified and gets the coloured badge;
                            // any other value shows the grey badge.
                            if (data.result.user.is_supply_check == "1") {
                                tv_auth.text = "已认证"
                                tv_auth.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_vip,
                                    0
                                );
                            } else {
                                tv_auth.text = "未认证"
                                tv_auth.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_vip_gray,
                                    0
                                );
                            }
                            // If the avatar cannot be shown, the default avatar drawable is used.
                            ImageLoaderUtil.loadCorners(
                                this@ManufacturerActivity,
                                data.result.user.avatar,
                                iv_avatar,
                                -1,
                                R.drawable.ic_default_avatar
                            )

                            // Page 1 replaces the rows and page 2 or higher appends to them. An
                            // empty first page shows a hint telling the user to pull down to
                            // refresh.
                            if (page == 1) {
                                list = data.result.list as ArrayList<DemandInfo>
                                adapter.setNewData(list)

                                if (list.size < 1) {
                                    val empty =
                                        layoutInflater.inflate(R.layout.common_empty, null)
                                    empty.tv_empty.text = "暂无相关信息，下拉刷新"
                                    adapter.emptyView = empty
                                }
                            } else {
                                adapter.addData(data.result.list)
                            }
                            // A page with fewer than 10 rows is treated as the last one. For
                            // example, 10 rows keep load-more active, while 7 rows end it.
                            if (data.result.list.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // When the status is false, the server's message is shown as a toast.
                            ToastUtil.showLong(this@ManufacturerActivity, data.message)
                        }
                    }
                }
            })
    }

    /**
     * Stops both indicators; loadMoreComplete is called only while a load-more is actually in
     * progress.
     */
    fun complete() {
        refreshLayout.finishRefresh()
        if (adapter.isLoading)
            adapter.loadMoreComplete()
    }
}
