/*
 * Shows a long network-error toast on the UI thread when the publish-count request fails.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class PublishNumFailureRunnable(private val callback: WorkerMineActivityGetPublishNumCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
