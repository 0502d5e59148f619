/*
 * Loads a worker's repair orders for one status as pages from the server and shows them in a
 * RecyclerView with pull-to-refresh and load-more. getData posts the page and status; each OkHttp
 * callback parses the body on its background thread, then switches to the UI thread to replace or
 * extend the list and stop the spinners through complete. Row buttons either open a follow-up
 * screen with the row's order_id, dial a number, show a bottom navigation sheet, or call the
 * remind and cancel endpoints. The fields list, page and adapter are shared by all of these, and
 * the adapter must exist (onViewCreated) before any load result arrives.
 */
package com.pelnoro.worker.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.boss.bean.OrderStateNumChangeEvent
import com.pelnoro.common.util.AmapUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.activity.AddCostActivity
import com.pelnoro.worker.activity.CanNotRepairActivity
import com.pelnoro.worker.activity.UploadFaultActivity
import com.pelnoro.worker.activity.WorkerCancelOrderActivity
import com.pelnoro.worker.adapter.WorkerOrderAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Each instance shows one status tab; state holds that status and is sent with every list request.
 */
class WorkerOrderFragment : Fragment() {
    private lateinit var adapter:WorkerOrderAdapter
    lateinit var dialog:Dialog;

    companion object {
        /**
         * The status is written straight into the state field after construction, so a fragment
         * built without this factory keeps the default "0".
         */
        fun newInstance(status: String): WorkerOrderFragment {
            val order = WorkerOrderFragment()
            order.state = status
            return order
        }
    }

    /**
     * Becomes true only in onViewCreated, so setUserVisibleHint cannot start a load before the
     * lateinit adapter is created.
     */
    private var isViewPrepare = false
    var state:String = "0"

    /**
     * When a pager shows this tab after its views exist, it posts the count event and reloads from
     * page 1.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewPrepare) {
            EventBus.getDefault().post(OrderStateNumChangeEvent(2));
            getData(true);
        }
    }

    /**
     * setNewData and the constructor make the adapter use this same list object, so addData
     * appends into it and list[i] in the click handler matches the clicked row.
     */
    var list: ArrayList<NewOrderInfo> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true

