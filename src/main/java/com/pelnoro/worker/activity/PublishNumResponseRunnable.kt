/*
 * Writes four publish-state counts into their TextViews on the UI thread. It reads data.result
 * directly, without looking at isStatus.
 */
package com.pelnoro.worker.activity

import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.HttpResult

class PublishNumResponseRunnable(private val callback: WorkerMineActivityGetPublishNumCallback, private val data: HttpResult<PublishStateNumInfo>) : Runnable {
    override fun run() {
        // Fields are mapped by position: `_$4` goes to all, `_$2` to finish, `_$1` to show, and
        // `_$3` to outtime. Each count string is shown unchanged.
        callback.activity.findViewById<TextView>(R.id.tv_publish_all).text = data.result.`_$4`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_finish).text = data.result.`_$2`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_show).text = data.result.`_$1`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_outtime).text = data.result.`_$3`.count
    }

}
