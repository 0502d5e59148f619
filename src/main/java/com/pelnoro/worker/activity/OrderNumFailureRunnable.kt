/*
 * Shows a long network-error toast on the UI thread when the order-count request fails.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class OrderNumFailureRunnable(private val callback: OrderNumCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
