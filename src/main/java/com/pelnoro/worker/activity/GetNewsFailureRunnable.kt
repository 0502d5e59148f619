/*
 * Shows a network-error toast through the callback's activity for news failures.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class GetNewsFailureRunnable(private val callback: GetNewsCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
