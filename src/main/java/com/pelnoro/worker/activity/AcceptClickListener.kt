/*
 * Handles the accept button on an order popup: it closes the popup, stops if the activity's
 * isCheck() fails, then accepts the order at once or asks for confirmation first.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.view.View
import com.pelnoro.worker.bean.GetOrderInfo

class AcceptClickListener(private val handler: NewWorkerHomeActivity.OrderInfoMarkerClickHandler,
                          val info: GetOrderInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        handler.activity!!.dialog.cancel()
        if (!handler.activity!!.isCheck())
            return
        // Accepts directly when pay_before_after is "1", or "2" with pay_status "1"; otherwise the
        // dialog's negative button accepts, and its positive button only closes the dialog.
        if (info.pay_before_after == "1"
                || (info.pay_before_after == "2" && info.pay_status == "1"))
            handler.activity!!.acceptOrder(info.order_id)
        else {
            val builder = AlertDialog.Builder(handler.activity!!)
            builder.setTitle("提示")
                    .setMessage("此订单尚未支付，抢单成功后请及时联系发单方进行支付。请在发单方支付成功后，提供${if (info.type == "1") "维修" else "预约调试"}服务")
                    .setNegativeButton("好的，我知道了") { dialog, _ -> handler.activity!!.acceptOrder(info.order_id) }
                    .setPositiveButton("取消", null)
                    .create().show()
        }
    }
}
