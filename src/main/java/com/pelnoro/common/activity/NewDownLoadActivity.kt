/*
 * Shows a list of document categories with pull-to-refresh, plus a case banner image above it.
 * initView sets up the header, then initRecyclerView attaches the adapter to list and starts the
 * first category load, and getCasePic fetches the banner. Both requests answer through HttpUtil
 * callbacks, where Gson parses the body into HttpResultList before runOnUiThread applies the
 * result to the views. Tapping a category opens DownloadInfoActivity with that category's id, and
 * tapping the banner opens CaseActivity.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.FileCatAdapter
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.BannerInfo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_new_download.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class NewDownLoadActivity : BaseActivity() {

    /**
     * Holds the rows shown by adapter. It is replaced as a whole on each successful load, and item
     * clicks look up positions in it.
     */
    var list = ArrayList<PartsTabInfo>()
    /**
     * Assigned in initRecyclerView before the first getCatData call, because the response handler
     * and complete() both use it.
     */
    lateinit var adapter: FileCatAdapter

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_download)
        initView()
    }

    private fun initView(){
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_center_title.setText("方案文档")
        iv_case.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@NewDownLoadActivity,CaseActivity::class.java))
            }
        })
        //init ReyclerView
        initRecyclerView()
        //init CasePic
        getCasePic()
    }

    /**
     * Posts type 4 and loads the first result's img_url into iv_case. On a network failure the
     * image is left as it was.
     */
    private fun getCasePic(){
        var params = HashMap<String,Any>()
        params.put("type",4)
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/index/roll",params,object : Callback{
            override fun onFailure(call: Call?, e: IOException?) {
            }

            override fun onResponse(call: Call, response: Response) {
                // Parsing runs on the callback thread, and only the view update is posted to the
                // UI thread.
                var data = GsonUtil.getInstance().fromJson<HttpResultList<BannerInfo>>(response.body()?.string(),object:TypeToken<HttpResultList<BannerInfo>>(){}.type )
                runOnUiThread (object : Runnable{
                    override fun run() {
                        if(data.isStatus && !data.result.isNullOrEmpty()){
                            ImageLoaderUtil.load(this@NewDownLoadActivity,data.result.get(0).img_url,iv_case)
                        }
                    }
                })
            }
        })
    }

    private fun initRecyclerView(){
        // A pull reruns the same request, and complete() ends the refresh indicator once the
        // answer arrives.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getCatData()
            }
        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = FileCatAdapter(list)
        recyclerView.setAdapter(adapter)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The position indexes list, which is the same object last given to setNewData, so
                // a tap maps to the row shown.
                startActivity(Intent(this@NewDownLoadActivity,DownloadInfoActivity::class.java).putExtra("cat_id",list[position].id))
            }
        })
        getCatData()
    }

    private fun getCatData(){
        // Sends an empty parameter map.
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/file/cat",HashMap<String,String>(),object : Callback{
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(object : Runnable{
                    override fun run() {
                        complete()
                        ToastUtil.showLong(this@NewDownLoadActivity,"网络错误")
                    }

                })
            }

            override fun onResponse(call: Call, response: Response) {
                var data = GsonUtil.getInstance().fromJson<HttpResultList<PartsTabInfo>>(response.body()?.string(),object : TypeToken<HttpResultList<PartsTabInfo>>(){}.type)
                runOnUiThread(object : Runnable{
                    override fun run() {
                        // Runs before the status check, so the refresh indicator stops both on
                        // success and on a server-side error message.
                        complete()
                        if (data.isStatus) {
                            // Reassigning list keeps the click lookups in step with the rows the
                            // adapter now shows.
                            list = data.result as ArrayList<PartsTabInfo>
                            adapter.setNewData(list)
                        } else {
                            ToastUtil.showLong(this@NewDownLoadActivity, data.message)
                        }
                    }
                })
            }
        })
    }

    /**
     * Ends pull-to-refresh, and also ends the adapter's load-more state when it is loading.
     */
    fun complete(){
        refreshLayout.finishRefresh()
        if(adapter.isLoading){
            adapter.loadMoreComplete()
        }
    }
}
