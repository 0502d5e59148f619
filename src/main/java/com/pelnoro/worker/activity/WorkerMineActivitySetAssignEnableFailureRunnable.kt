/*
 * Runs on the main thread after the assign-enable request fails at network level, closing the
 * progress dialog and showing a long network-error toast.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class WorkerMineActivitySetAssignEnableFailureRunnable(
    private val outer: WorkerMineActivitySetAssignEnableCallback
) : Runnable {

    override fun run() {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(outer.activity, "网络错误")
    }
}
