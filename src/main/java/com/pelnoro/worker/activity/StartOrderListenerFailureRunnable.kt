/*
 * Shows a network error toast on the UI thread when the start-listening request fails; the
 * listening state is left unchanged.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class StartOrderListenerFailureRunnable(private val callback: StartOrderListenerCallback):Runnable {
    override fun run() {
        ToastUtil.showLong(callback.home, "网络错误")
    }
}
