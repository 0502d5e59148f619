/*
 * Applies the per-status order counts to three badges on the UI thread. Each list entry is matched
 * by order_status (2, 3 or 4) to its own TextView. When the status is false and state is 0, the
 * user is sent to login.
 */
package com.pelnoro.worker.activity

import android.view.View
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.OrderNumInfo

class OrderNumResponseRunnable(private val callback: OrderNumCallback, private val data: HttpResultList<OrderNumInfo>) : Runnable {
    override fun run() {
        if (data.isStatus) {

            // Update the badge of each order status; a zero count hides the badge
            for (i in 0 until data.result.size) {
                // Statuses other than 2, 3 and 4 are ignored. A status missing from the list
                // leaves its badge unchanged. If a status appears twice, the later entry wins.
                when (data.result[i].order_status) {
                    2 -> {
                        // count is compared as a string, so only the exact text "0" hides the
                        // badge; "00" would be shown.
                        if (data.result[i].count == "0") {
                            // INVISIBLE keeps the badge's layout space, unlike the GONE used for
                            // the message badge.
                            callback.activity.findViewById<TextView>(R.id.tv_got_num).visibility = View.INVISIBLE
                        } else {
                            // The server's count string is shown as it is, with no 99 cap. For
                            // example, "120" displays as "120".
                            callback.activity.findViewById<TextView>(R.id.tv_got_num).text = data.result[i].count
                            callback.activity.findViewById<TextView>(R.id.tv_got_num).visibility = View.VISIBLE
                        }
                    }
                    3 -> {
                        if (data.result[i].count == "0") {
                            callback.activity.findViewById<TextView>(R.id.tv_repair_confirm_num).visibility = View.INVISIBLE
                        } else {
                            callback.activity.findViewById<TextView>(R.id.tv_repair_confirm_num).text = data.result[i].count
                            callback.activity.findViewById<TextView>(R.id.tv_repair_confirm_num).visibility = View.VISIBLE
                        }
                    }
                    4 -> {
                        if (data.result[i].count == "0") {
                            callback.activity.findViewById<TextView>(R.id.tv_doing_num).visibility = View.INVISIBLE
                        } else {
                            callback.activity.findViewById<TextView>(R.id.tv_doing_num).text = data.result[i].count
                            callback.activity.findViewById<TextView>(R.id.tv_doing_num).visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else {
            // Any other failure state does nothing. For state 0, login starts first and then the
            // server message is toasted.
            if (data.state == 0) {
                MainApp.toLogin(callback.activity)
                ToastUtil.showLong(callback.activity, data.message)
            }
        }
    }

}
