/*
 * Dialog click handler that accepts the order at its stored list position.
 */
package com.pelnoro.worker.activity

import android.content.DialogInterface
import com.pelnoro.worker.bean.GetOrderInfo

internal class AcceptOrderListener(
    private val activity: NewWorkerHomeActivity,
    private val position: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The list is read only when clicked, so position must still be a valid index then.
        val order_id = (activity.orderList.get(position)).order_id
        activity.acceptOrder(order_id)
    }
}
