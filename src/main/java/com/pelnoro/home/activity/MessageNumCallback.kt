/*
 * Shows the unread message count (message/messagenumnew) on tv_message_num; counts of 100 or more
 * read "99". A failed status (for example when logged out) changes nothing. showDialog (true from
 * onStart, false on a chat refresh) is kept as NewHomeActivity passes it: nothing in the code tells
 * what it would show, so it changes nothing here.
 */
package com.pelnoro.home.activity

import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.bean.MessageNumInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MessageNumCallback internal constructor(private val activity: NewHomeActivity, private val showDialog: Boolean) :
    Callback {

    override fun onResponse(call: Call, response: Response) {
        val ret = GsonUtil.getInstance().fromJson<HttpResult<MessageNumInfo>>(
            response.body()?.string(),
            object : TypeToken<HttpResult<MessageNumInfo>>() {}.type
        )
        activity.runOnUiThread {
            if (ret.isStatus) {
                val count = ret.result.count
                val num = activity.findViewById<TextView>(R.id.tv_message_num)
                if (count > 0) {
                    num.visibility = View.VISIBLE
                    num.text = if (count < 100) count.toString() else "99"
                } else {
                    num.visibility = View.GONE
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