        initRecyclerView()
    }

    private fun initRecyclerView() {
        // A pull-to-refresh also posts the count event, then reloads from page 1.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                EventBus.getDefault().post(OrderStateNumChangeEvent(2));
                getData(true)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        adapter = WorkerOrderAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Load-more is bound to the RecyclerView and asks for the next page.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(false)
            }
        }, view!!.findViewById<RecyclerView>(R.id.recyclerView))
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // Only the branches that fall out of the when assign intent; every other branch
                // returns first, so the shared tail at the end runs only with an assigned intent.
                lateinit var intent: Intent
                when (view!!.id) {
                    //新增维修费用
                    R.id.tv_add_fee -> {
                        // This payment check is repeated for add-fee, on-site feedback, navigation
                        // and cannot-repair. When both fields match, the action is replaced by the
                        // notice dialog.
                        if (list[i].pay_before_after == "2" && list[i].pay_status == "0") {
                            showNoPayDialog()
                            return
                        }
                        intent = Intent(activity, AddCostActivity::class.java)
                    }
                    //现场反馈
                    R.id.tv_start_repair -> {
                        if (list[i].pay_before_after == "2" && list[i].pay_status == "0") {
                            showNoPayDialog()
                            return
                        }

                        intent = Intent(activity, UploadFaultActivity::class.java)
                        // UploadFaultActivity gets type 1 plus a title and prompt text here, and
                        // type 2 with different texts for the process and finish buttons.
                        intent.putExtra("type", 1)
                        intent.putExtra("title", "现场反馈")
                        intent.putExtra("content", "请上传工作前故障的照片或视频")
                    }
                    //维修过程描述，完成维修
                    R.id.tv_add_fault_desc, R.id.tv_finish -> {
                        // The process-description and finish buttons open the same screen and skip
                        // the payment check that the other actions use.
                        intent = Intent(activity, UploadFaultActivity::class.java)
                        intent.putExtra("type", 2)
                        intent.putExtra("title", "维修过程描述")
                        intent.putExtra("content", "请上传维修完成后的照片或视频")
                    }
                    //导航
                    R.id.tv_navigation -> {
                        if (list[i].pay_before_after == "2" && list[i].pay_status == "0") {
                            showNoPayDialog()
                            return
                        }
                        val latitude = list[i].latitude
                        val longitude = list[i].longitude
                        showNavigationDialog(latitude, longitude)
                        return
                    }
                    //无法维修
                    R.id.tv_can_not_repair -> {
                        if (list[i].pay_before_after == "2" && list[i].pay_status == "0") {
                            showNoPayDialog()
                            return
                        }
                        intent = Intent(activity, CanNotRepairActivity::class.java)
                    }
                    //打电话给保修用户
                    R.id.tv_call -> {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        val dial = Intent(Intent.ACTION_DIAL)
                        dial.data = Uri.parse("tel:" + list[i].c_phone)
                        startActivity(dial)
                        return
                    }
                    R.id.tv_call_port -> {
                        val dial = Intent(Intent.ACTION_DIAL)
                        dial.data = Uri.parse("tel:" + MainApp.phone)
                        startActivity(dial)
                        return
                    }
                    R.id.tv_call_distribute -> {
                        val dial = Intent(Intent.ACTION_DIAL)
                        dial.data = Uri.parse("tel:" + list[i].a_phone)
                        startActivity(dial)
                        return
                    }
                    R.id.tv_canel_order -> {
                        // The positive button has no listener and only closes the dialog. The
                        // negative button is the one that calls cancelOrder for this row.
                        val alertDialog1 = AlertDialog.Builder(activity).setTitle("提示")
                                .setMessage("确认要取消接单吗？")
                                .setPositiveButton("取消", null)
                                .setNegativeButton("继续", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                        cancelOrder(list[i].order_id)
                                    }
                                }).create()
                        alertDialog1.show()
                        return
                    }
                    R.id.tv_remind -> {
                        remindToPay(list[i].order_id)
                        return
                    }
                    else -> return
                }
                // The tail adds the row's order_id to whichever screen intent the branches set.
                intent.putExtra("order_id", list[i].order_id)
                startActivity(intent)
            }
        })
    }

    /**
     * Has one button with no listener, so it only closes the dialog.
     */
    fun showNoPayDialog() {
        AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("此订单尚未支付，请联系发单方支付后，方可操作。")
                .setNegativeButton("好的，知道了", null).create().show()
    }

    /**
     * Shows a progress dialog and posts the order_id. A network failure only closes the progress
     * dialog. A response shows the server message as a toast in both the success and failure
     * cases.
     */
    fun remindToPay(order_id: String) {
        ProgressDialogUtil.showProgressDialog(activity, "正在提醒...");
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        val url: String = "https://api.repairhub.example/website/mobile/index.php/worker/order_remind"
        HttpUtil.sendPostRequest(
            url,
            map,
            object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call?, e: IOException?) {
                    this@WorkerOrderFragment.activity?.runOnUiThread {
                        kotlin.run {
                            ProgressDialogUtil.dismiss()
                        }
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    // The body is read and parsed on the OkHttp callback thread, before switching
                    // to the UI thread.
                    val body = response.body()
                    val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(
                            body?.string(),
                            object :
                                TypeToken<HttpNotResult>() {}.type
                        )
                    // If the fragment is detached, activity is null and the whole UI update,
                    // including dismissing the progress dialog, is skipped.
                    val activity = this@WorkerOrderFragment.activity
                    activity?.runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            ToastUtil.showLong(activity, data.message)
                        } else
                            ToastUtil.showLong(activity, data.message)
                    }
                }
            })
    }

    fun showNavigationDialog(lat: String, lng: String) {
        // The Dialog is created once and reused. Each call gives it a freshly inflated layout
        // whose listeners capture the current lat/lng.
        if (!this@WorkerOrderFragment::dialog.isInitialized) {
            dialog = Dialog(
                activity,
                R.style.circular_dialog
            );
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_navigation, null)
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(true);    //获取当前Activity所在的窗体
        val dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        //获取窗口属性
        val lp = dialogWindow!!.attributes;
        // Together, the bottom gravity, full width and wrap-content height make the dialog a
        // bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM)                //设置窗口高度为包裹内容
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;                //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        val ds: DoubleArray = bd09togcj02(lng.toDouble(), lat.toDouble())

        //高德地图
        view.findViewById<TextView>(R.id.tv_gd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // bd09togcj02 takes longitude first and returns [lng, lat]. That is why ds1[1]
                // (latitude) is passed before ds1[0] (longitude).
                val ds1: DoubleArray = bd09togcj02(lng.toDouble(), lat.toDouble())
                dialog.dismiss()
                AmapUtil.getInstance(activity)
                    .openGaoDeNavi(activity, ds1[1].toString(), ds1[0].toString())
            }
        })
        view.findViewById<TextView>(R.id.tv_bd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
                // The Baidu option gets the raw lat/lng strings with no conversion and an empty
                // fourth argument.
                AmapUtil.getInstance(activity).openBaiduNavi(activity, lat, lng, "")
            }

        })
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    // 将bd-09坐标转换成gcj-02坐标
    //bd_lat为纬度，bd_lon为经度
    fun bd09togcj02(bd_lon: Double, bd_lat: Double): DoubleArray {
        // Example: input (116.404, 39.915) gives x=116.3975 and y=39.909, so z≈123.049. The sine
        // and cosine terms move the point by less than 0.0005, so the output is about (116.397,
        // 39.909), still ordered longitude then latitude.
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val x = bd_lon - 0.0065
        val y = bd_lat - 0.006
        val z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi)
        val gg_lng = z * Math.cos(theta)
        val gg_lat = z * Math.sin(theta)
        return doubleArrayOf(gg_lng, gg_lat)
    }

    /**
     * Runs on every start, so returning from any screen opened by a row reloads page 1.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }

    /**
     * Holds the last page number asked for. It is changed before each request is sent.
     */
    private var page = 1
    fun getData(isRefresh: Boolean) {
        // requestPage remembers what this call asked for. Example: page 1, load-more moves page to
        // 2; if that fails while page is still 2, it is rolled back to 1 so the next load-more
        // asks for 2 again. If a refresh reset page meanwhile, the rollback is skipped.
        if (isRefresh) page = 1 else page += 1
        val requestPage = page

        val map = HashMap<String, Any>()
        map.put("page", page)
        map.put("status", state)
        val url: String = "https://api.repairhub.example/website/mobile/index.php/worker/list"
        HttpUtil.sendPostRequest(
            url,
            map,
            object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call?, e: IOException?) {
                    this@WorkerOrderFragment.activity?.runOnUiThread {
                        kotlin.run {
                            if (!isRefresh && page == requestPage) page -= 1
                            // complete runs on failure too, so neither spinner is left spinning.
                            complete()
                        }
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    val body = response.body()
                    var data = GsonUtil.getInstance()
                        .fromJson<HttpResultList<NewOrderInfo>>(
                            body?.string(),
                            object :
                                TypeToken<HttpResultList<NewOrderInfo>>() {}.type
                        )
                    val activity = this@WorkerOrderFragment.activity
                    activity?.runOnUiThread {
                        // The spinners are stopped before the staleness check, so even a discarded
                        // response clears them.
                        complete()
                        // Drops a load-more response once page has moved on. For example, page 3
                        // is in flight when a refresh resets page to 1; appending page 3 would mix
                        // old rows into the new first page. Refresh responses are never dropped
                        // this way.
                        if (!isRefresh && page != requestPage) return@runOnUiThread
                        if (data.isStatus) {
                            if (requestPage == 1) {
                                // A first page replaces list itself and hands it to the adapter,
                                // keeping list and the shown rows the same object.
                                list = data.result as ArrayList<NewOrderInfo>
                                adapter.setNewData(list)
                                // The empty view is set only when the first page has no items.
                                if (list.size < 1)
                                    adapter.setEmptyView(layoutInflater.inflate(R.layout.common_empty, null))
                            } else {
                                adapter.addData(data.result)
                            }
                            // A page with fewer than 10 items is treated as the last. With 7 items
                            // load-more ends; with exactly 10 another load-more can fire, and an
                            // empty next page then ends it.
                            if (data.result.size < 10) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // When the request fails with state 0, the login screen opens, and the
                            // server message is still shown.
                            if (data.state == 0) {
                                MainApp.toLogin(activity)
                            }
                            ToastUtil.showLong(activity, data.message)
                        }
                    }
                }
            })
    }

    /**
     * Posts the order_id. On success it reloads page 1 and posts the count event. On failure it
     * may open WorkerCancelOrderActivity, depending on a flag read from the raw reply.
     */
    fun cancelOrder(orderId: String) {
        val map = HashMap<String, Any>()
        map.put("order_id", orderId)
        val url: String = "https://api.repairhub.example/website/mobile/index.php/worker/cancel"
        HttpUtil.sendPostRequest(url, map, object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call?, e: IOException?) {
                this@WorkerOrderFragment.activity?.runOnUiThread() {
                    kotlin.run {
                        ToastUtil.showLong(activity, "网络错误")
                    }
                }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val rep = response.body()!!.string()
                var data = GsonUtil.getInstance()
                    .fromJson<HttpNotResult>(rep, object : TypeToken<HttpNotResult>() {}.type)
                var activity = this@WorkerOrderFragment.activity
                activity?.runOnUiThread() {
                    kotlin.run {
                        // The raw reply is parsed a second time as a JSONObject to read isreason.
                        // Because of the && short-circuit below, getBoolean runs only when
                        // isStatus is false, so the key must exist in failure replies.
                        var json = JSONObject(rep);
                        if (data.isStatus) {
                            getData(true)
                            EventBus.getDefault().post(OrderStateNumChangeEvent(2));
                        }
                        // When the request failed and isreason is false, the cancel screen opens
                        // with this order's id.
                        if (!data.isStatus && !json.getBoolean("isreason")) {
                            startActivity(
                                Intent(activity, WorkerCancelOrderActivity::class.java)
                                    .putExtra("order_id", orderId)
                            )
                        }
                        if (!data.isStatus && data.state == 0) {
                            MainApp.toLogin(activity)
                        }
                        // The server message is shown in every outcome, after any navigation
                        // started above.
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }

    /**
     * Stops the pull-to-refresh spinner only while the view exists. It ends the load-more spinner
     * only while the adapter reports it is loading.
     */
    fun complete() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete();
        }
    }
}
