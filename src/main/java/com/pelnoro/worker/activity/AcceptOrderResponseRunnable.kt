/*
 * Applies a parsed accept-order result on the UI thread, after first hiding the progress dialog.
 */
package com.pelnoro.worker.activity

import android.content.Intent
import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class AcceptOrderResponseRunnable(private val callback: AcceptOrderCallback,
                                  private val data: HttpNotResult) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        if (data.isStatus) {
            // Reloads the order list around the worker's stored coordinates, with an empty third
            // argument, before opening WorkerOrderActivity.
            callback.activity.requestOrderList(callback.activity.myLongitude.toString(), callback.activity.myLatitude.toString(), "")
            ToastUtil.showLong(callback.activity, "接单成功")
            callback.activity.startActivity(Intent(callback.activity, WorkerOrderActivity::class.java))
        } else {
            // State 0 sends the user to login first; the server message is shown for every
            // failure.
            if (data.state == 0) {
                MainApp.toLogin(callback.activity)
            }
            ToastUtil.showLong(callback.activity, data.message)
        }
    }
}
