/*
 * Handles taps on child views inside an order list row, finding the tapped order in the home
 * activity's orderList by adapter position. A tap on the detail area opens the order detail screen
 * with type 3. A tap on the grab button first needs home.isCheck() to return true. It then accepts
 * the order at once, or asks for confirmation when payment is still outstanding.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.worker.bean.GetOrderInfo

class OrderItemChildClickListener(val home: NewWorkerHomeActivity) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
        when (view.id) {
            R.id.llDetail -> {
                // position indexes home.orderList directly, so the list must match what the
                // adapter shows when the tap happens.
                home.startActivity(Intent(home, OrderDetailActivity::class.java).putExtra("type", 3).putExtra("order_id", (home.orderList[position] as GetOrderInfo).order_id))
            }
            R.id.btn_get_order -> {
                if (home.isCheck()) {
                    // Accepts at once when pay_before_after is "1", or when it is "2" and
                    // pay_status is "1". Any other combination goes to the dialog, e.g. "2" with
                    // pay_status "0".
                    if ((home.orderList[position] as GetOrderInfo).pay_before_after == "1" || ((home.orderList[position] as GetOrderInfo).pay_before_after == "2" && (home.orderList[position] as GetOrderInfo).pay_status == "1")) {
                        home.acceptOrder((home.orderList[position] as GetOrderInfo).order_id)
                    } else {
                        val builder = AlertDialog.Builder(home)
                        builder.setTitle("提示")
                        builder.setMessage("此订单尚未支付，抢单成功后请及时联系发单方进行支付。请在发单方支付成功后，提供" + (if ((home.orderList[position] as GetOrderInfo).type == "1") "维修" else "预约调试") + "服务")
                        // Acceptance is attached to the negative button through
                        // AcceptOrderListener with the same position. The positive button has no
                        // listener and only dismisses the dialog.
                        builder.setNegativeButton("好的，我知道了", AcceptOrderListener(home, position))
                        builder.setPositiveButton("取消", null)
                        builder.create().show()
                    }
                }
            }
        }
    }
}
