/*
 * Lets the user search companies by name, tick some of them and return the ticked ones to the
 * caller as a JSON array. Pressing enter in the search field fetches page 1, and scrolling to the
 * end fetches the next page. Both go through getData, which posts the page number and search text
 * and updates the list and adapter on the UI thread. The done button reads the isChecked flag of
 * entries in the list field, so that field has to stay the list the adapter shows.
 */
package com.pelnoro.recruitment.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.recruitment.adapter.CompanyListAdapter
import com.pelnoro.recruitment.bean.CompanyInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Description:  不让谁看列表
 */
class AddPersonActivity : AppCompatActivity() {
    lateinit var emptyView: View
    lateinit var adapter: CompanyListAdapter
    /**
     * Backs the adapter; it is replaced outright when page 1 arrives, and later pages are appended
     * through the adapter.
     */
    var list: ArrayList<CompanyInfo> = ArrayList()
    /**
     * Last page requested; getData moves it before sending, and the failure path may move it back.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_person)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_center_title).text = "不让他看"
        findViewById<TextView>(R.id.tv_right).text = "完成"
        findViewById<TextView>(R.id.tv_right).setOnClickListener {

            // Collects only the ticked entries; with nothing ticked the caller still gets
            // RESULT_OK with an empty JSON array.
            var list = ArrayList<CompanyInfo>()
            for (i in 0 until this.list.size) {
                if (this.list[i].isChecked) list.add(this.list[i])
            }
            // The result goes onto the intent that started this screen, so the caller gets back
            // that intent's extras along with "company".
            intent.putExtra("company", Gson().toJson(list))
            setResult(RESULT_OK, intent)
            finish()
        }
        // Only the key-down of enter starts a search, so one press does not fetch twice; returning
        // false still lets the field handle the key.
        findViewById<EditText>(R.id.et_find).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                RxKeyboardTool.hideKeyboard(this, findViewById(R.id.et_find))
                getData(true)
            }
            false
        }
        emptyView = layoutInflater.inflate(R.layout.common_empty, null)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = CompanyListAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener {
                getData(false)
            }, findViewById<RecyclerView>(R.id.recyclerView)
        )
    }

    /**
     * A refresh resets to page 1 and a load-more advances one page, so page 2 becomes 3 before the
     * request is built.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        // Remembers which page this call asked for, so the failure handler can tell whether a
        // newer request has moved page since.
        val requestPage = page
        val map = HashMap<String, Any>()
        map["page"] = page
        val et_find = findViewById<EditText>(R.id.et_find)
        map["company_name"] = et_find.text.toString()


        HttpUtil.sendPostRequest(
            "https://api.jobs.example/website/mobile/index.php/job/boss_list",
            map,
            object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    runOnUiThread {
                        ToastUtil.showLong(this@AddPersonActivity, "网络错误")
                        // A failed load-more for page 3 sets page back to 2, so the next scroll
                        // asks for page 3 again. A refresh, or a page already moved by another
                        // request, is left alone.
                        if (!isRefresh && page == requestPage) page--
                        if (adapter.isLoading) adapter.loadMoreFail()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read and parsed on the callback thread; only the view updates
                    // are posted to the UI thread.
                    val json = response.body().string()
                    val type = object : TypeToken<HttpResultList<CompanyInfo>>() {}.type
                    val data  = GsonUtil.getInstance().fromJson<HttpResultList<CompanyInfo>>(json, type)
                    runOnUiThread {
                        if (data.isStatus) {
                            // Page 1 replaces the whole list and shows the empty view when nothing
                            // matched; any other page is appended to what is shown.
                            if (page == 1) {
                                list = data.result as ArrayList<CompanyInfo>
                                adapter.setNewData(list)
                                if (list.size <= 0) {
                                    emptyView.findViewById<TextView>(R.id.tv_empty).text = "未检测到此公司"
                                    adapter.setEmptyView(emptyView)
                                }
                            } else {
                                adapter.addData(data.result)
                            }
                            // A page with fewer than 10 entries counts as the last one. For
                            // example, 7 results stop further loading, while exactly 10 lets
                            // another page be requested.
                            if (data.result.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // A state of 0 sends the user to login; the server message is shown
                            // for every failed status.
                            if (data.state == 0) MainApp.toLogin(this@AddPersonActivity)
                            ToastUtil.showLong(this@AddPersonActivity, data.message)
                        }
                        // Runs after both success and server-side failure so the load-more footer
                        // stops its loading state.
                        complete()
                    }
                }
            }
        )
    }

    /**
     * Ends the load-more state only while a load-more is running, so a refresh from the search
     * field leaves the footer as it is.
     */
    fun complete() {
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }
}
