/*
 * Shows the signed-in user's chat message records in two tabs and lets the user page through them,
 * delete one, or open a chat or profile from an item. Tab selection, pull-to-refresh, any
 * ChatEventBean posted on EventBus, and every onStart call getData(true); the adapter's load-more
 * calls getData(false). Every request goes through HttpUtil with an OkHttp callback: the JSON is
 * parsed on the callback thread and the UI is updated through runOnUiThread. The page, type and
 * list fields are shared by every callback, and responses that no longer match the current page
 * and type are dropped.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.MessageRecordAdapter
import com.pelnoro.common.bean.ChatEventBean
import com.pelnoro.common.bean.ChatListBean
import com.pelnoro.common.bean.TabIconBean
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageRecordActivity : BaseActivity() {
    lateinit var adapter: MessageRecordAdapter
    lateinit var emptyView: View
    /**
     * Page number of the last request sent; refreshes reset it to 1, and load-more moves it
     * forward by one.
     */
    var page = 1
    /**
     * Selected tab index as a string, "0" or "1"; it is sent as the request type and passed on to
     * ChatActivity.
     */
    var type = "0"
    val mTabEntities = ArrayList<CustomTabEntity>()
    var tabTitle = arrayOf("配件消息", "招聘消息")
    /**
     * Backs the adapter and every click handler; a first-page load replaces this reference with
     * the parsed result.
     */
    var list = ArrayList<ChatListBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_record)
        // Registered before any data is loaded so onMessageEvent can fire; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "消息"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        tabTitle.forEach {
            mTabEntities.add(TabIconBean(it))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only positions 0 and 1 change type; any other position reloads with the previous
                // type.
                when (position) {
                    0 -> type = "0"
                    1 -> type = "1"
                }
                getData(true)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // The adapter must exist before any getData callback runs, and that includes the reload
        // from onStart.
        initRecyclerView()
        // The starting tab comes from the "index" extra, default 0, and is set before onStart
        // sends the first request.
        type = intent.getIntExtra("index", 0).toString()
        findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = type.toInt()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatEventBean) {
        // Any chat event reloads page 1 of the tab that is currently selected.
        getData(true)
    }

    private fun initRecyclerView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData(true)
        }
        emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter starts with this same list instance, and first-page loads give it a new one
        // through setNewData.
        adapter = MessageRecordAdapter(list, windowManager.defaultDisplay.width)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Load-more calls getData(false), which moves page forward before the request goes out.
        adapter.setOnLoadMoreListener({ getData(false) }, findViewById<RecyclerView>(R.id.recyclerView))

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_avatar -> getUserInfo(list[position].user_id, position)
                R.id.tv_message_del -> deleteMessage(position, list[position].id)
                R.id.layout_content -> {
                    // Display name fallback: for user_type "2" it is supply_name, then nick_name,
                    // then true_name, then the masked user_name; other types skip nick_name.
                    // Masking keeps the first three and last four characters, so "abcdefghijk"
                    // becomes "abc****hijk". user_name needs at least four characters here, or
                    // substring throws.
                    var name = if (list[position].user_type == "2") {
                        if (list[position].supply_name.isNotEmpty()) {
                            list[position].supply_name
                        } else {
                            if (list[position].nick_name.isNotEmpty()) {
                                list[position].nick_name
                            } else {
                                if (list[position].true_name.isNotEmpty()) {
                                    list[position].true_name
                                } else {
                                    list[position].user_name.substring(0, 3) + "****" + list[position].user_name.substring(list[position].user_name.length - 4, list[position].user_name.length)
                                }
                            }
                        }
                    } else {
                        if (list[position].supply_name.isNotEmpty()) {
                            list[position].supply_name
                        } else {
                            if (list[position].true_name.isNotEmpty()) {
                                list[position].true_name
                            } else {
                                list[position].user_name.substring(0, 3) + "****" + list[position].user_name.substring(list[position].user_name.length - 4, list[position].user_name.length)
                            }

                        }
                    }
                    // chat_id is passed as accept_id, together with the current tab type and the
                    // chosen name.
                    startActivity(Intent(this@MessageRecordActivity, ChatActivity::class.java).putExtra("type", type).putExtra("accept_id", list[position].chat_id).putExtra("name", name))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the activity becomes visible again, for example on return from
        // ChatActivity, so the first page is always fetched fresh.
        getData(true)
    }

    private fun getUserInfo(user_id: String, position: Int) {
        val map = HashMap<String, Any>()
        map["user_id"] = user_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/message/userinfo", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@MessageRecordActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on OkHttp's callback thread; only the UI work is
                // posted to the main thread.
                val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(response.body()!!.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    // On success the profile screen opens with the returned fields. On a failed
                    // status it falls back to the chat screen, building the name with the same
                    // rules as an item tap.
                    if (data.isStatus()) {
                        startActivity(Intent(this@MessageRecordActivity, MessageUserInfoActivity::class.java).putExtra("avatar", data.getResult().avatar).putExtra("true_name", data.getResult().true_name).putExtra("user_name", data.getResult().user_name).putExtra("company_name", data.getResult().company_name))
                    } else {
                        var name = if (list[position].user_type == "2") {
                            if (list[position].supply_name.isNotEmpty()) {
                                list[position].supply_name
                            } else {
                                if (list[position].nick_name.isNotEmpty()) {
                                    list[position].nick_name
                                } else {
                                    if (list[position].true_name.isNotEmpty()) {
                                        list[position].true_name
                                    } else {
                                        list[position].user_name.substring(0, 3) + "****" + list[position].user_name.substring(list[position].user_name.length - 4, list[position].user_name.length)
                                    }
                                }
                            }
                        } else {
                            if (list[position].supply_name.isNotEmpty()) {
                                list[position].supply_name
                            } else {
                                if (list[position].true_name.isNotEmpty()) {
                                    list[position].true_name
                                } else {
                                    list[position].user_name.substring(0, 3) + "****" + list[position].user_name.substring(list[position].user_name.length - 4, list[position].user_name.length)
                                }

                            }
                        }
                        startActivity(Intent(this@MessageRecordActivity, ChatActivity::class.java).putExtra("type", type).putExtra("accept_id", list[position].chat_id).putExtra("name", name))
                    }
                }
            }

        })
    }

    private fun getData(isRefresh: Boolean) {
        // Refresh resets to page 1 and load-more increments, so page always holds the page of the
        // newest request.
        if (isRefresh) page = 1 else page++
        val requestPage = page
        val requestType = type
        val map = HashMap<String, Any>()
        map["page"] = page
        map["type"] = type
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/message/my_message", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@MessageRecordActivity, "网络错误")
                    // Only the newest request undoes the increment and stops the spinners; a stale
                    // failure leaves the current state alone.
                    if (requestPage == page && requestType == type) {
                        if (!isRefresh) page--
                        complete()
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<ChatListBean>>(response.body()!!.string(), object : TypeToken<HttpResultList<ChatListBean>>() {}.type)
                runOnUiThread {
                    // Stale responses are dropped before they can overwrite the list of another
                    // tab or page.
                    if (requestPage != page || requestType != type) return@runOnUiThread
                    if (data.isStatus()) {
                        // Keyed on the page that was requested rather than isRefresh; the two
                        // agree because only a refresh can request page 1.
                        if (requestPage == 1) {
                            list = data.getResult() as ArrayList<ChatListBean>
                            adapter.setNewData(list)
                            // The empty view is attached only when page 1 comes back with no
                            // items.
                            if (list.size < 1) {
                                emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无留言信息"
                                adapter.emptyView = emptyView
                            }
                        } else {
                            adapter.addData(data.getResult())
                        }
                        // Fewer than 10 items means there are no more pages. For example, 7 items
                        // ends load-more, while exactly 10 allow one more request.
                        if (data.getResult().size < 10) {
                            adapter.loadMoreEnd()
                        }
                        complete()
                    } else {
                        // A failed status undoes the load-more increment so the same page is
                        // requested again next time.
                        if (!isRefresh) page--
                        complete()
                    }

                }
            }

        })
    }

    /**
     * 删除消息
     */
    private fun deleteMessage(position: Int, c_id: String) {
        val map = HashMap<String, Any>()
        map["c_id"] = c_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/message/delete", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtil.showLong(this@MessageRecordActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()!!.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    if (data.isStatus()) {
                        // Removes by id rather than by position, so the right record goes even if
                        // the list changed while the request was in flight; position is not used
                        // here.
                        list.removeAll { it.id == c_id }
                        // Passing the same list back makes the adapter redraw without the removed
                        // item.
                        adapter.setNewData(list)
                    } else {
                        ToastUtil.showLong(this@MessageRecordActivity, data.getMessage())
                    }
                }
            }

        })
    }

    /**
     * Called after each request that still matches page and type; it stops the refresh spinner and
     * completes load-more only if one is running.
     */
    fun complete() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
