/*
 * Main-thread handler for a failed stop-order request: it closes the progress dialog and shows a
 * long network-error toast.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class WorkerMineActivityStopOrderFailureRunnable(
    private val outer: WorkerMineActivityStopOrderListenerCallback
) : Runnable {

    override fun run() {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(outer.activity, "网络错误")
    }
}
