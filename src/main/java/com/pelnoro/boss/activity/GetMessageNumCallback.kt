/*
 * Updates the unread-message badge tv_message_num on BossMineActivity from an HttpResult<Int>
 * reply. The reply is parsed on the network thread, and the badge changes on the UI thread.
 */
package com.pelnoro.boss.activity

import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetMessageNumCallback(private val activity: BossMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val result = GsonUtil.getInstance().fromJson<HttpResult<Int>>(response.body()?.string(), object : TypeToken<HttpResult<Int>>(){}.type)
        activity.runOnUiThread {
            // A failed status leaves the badge untouched and shows nothing. Only a network error
            // produces a toast.
            if (result.isStatus) {
                val number = result.result
                // Zero or a negative count hides the badge. For example, 5 shows "5" and 0 hides
                // it.
                if (number > 0) {
                    activity.findViewById<TextView>(R.id.tv_message_num).visibility = View.VISIBLE
                    // Counts of 100 or more are shown as "99"
                    activity.findViewById<TextView>(R.id.tv_message_num).text = if (number < 100) {
                        number.toString()
                    } else {
                        "99"
                    }
                } else {
                    activity.findViewById<TextView>(R.id.tv_message_num).visibility = View.GONE
                }
            }
        }
    }
}
