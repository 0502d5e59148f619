/*
 * Rebuilds the scrolling news strip on the UI thread from a parsed news result.
 */
package com.pelnoro.worker.activity

import android.text.TextUtils
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.TextViewVerticalMore
import com.pelnoro.common.util.ToastUtil

class GetNewsResponseRunnable(private val callback: GetNewsCallback,
                              private val data: HttpResultList<String>) : Runnable {
    override fun run() {
        if (data.isStatus) {
            // Clearing first keeps repeated fetches from appending duplicate headlines; an empty
            // result leaves the strip with no views.
            callback.activity.views.clear()
            for (text in data.result) {
                val view = TextView(callback.activity)
                view.text = text
                // Each headline takes one line and is cut with an ellipsis at the end.
                view.setLines(1)
                view.ellipsize = TextUtils.TruncateAt.END
                callback.activity.views.add(view)
            }
            callback.activity.findViewById<TextViewVerticalMore>(R.id.tv_news).setViews(callback.activity.views)
        } else {
            // Failures other than state 0 are ignored silently; state 0 opens login and shows the
            // server message.
            if (data.state == 0) {
                MainApp.toLogin(callback.activity)
                ToastUtil.showLong(callback.activity, data.message)
            }
        }
    }
}
