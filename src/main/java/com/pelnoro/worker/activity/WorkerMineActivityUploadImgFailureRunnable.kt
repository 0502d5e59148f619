/*
 * Shows a long network-error toast on the main thread when the image upload fails; no progress
 * dialog is dismissed.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class WorkerMineActivityUploadImgFailureRunnable(
    private val outer: WorkerMineActivityUploadImgCallback
) : Runnable {

    override fun run() {
        ToastUtil.showLong(outer.activity, "网络错误")
    }
}
