/*
 * Shows document categories as swipeable tabs, each backed by its own fragment. On creation it
 * wires the back and case-navigation controls, then posts an empty form to the category endpoint
 * while a progress dialog is shown. The response is parsed on the network callback thread, and
 * everything else runs on the UI thread: the dialog is dismissed, and on success one
 * DownLoadFragment per category id is built and handed, with the tab list, to the pager adapter
 * before the tab strip is bound. An error status or a transport failure shows a toast instead.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.DownLoadTabPagerAdapter
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.fragment.DownLoadFragment
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import kotlinx.android.synthetic.main.activity_download.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class DownLoadActivity : BaseActivity() {
    /**
     * Replaced wholesale by the server's result list, whose order sets both the tab order and the
     * fragment order.
     */
    var tab_list = arrayListOf<PartsTabInfo>()
    /**
     * Kept parallel to tab_list, so index i holds the fragment for tab_list[i].
     */
    var fragments = arrayListOf<Fragment>()

    /**
     * Assigned only after a successful response, so reading it earlier throws.
     */
    lateinit var tabAdapter: DownLoadTabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "方案文档"
        iv_case.setOnClickListener { startActivity(Intent(this, CaseActivity::class.java)) }
        tv_case.setOnClickListener { startActivity(Intent(this, CaseActivity::class.java)) }
        // Starts the fetch only after the views and listeners are set up.
        getCatData()
    }

    private fun getCatData() {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/file/cat", HashMap<String, String>(), object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Runs on OkHttp's callback thread, so parsing stays off the UI thread, and the
                // body string can be read only once.
                var data = GsonUtil.getInstance().fromJson<HttpResultList<PartsTabInfo>>(
                    response.body()?.string(),
                    object : TypeToken<HttpResultList<PartsTabInfo>>() {}.type
                )
                // Dismissing the dialog and changing views must happen on the main thread.
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        tab_list = data.result as ArrayList<PartsTabInfo>
                        // For example, three categories give three fragments, each created with
                        // its own category id.
                        for (i in 0 until tab_list.size) {
                            fragments.add(DownLoadFragment.newInstance(tab_list[i].id))
                        }
                        tabAdapter = DownLoadTabPagerAdapter(supportFragmentManager, fragments as List<Fragment>, tab_list)
                        viewPager.adapter = tabAdapter
                        tabLayout.setViewPager(viewPager)
                        // keep every tab's page alive
                        viewPager.offscreenPageLimit = tab_list.size
                    } else {
                        // When the status is false, the server's message is shown and no tabs are
                        // built.
                        ToastUtil.showLong(this@DownLoadActivity, data.message)
                    }
                }
            }

            override fun onFailure(call: Call?, e: IOException?) {
                // A transport failure also dismisses the dialog, so it does not stay on screen.
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@DownLoadActivity, "网络错误")
                }
            }
        })
    }
}
