/*
 * Shows or hides the unread-message badge on the UI thread, based on the parsed count.
 */
package com.pelnoro.worker.activity

import android.view.View
import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.common.util.HttpResult

class MessageNumResponseRunnable(private val callback: MessageNumCallback, private val data: HttpResult<Int>) : Runnable {
    override fun run() {
        // When the status is false, the badge keeps whatever state it already had.
        if (data.isStatus) {
            if (data.result > 0) {
                callback.activity.findViewById<TextView>(R.id.tv_message_num).visibility = View.VISIBLE
                // The badge is capped at two digits: 42 shows "42", and 150 shows "99".
                callback.activity.findViewById<TextView>(R.id.tv_message_num).text = if (data.result < 100) data.result.toString() else "99"
            } else {
                // A count of zero or less uses GONE, which frees the badge's layout space.
                callback.activity.findViewById<TextView>(R.id.tv_message_num).visibility = View.GONE
            }
        }
    }

}
