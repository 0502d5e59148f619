/*
 * Opens the order detail screen for the clicked order, passing type 3 and its order_id, then
 * cancels the popup dialog.
 */
package com.pelnoro.worker.activity

import android.content.Intent
import android.view.View
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.worker.bean.GetOrderInfo

class DetailClickListener(private val handler: NewWorkerHomeActivity.OrderInfoMarkerClickHandler,
                          val info: GetOrderInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        // handler.activity is force-unwrapped here and below, so this throws if it is null.
        handler.activity!!.startActivity(Intent(handler.activity, OrderDetailActivity::class.java)
                .putExtra("type", 3)
                .putExtra("order_id", info.order_id))
        handler.activity!!.dialog.cancel()
    }
}
