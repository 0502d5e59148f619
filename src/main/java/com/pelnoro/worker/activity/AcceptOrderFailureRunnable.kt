/*
 * Runs after a failed accept request: hides the progress dialog, then shows a network-error toast.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class AcceptOrderFailureRunnable(private val callback: AcceptOrderCallback) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
