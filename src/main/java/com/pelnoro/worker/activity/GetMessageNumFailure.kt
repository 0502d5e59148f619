/*
 * A Runnable that shows a network-error toast on WorkerMineActivity when run.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class GetMessageNumFailure(private val activity: WorkerMineActivity) : Runnable {
    override fun run() {
        ToastUtil.showLong(activity, "网络错误")
    }
}
