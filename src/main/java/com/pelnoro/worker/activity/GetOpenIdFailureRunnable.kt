/*
 * Shows a network-error toast on the activity held by the callback.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class GetOpenIdFailureRunnable(private val callback: GetOpenIdCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
