/*
 * Shows a network-error toast through the callback's activity when binding fails.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class BindWeChatFailureRunnable(private val callback: BindWeChatCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
