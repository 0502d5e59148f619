/*
 * Shows one status-filtered, paged list of the boss's orders and lets the user act on each row
 * through confirmation dialogs, an add-money dialog, dialer intents or other screens. getData
 * posts the page number and the status string, parses the list on the network thread, then on the
 * main thread replaces the rows for page 1 or appends them for later pages. A reload of page 1
 * comes from pull-to-refresh, becoming visible, onStart, an AddMoneyEvent and every successful
 * edit. Load-more asks for the next page. The shared state is page, list and adapter. The view
 * must be created, which builds adapter, before any response or complete() touches it.
 */
package com.pelnoro.boss.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.AssignListActivity
import com.pelnoro.boss.activity.BossPublishPayActivity
import com.pelnoro.boss.activity.WorkerLocalActivity
import com.pelnoro.boss.adapter.BossOrderAdapter
import com.pelnoro.boss.bean.AddMoneyEvent
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.boss.bean.OrderStateNumChangeEvent
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BossOrderFragment : Fragment() {
    /**
     * Pagers can call this before onViewCreated. The isViewPrepare check keeps getData from
     * running until initRecyclerView has set the lateinit adapter, because complete() would throw
     * without it. Each time the page becomes visible it posts OrderStateNumChangeEvent(1) for
     * count listeners and reloads page 1.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewPrepare) {
            EventBus.getDefault().post(OrderStateNumChangeEvent(1))
            getData(true)
        }
    }

    /**
     * Assigned only in initRecyclerView. Any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BossOrderAdapter
    /**
     * Holds the add-money dialog shown most recently, and is replaced on each showAddMoneyDialog
     * call. addOrderMoney dismisses it, so it must only run after a dialog has been shown.
     */
    lateinit var dialog: Dialog
    /**
     * Sent as the "status" field of every list request. newInstance sets it before the fragment is
     * attached.
     */
    var state: String = ""
    /**
     * Click handlers read list[i] by adapter position, so it must hold the same rows the adapter
     * shows. A page-1 response replaces it.
     */
    private var list: ArrayList<NewOrderInfo> = ArrayList()

    /**
     * 1-based number of the page requested last. A refresh resets it to 1 and load-more increments
     * it before the request goes out.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    /**
     * Becomes true in onViewCreated. It stays true afterwards and gates the reload in
     * setUserVisibleHint.
     */
    private var isViewPrepare = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // EventBus throws if the same subscriber registers twice, and onViewCreated can run again
        // while this instance lives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        isViewPrepare = true
        initRecyclerView()
    }

    /**
     * Delivered on the main thread, so getData can run here directly. It reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddMoneyEvent) {
        getData(true)
    }

    /**
     * Wires refresh, load-more and row-button handlers to the inflated common_recyclerview layout,
     * then starts the first page-1 load. It uses view!!, so it must run only after onCreateView
     * has returned a view.
     */
    private fun initRecyclerView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Posts the count event before reloading, the same as becoming visible does.
                EventBus.getDefault().post(OrderStateNumChangeEvent(1))
                getData(true)
            }


        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        adapter = BossOrderAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // getData(false) increments page before the request. Finishing is signalled by complete()
        // or loadMoreEnd in the response.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(false)
            }
        }, view!!.findViewById<RecyclerView>(R.id.recyclerView))

        // i is the adapter position, and the lambda's view parameter shadows the fragment's view.
        // Every branch reads list[i].
        adapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.tv_cancel -> {//        取消订单
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("提示")
                    // Picks the cancel message. An order_status of "0" gets the plain prompt. A
                    // pay_before_after of "2" with pay_status "0" gets the republish warning.
                    // Every other case gets the balance-refund wording. Confirming always calls
                    // /boss/cancel with type 0.
                    if (list[i].order_status == "0") {
                        builder.setMessage("确定取消订单吗？")

                    } else if (list[i].pay_before_after == "2") {
                        if (list[i].pay_status == "0") {
                            builder.setMessage("确认要取消订单吗？取消后，如需维修或调试，需重新发布订单。")
                        } else {
                            builder.setMessage("确认要取消订单吗？取消后，已支付费用将自动返回到当前登录账号的余额中。")
                        }
                    } else {
                        builder.setMessage("确认要取消订单吗？取消后，已支付费用将自动返回到当前登录账号的余额中。")
                    }
                    builder.setNegativeButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            editOrder("/boss/cancel", list[i].order_id, 0)
                        }
                    })
                        .setPositiveButton("取消", null).create().show()
                }
                // Passes order_id and order_money as strings, unlike tv_pay, which converts them.
                R.id.tv_detail -> startActivity(
                    Intent(activity, AssignListActivity::class.java).putExtra(
                        "order_id",
                        list[i].order_id
                    ).putExtra(
                        "order_money", list[i].order_money
                    )
                )
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. This branch dials MainApp.phone, not a number from the
                // row.
                R.id.btn_call -> {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:" + MainApp.phone)
                    intent.data = data
                    startActivity(intent)
                }
                R.id.tv_call -> {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:" + list[i].worker_username)
                    intent.data = data
                    startActivity(intent)
                }
                // Opens WorkerLocalActivity with the worker's username as the phone extra,
                // together with the order id.
                R.id.tv_order_name -> startActivity(
                    Intent(
                        activity,
                        WorkerLocalActivity::class.java
                    ).putExtra(
                        "worker_phone", list[i].worker_username
                    ).putExtra("order_id", list[i].order_id)
                )
                // /boss/repass serves both this branch and tv_confirm_finish, and the type tells
                // them apart: 2 here (not finished) and 1 for finished.
                R.id.tv_confirm_cancel -> {//    确认取消
                    AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("确认维修没有完成吗？确认后，订单将自动更改为维修中。").setPositiveButton(
                            "确定",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    editOrder("/boss/repass", list[i].order_id, 2)
                                }
                            }).setNegativeButton("取消", null).create().show()
                }
                R.id.tv_confirm_finish -> {//    确认已完成
                    AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("确认维修已完成吗？确认后，维修技师将收到此订单的相关维修费用。").setPositiveButton(
                            "确定",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    editOrder("/boss/repass", list[i].order_id, 1)
                                }
                            }).setNegativeButton("取消", null).create().show()
                }
                // /boss/pass with type 2 refuses the stop request, and btn_can_not_confirm sends
                // type 1 to the same endpoint to accept it.
                R.id.tv_finish -> {
                    AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("确认拒绝终止维修的请求吗？").setPositiveButton(
                            "确定",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    editOrder("/boss/pass", list[i].order_id, 2)
                                }
                            }).setNegativeButton("取消", null).create().show()

                }
                R.id.btn_can_not_confirm -> {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("提示")
                    if (list[i].repair_money.toDouble() > 0) {
                        builder.setMessage(
                            "确认同意终止维修吗？确认后维修技师将获得" + list[i]
                                .repair_money + "元补偿费用，剩余费用将退回到您的余额。"
                        )
                    } else {
                        builder.setMessage("确认同意终止维修吗？确认后此订单将关闭，已支付金额将退回到您的余额。")
                    }
                    builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            editOrder("/boss/pass", list[i].order_id, 1)
                        }
                    }).setNegativeButton("取消", null).create().show()
                }
                // The dialog type decides where submit goes. Unpaid orders (pay_status "0") use
                // type 2, which goes to addMoneyForNoPay on the server. Every other order uses
                // type 1, which opens the payment screen through addOrderMoney.
                R.id.tv_add_money -> {
                    if (list[i].pay_status == "0") {
                        //            未支付
                        showAddMoneyDialog(2, list[i].order_id, list[i].order_money)
                    } else {
                        showAddMoneyDialog(1, list[i].order_id, list[i].order_money)
                    }
                }
                R.id.tv_startTask -> {
                    // The string literal is the same action as Intent.ACTION_DIAL, and it dials
                    // the row's a_phone.
                    val intent = Intent("android.intent.action.DIAL")
                    val data = Uri.parse("tel:" + list[i].a_phone)
                    intent.data = data
                    startActivity(intent)
                }
                R.id.tv_endTask -> {
                    // Same dial flow as tv_startTask, but using the row's c_phone.
                    val intent = Intent("android.intent.action.DIAL")
                    val data = Uri.parse("tel:" + list[i].c_phone)
                    intent.data = data
                    startActivity(intent)
                }
                // The pay type saved in preferences is 2 when pay_before_after is "2" and 3
                // otherwise, and it is written before BossPublishPayActivity starts. The amount is
                // order_money plus after_add_price. For example, "100" and "20" give 120.0.
                // order_id must parse as an Int.
                R.id.tv_pay -> {
                    if (list[i].pay_before_after == "2") {
                        MainApp.getPreferencesUtil().savePayType(2)
                    } else {
                        MainApp.getPreferencesUtil().savePayType(3)
                    }
                    startActivity(
                        Intent(activity, BossPublishPayActivity::class.java).putExtra(
                            "order_id",
                            list[i].order_id.toInt()
                        ).putExtra(
                            "order_money",
                            list[i].order_money.toDouble() + list[i].after_add_price.toDouble()
                        )
                    )
                }
            }
        }
        // The first load after the views are wired. onStart also loads page 1, so two page-1
        // requests can overlap. Both pass the stale check, and whichever arrives last sets the
        // rows.
        getData(true)
    }

    /**
     * Raises the price of an unpaid order directly on the server. It sends order_id and add_money
     * in a GET request. A success reloads page 1, and the server message is toasted either way.
     * The callbacks run on an OkHttp thread, so UI work is posted with runOnUiThread. activity?.
     * drops it if the fragment has been detached.
     */
    internal fun addMoneyForNoPay(order_id: String, price: String) {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("add_money", price)
        HttpUtil.sendGetRequest(
            "https://app.example/website/mobile/index.php/boss/addprice",
            map, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            ToastUtil.showLong(activity, "网络错误")
                        }
                    })
                }

                override fun onResponse(call: Call, response: Response) {
                    // Parsed on the network thread before switching to the UI thread.
                    val data: HttpNotResult = GsonUtil.getInstance()
                        .fromJson(response.body()?.string(),
                            object : TypeToken<HttpNotResult>() {}.type
                        )
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (data.isStatus) {
                                getData(true)
                            }
                            ToastUtil.showLong(activity, data.message)
                        }
                    })
                }
            })
    }

    /**
     * Builds a bottom, full-width dialog where tv_money holds the integer increment and
     * tv_new_money shows order_money plus that increment. The type argument selects the submit
     * path: 1 for the payment screen, anything else for the direct server call.
     */
    internal fun showAddMoneyDialog(type: Int, order_id: String, order_money: String) {
        dialog = Dialog(activity, R.style.circular_dialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_money, null)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        dialog.setCancelable(true)

        // The window is resized after setContentView, so the match-parent width and bottom gravity
        // apply to the dialog that was built.
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.BOTTOM)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        // The old amount is shown with a currency prefix, and the new amount starts as the raw
        // order_money text until the first step.
        view.findViewById<TextView>(R.id.tv_old_money).text = "¥" + order_money
        view.findViewById<TextView>(R.id.tv_new_money).text = order_money

        // Each tap adds 10 to the integer in tv_money. For example, with tv_money "0" and
        // order_money "100", one tap gives "10" and "110.0", since the Double total is shown with
        // Double.toString.
        view.findViewById<Button>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.d(
                    "加价：",
                    (view.findViewById<TextView>(R.id.tv_money).text.toString().toInt() + 10).toString()
                )
                view.findViewById<TextView>(R.id.tv_money).text =
                    (view.findViewById<TextView>(R.id.tv_money).text.toString().toInt() + 10).toString()
                view.findViewById<TextView>(R.id.tv_new_money).text =
                    (order_money.toDouble() + view.findViewById<TextView>(R.id.tv_money).text.toString()
                        .toDouble()).toString()
            }

        })
        view.findViewById<Button>(R.id.btn_sub).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A decrement is skipped only when the text is exactly "0". A step of 10 from "10"
                // lands on "0", and after that further taps do nothing.
                if (view.findViewById<TextView>(R.id.tv_money).text.toString() != "0") {
                    Log.d(
                        "加价：",
                        (view.findViewById<TextView>(R.id.tv_money).text.toString().toInt() - 10).toString()
                    )
                    view.findViewById<TextView>(R.id.tv_money).text =
                        (view.findViewById<TextView>(R.id.tv_money).text.toString().toInt() - 10).toString()
                    view.findViewById<TextView>(R.id.tv_new_money).text =
                        (order_money.toDouble() + view.findViewById<TextView>(R.id.tv_money).text.toString()
                            .toDouble()).toString()
                }
            }

        })

        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A zero increment is rejected with a toast, and the dialog stays open.
                if (view.findViewById<TextView>(R.id.tv_money).text.toString() == "0") {
                    ToastUtil.showLong(activity, "请添加价格")
                } else {
                    if (type == 1) {
                        addOrderMoney(
                            order_id,
                            view.findViewById<TextView>(R.id.tv_money).text.toString()
                        )
                    } else {
                        addMoneyForNoPay(
                            order_id,
                            view.findViewById<TextView>(R.id.tv_money).text.toString()
                        )
                    }
                    // Dismisses after either path has been started. The network result of
                    // addMoneyForNoPay arrives later.
                    dialog.dismiss()
                }
            }

        })
        dialog.show()
    }


    /**
     * Makes no network call. It saves pay type 1 and opens BossPublishPayActivity with type 2,
     * passing only the increment as order_money. For example, adding "20" passes 20.0, not the new
     * total.
     */
    internal fun addOrderMoney(order_id: String, price: String) {
        MainApp.getPreferencesUtil().savePayType(1)
        startActivity(
            Intent(
                activity,
                BossPublishPayActivity::class.java
            ).putExtra(
                "order_id",
                order_id.toInt()
            ).putExtra("type", 2).putExtra(
                "order_money", price.toDouble()
            )
        )
        dialog.dismiss()
    }

    /**
     * Shared handler for the cancel, repass and pass actions. url is an endpoint path appended to
     * the base address, and type is the action code for that endpoint. The progress dialog shown
     * here is dismissed on both failure and response. A success reloads page 1 and posts the count
     * event. A failed result with state 0 sends the user to login. The server message is toasted
     * in both cases.
     */
    internal fun editOrder(url: String, order_id: String, type: Int) {
        ProgressDialogUtil.showProgressDialog(activity)
        // Shadows the parameter, so the rest of the method only sees the full address.
        @Suppress("NAME_SHADOWING") val url = "https://app.example/website/mobile/index.php$url"
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("type", type)
        HttpUtil.sendGetRequest(url, map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpNotResult = GsonUtil.getInstance().fromJson(
                    response.body()?.string(),
                    object : TypeToken<HttpNotResult>() {}.type
                )
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus) {
                            getData(true)
                            EventBus.getDefault().post(OrderStateNumChangeEvent(1))
                        } else {
                            if (data.state == 0) {
                                MainApp.toLogin(activity)
                            }
                        }
                        ToastUtil.showLong(activity, data.message)
                    }

                })
            }

        })
    }

    /**
     * Runs each time the fragment starts again, so returning from the pay or detail screens
     * reloads page 1.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }

    /**
     * Pairs with the registration in onViewCreated.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Works out the page, then sends page and status in a POST request. requestPage captures the
     * value this request used. For example, suppose load-more sends page 2, and then a refresh
     * resets page to 1. When the page-2 response arrives, 2 != 1, so it is dropped before it can
     * append rows.
     */
    internal fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val requestPage = page
        val map = HashMap<String, Any>()
        map["page"] = page
        map["status"] = state
        HttpUtil.sendPostRequest(
            "https://app.example/website/mobile/index.php/boss/list",
            map, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            complete()
                        }
                    })
                }

                override fun onResponse(call: Call, response: Response) {
                    // Parsed on the network thread, with the list element type carried by the
                    // TypeToken.
                    val data: HttpResultList<NewOrderInfo> = GsonUtil.getInstance()
                        .fromJson(
                            response.body().string(),
                            object : TypeToken<HttpResultList<NewOrderInfo>>() {}.type
                        )
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            // A stale response also skips complete(), so the newer request is the
                            // one that stops the indicators.
                            if (requestPage != page) return
                            complete()
                            if (data.isStatus) {
                                // A response whose page no longer matches the current page was
                                // overtaken by a newer request and is skipped above.
                                if (page == 1) {
                                    // Replaces the backing list so list[i] in the click handlers
                                    // matches the new rows. The empty layout is only set when page
                                    // 1 comes back with no rows.
                                    list = data.result as ArrayList<NewOrderInfo>
                                    adapter.setNewData(list)
                                    if (list.size < 1) {
                                        adapter.setEmptyView(
                                            layoutInflater.inflate(
                                                R.layout.common_empty,
                                                null
                                            )
                                        )
                                    }
                                } else {
                                    adapter.addData(data.result)
                                }

                                // Fewer than 10 rows is treated as the last page. For example, 7
                                // rows calls loadMoreEnd, so no further load-more fires until a
                                // refresh.
                                if (data.result.size < 10) {
                                    adapter.loadMoreEnd()
                                }
                            } else {
                                // A failed result with state 0 sends the user to login, and the
                                // message is toasted in every failure case.
                                if (data.state == 0) {
                                    MainApp.toLogin(activity)
                                }
                                ToastUtil.showLong(activity, data.message)
                            }
                        }

                    })
                }

            })
    }

    /**
     * Stops the pull-to-refresh spinner and, if one is running, the load-more indicator. view?.
     * lets it run after the view is gone, but adapter must already be initialized.
     */
    fun complete() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

    companion object {
        /**
         * Sets the status filter on a new instance, and that value is later sent with every list
         * request.
         */
        fun newInstance(status: String): BossOrderFragment {
            val fragment = BossOrderFragment()
            fragment.state = status
            return fragment
        }
    }
}
