/*
 * Shows a paged list of the user's published demand entries, filtered by the status passed to
 * newInstance. Each entry can be taken off or put back on the shelf, deleted, finished, edited or
 * opened. getData handles every load: a refresh resets page to 1 and replaces the list, while
 * load-more advances page and appends. Each request is a POST whose callback switches to the UI
 * thread before touching views. editPublish sends one action request per button and reloads from
 * page 1 when it succeeds. complete stops both the pull-to-refresh and load-more spinners once a
 * request finishes.
 */
package com.pelnoro.common.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.activity.OtherEditActivity
import com.pelnoro.common.activity.PartsEditActivity
import com.pelnoro.common.activity.PublishDetailActivity
import com.pelnoro.common.adapter.MyPublishAdapter
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MyPublishFragment : Fragment() {

    /**
     * Sent as the "type" field of the list request; newInstance is the only place that sets it, so
     * a fragment built another way sends an empty string.
     */
    var state: String = ""
    lateinit var adapter: MyPublishAdapter
    /**
     * Click handlers look up entries by adapter position in this list, so it must stay in step
     * with the adapter's data; a page-1 load replaces it with the server result.
     */
    var list = ArrayList<DemandInfo>()
    /**
     * One-based number of the last page requested; load-more failures roll it back in getData.
     */
    var page = 1
    /**
     * setUserVisibleHint can run before the view exists, when adapter is not yet initialised; this
     * flag keeps it from loading until onViewCreated has set up the list.
     */
    private var isViewPrepare = false

    companion object {
        fun newInstance(status:String): MyPublishFragment {
            val myPublishFragment = MyPublishFragment()
            myPublishFragment.state = status
            return myPublishFragment
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewPrepare){
            getData(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initRecyclerView()
    }

    /**
     * Wires refresh and load-more to getData, attaches the button handlers, then starts the first
     * page-1 load.
     */
    private fun initRecyclerView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener {
                getData(true)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        adapter = MyPublishAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Load-more always asks for the next page (isRefresh false); pull-to-refresh asks for page
        // 1.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { getData(false) }, view!!.findViewById(R.id.recyclerView))
        //按钮事件
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // i is the adapter position of the tapped row, used directly as an index into
                // list.
                when(view!!.id){
                    R.id.btn_downShelf->{
                        val order_id:String = list[i].order_id
                        AlertDialog.Builder(activity).apply {
                            setTitle("提示")
                            setMessage("下架后，其他用户将看不到这条信息，确定要下架吗？")
                            // Taking an entry off the shelf sends is_offline 1 to the offline
                            // endpoint, after confirmation.
                            setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                                editPublish("/sdorder/offline", order_id, 1 )
                            })
                            setNegativeButton("取消", null)
                        }.create().show()
                    }
                    R.id.btn_delete->{
                        val order_id:String = list[i].order_id
                        AlertDialog.Builder(activity).apply {
                            setTitle("提示")
                            setMessage("确认要删除该信息吗？")
                            setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                                editPublish("/sdorder/delete", order_id, 0 )
                            })
                            setNegativeButton("取消", null)
                        }.create().show()
                    }
                    R.id.btn_edit->{
                        // Type "4" opens PartsEditActivity with only order_id. Every other type
                        // passes type and sub_type as Int, so toInt throws if either string is not
                        // numeric.
                        if(list[i].type=="4"){
                            startActivity(Intent(activity, PartsEditActivity::class.java)
                                .putExtra("order_id", list[i].order_id))
                        }else{
                            startActivity(Intent(activity, OtherEditActivity::class.java)
                                .putExtra("type", list[i].type.toInt())
                                .putExtra("sub_type", list[i].sub_type.toInt())
                                .putExtra("order_id", list[i].order_id))
                        }
                    }
                    R.id.item_content->{
                        startActivity(Intent(activity, PublishDetailActivity::class.java).putExtra("order_id", list[i].order_id))
                    }
                    R.id.btn_finish->{
                        val order_id:String = list[i].order_id
                        AlertDialog.Builder(activity).apply {
                            setTitle("提示")
                            setMessage("确认完成后，将无法编辑此信息，是否确认完成？")
                            setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
                                editPublish("/sdorder/finish", order_id, 0 )
                            })
                            setNegativeButton("取消", null)
                        }.create().show()
                    }
                    R.id.btn_upShelf->{
                        val order_id:String = list[i].order_id
                        // Putting an entry back on the shelf uses the same offline endpoint with
                        // is_offline 0 and shows no confirmation.
                        editPublish("/sdorder/offline", order_id, 0 )
                    }
                    else->{

                    }
                }
            }
        })

        getData(true)
    }

    /**
     * type is sent as is_offline for every endpoint. A network failure only stops the spinners and
     * shows no message.
     */
    fun editPublish(url:String, order_id:String, type: Int){
        HttpUtil.sendPostRequest(
            "https://api.example/website/mobile/index.php" + url,
            hashMapOf(
                "order_id" to order_id,
                "is_offline" to type), object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread { complete() }
                }
                override fun onResponse(call: Call, response: Response){
                    // Unlike getData, parsing here is not wrapped in try, so a malformed body
                    // throws on the callback thread.
                    val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()!!.string(),object :
                        TypeToken<HttpNotResult>() {}.type)
                    // If the fragment is no longer attached, activity is null and the result is
                    // dropped silently.
                    activity?.runOnUiThread {
                        if(data.isStatus){
                            getData(true)
                        }
                        ToastUtil.showLong(activity, data.message)
                    }
                }

            }
        )
    }

    /**
     * Reloads page 1 whenever the fragment starts again, for example after returning from the edit
     * or detail screens.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Example: page is 3 and load-more runs, so page becomes 4 and reqPage is 4. If that request
     * fails while page is still 4, page goes back to 3. If a refresh has since reset page to 1,
     * the rollback and the append are both skipped.
     */
    fun getData(isRefresh:Boolean){
        if (isRefresh){
            page = 1
        }else{
            page++
        }
        // Captures the page this request is for, so callbacks can tell whether a newer request has
        // changed page since.
        val reqPage = page
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/sdorder/my_sdorder",
            hashMapOf(
                "page" to page,
                "type" to state
            ), object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread {
                        // Page 1 is never rolled back, because a refresh always starts from 1
                        // anyway.
                        if (reqPage > 1 && page == reqPage) page--
                        complete()
                    }
                }
                override fun onResponse(call: Call, response: Response){
                    // A parse error becomes null and is handled like a failed status, except that
                    // no toast is shown.
                    val data = try {
                        GsonUtil.getInstance().fromJson<HttpResultList<DemandInfo>>(response.body()!!.string(),object :
                            TypeToken<HttpResultList<DemandInfo>>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                    activity?.runOnUiThread {
                        complete()
                        if (data != null && data.isStatus){
                            if (reqPage == 1){
                                // The result replaces list entirely, so positions seen by the
                                // click handlers match the new data.
                                list = data.result as ArrayList<DemandInfo>
                                adapter.setNewData(list)

                                // The empty view is set only after an empty page-1 result.
                                if (list.size<1){
                                    val emptyView:View = layoutInflater.inflate(R.layout.common_empty, null)
                                    emptyView.findViewById<TextView>(R.id.tv_empty).apply {
                                        text = "暂无相关信息，下拉刷新"
                                    }
                                    adapter.setEmptyView(emptyView)
                                }
                            }else if (page == reqPage){
                                adapter.addData(data.result)
                            }
                            // A page shorter than 10 items marks the end, e.g. 7 results; this
                            // also applies to page 1.
                            if (data.result.size<10)
                                adapter.loadMoreEnd()
                        }else{
                            if (reqPage > 1 && page == reqPage) page--
                            if (data != null) ToastUtil.showLong(activity, data.message)
                        }
                    }
                }

            }
        )
    }

    /**
     * Used after every response or failure, so both spinners stop whatever the outcome.
     */
    fun complete(){
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // loadMoreComplete is called only while a load-more is running, so a refresh does not
        // reset the load-more state.
        if (adapter.isLoading){
            adapter.loadMoreComplete()
        }
    }

}
