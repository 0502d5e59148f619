/*
 * Shows each extra-charge request a technician has raised on an order as a card with a nested list
 * of its cost items, and parts_status sets the card's state label, colors and pay area. The reject
 * button asks for confirmation and then calls editOrder, which reports success through EventBus
 * events and does not change this adapter's data. The confirm button instead passes the order id
 * and amount to BossPublishPayActivity for payment.
 */
package com.pelnoro.boss.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.BossPublishPayActivity
import com.pelnoro.boss.bean.AddMoneyEvent
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.boss.bean.OrderStateNumChangeEvent
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.adapter.CostAdapter
import com.pelnoro.worker.adapter.CostBlackAdapter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class BossAddMoneyAdapter(list: List<NewOrderInfo.PartsBean>) : BaseQuickAdapter<NewOrderInfo.PartsBean, BaseViewHolder>(R.layout.item_boss_add_moeny, list) {
    override fun convert(helper: BaseViewHolder, item: NewOrderInfo.PartsBean) {

        val itemView = helper.itemView


        // Status "1" is labelled paid, "2" rejected with the warning icon and a red label, and "3"
        // awaiting confirmation; only "3" makes layout_pay visible.
        when (item.parts_status) {
            "1" -> {
                itemView.findViewById<TextView>(R.id.tv_add_state).text = "已支付"
                itemView.findViewById<ImageView>(R.id.iv_warning).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.layout_pay).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.black))
            }
            "2" -> {
                itemView.findViewById<TextView>(R.id.tv_add_state).text = "已拒绝"
                itemView.findViewById<ImageView>(R.id.iv_warning).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.layout_pay).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorGrayText))
                itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.colorRed))
            }
            "3" -> {
                itemView.findViewById<TextView>(R.id.tv_add_state).text = "待确认"
                itemView.findViewById<ImageView>(R.id.iv_warning).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.layout_pay).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.black))
            }
        }


        // A new LinearLayoutManager and a new nested adapter are created on every bind, so a
        // recycled row never keeps the previous item's cost list.
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // 设置RecyclerView 布局管理器为垂直线性排布
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // 设置Adapter

        if (item.parts_status == "2") {
            var adapter = CostAdapter(item.parts_info)
            recyclerView.adapter = adapter;
        } else {
            var adapter = CostBlackAdapter(item.parts_info)
            recyclerView.adapter = adapter;
        }

        itemView.findViewById<TextView>(R.id.tv_add_total).text = item.parts_price
        itemView.findViewById<Button>(R.id.btn_money_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The rejection is sent only after the dialog's positive button, with type 0. The
                // order id comes from the first parts_info entry, so that list must not be empty.
                AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("您确定要拒绝技师增加费用的申请吗？")
                        .setPositiveButton("确定") { _: DialogInterface, _: Int -> editOrder("/boss/noaddprice", item.parts_info[0].order_id, 0) }
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        })

        itemView.findViewById<Button>(R.id.btn_money_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view4: View) {
                if (item.parts_price.toDouble() > 0) {
                    // Pay type 2 is stored in preferences before the pay screen starts. order_id
                    // is sent as an Int, so it must be an integer string.
                    MainApp.getPreferencesUtil().savePayType(2)
                    mContext.startActivity(Intent(mContext,BossPublishPayActivity::class.java).putExtra("order_id",item.parts_info[0].order_id.toInt()).putExtra("order_money",item.parts_price.toDouble()).putExtra("type",3))
                } else ToastUtil.showLong(mContext, "数据错误")

            }
        })
    }

    /**
     * Sends order_id and type as GET parameters; a network failure shows an error toast.
     */
    internal fun editOrder(url: String, orderId: String, type: Int) {
        // The caller's path, such as "/boss/noaddprice", is appended to the fixed base endpoint.
        val mainUrl = "https://api.example/website/mobile/index.php" + url
        val map = HashMap<String, Any>()
        map.put("order_id", orderId)
        map.put("type", type)
        HttpUtil.sendGetRequest(mainUrl, map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                Handler(Looper.getMainLooper()).post { ToastUtil.showLong(mContext, "网络错误，请重试") }
            }

            // This runs on the OkHttp worker thread; the toast and login calls here are posted to
            // the main thread.
            override fun onResponse(call: Call, response: Response) {
                // The body is parsed as HttpNotResult, and its isStatus, state and message drive
                // the branches below.
                val result = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>() {

                }.type)
                if (result.isStatus) {
                    // On success, two events are posted from the worker thread: an order-count
                    // change with 1, and an AddMoneyEvent for this order id with "1" as the third
                    // field. Subscribers choose their own thread.
                    EventBus.getDefault().post(OrderStateNumChangeEvent(1))
                    EventBus.getDefault().post(AddMoneyEvent(orderId, "", "1"))
                } else Handler(Looper.getMainLooper()).post {
                    // state 0 sends the user to login, and the server message is still toasted
                    // afterwards.
                    if (result.state == 0) MainApp.toLogin(mContext)
                    ToastUtil.showLong(mContext, result.message)

                }
            }
        })
    }
}
