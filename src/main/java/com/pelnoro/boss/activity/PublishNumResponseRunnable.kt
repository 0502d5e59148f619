/*
 * A Runnable that writes four counts from a parsed HttpResult<PublishStateNumInfo> into the
 * publish-summary TextViews of PublishNumCallback's activity. It changes views, so it must be
 * posted to the UI thread.
 */
package com.pelnoro.boss.activity

import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.HttpResult

class PublishNumResponseRunnable(val callback: PublishNumCallback,val data: HttpResult<PublishStateNumInfo>):Runnable {
    override fun run() {
        // The fields map to views out of order: _$4 fills tv_publish_all, _$2 finish, _$1 show,
        // and _$3 outtime.
        callback.activity.findViewById<TextView>(R.id.tv_publish_all).text = data.result.`_$4`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_finish).text = data.result.`_$2`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_show).text = data.result.`_$1`.count
        callback.activity.findViewById<TextView>(R.id.tv_publish_outtime).text = data.result.`_$3`.count
    }

}
