/*
 * Applies the upload reply on the main thread: on success it reloads the activity's data, and in
 * every case it shows the server message.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil

class WorkerMineActivityUploadImgResponseRunnable(
    private val outer: WorkerMineActivityUploadImgCallback,
    private val data: HttpNotResult
) : Runnable {

    override fun run() {
        if (data.isStatus) {
            // 更新成功，刷新数据
            outer.activity.getData()
        }
        ToastUtil.showLong(outer.activity, data.message)
    }
}
