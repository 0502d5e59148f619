/*
 * Ends the pull-to-refresh animation on the UI thread after a failed order list request; the list
 * and map keep their current contents.
 */
package com.pelnoro.worker.activity

import com.pelnoro.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RequestOrderListFailureRunnable(private val callback: RequestOrderListCallback) : Runnable{
    override fun run() {
        callback.home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }
}
