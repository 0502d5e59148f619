/*
 * Handles the reply to a news request: it parses a JSON list of strings and shows each one as a
 * single-line TextView in the activity's TextViewVerticalMore widget. The body is parsed on the
 * OkHttp thread, and the views are built inside runOnUiThread. It shares the activity's views
 * list, which is refilled each time. Failures are passed to NewsFailureRunnable.
 */
package com.pelnoro.home.activity

import android.text.TextUtils
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.TextViewVerticalMore
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class NewsCallback internal constructor(val activity: NewHomeActivity) :
    Callback {

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        // The body can be read only once, so it is parsed here, before switching to the UI thread.
        val ret = try {
            gson.fromJson<HttpResultList<String>>(
                response.body()?.string(),
                object : TypeToken<HttpResultList<String>>() {

                }.type
            )
        } catch (e: Exception) {
            null
        }
        if (ret == null) {
            activity.runOnUiThread(NewsFailureRunnable(this))
            return
        }
        activity.runOnUiThread {
            if (ret.isStatus) {
                //通知成功
                activity.views.clear()
                for (i in ret.result.indices) {
                    val view = TextView(activity)
                    view.text = ret.result[i]
                    view.setLines(1)
                    // Each headline is kept to one line, and longer text is cut off with an
                    // ellipsis at the end.
                    view.ellipsize = TextUtils.TruncateAt.END
                    activity.views.add(view)
                }
                // This runs only after the list is fully built, so the widget gets every view at
                // once.
                activity.findViewById<TextViewVerticalMore>(R.id.tv_news)
                    .setViews(activity.views)
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(NewsFailureRunnable(this))
    }
}
