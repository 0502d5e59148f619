/*
 * Shows a network error toast on the UI thread, through the listener's home activity, when
 * stopping order listening fails.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class StopOrderListenerFailureRunnable(private val callback: NewWorkerHomeStopOrderListener):Runnable {
    override fun run() {
        ToastUtil.showLong(callback.home, "网络错误")
    }

}
