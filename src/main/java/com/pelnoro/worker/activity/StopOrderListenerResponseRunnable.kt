/*
 * Applies the stop-listening result on the UI thread, following the same steps as the start flow
 * but with state "0".
 */
package com.pelnoro.worker.activity

import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil

class StopOrderListenerResponseRunnable(
        private val callback: NewWorkerHomeStopOrderListener,
        private val data: HttpNotResult?
) : Runnable{
    override fun run() {
        if (data!!.isStatus) {
            // On success isreceive and the button state become "0" and the prompt tone plays. On
            // failure, state 0 also sends the user to login.
            callback.home.isreceive = ("0")
            callback.home.startPromptTone()
            callback.home.changeBtnState("0")
            ToastUtil.showLong(callback.home, "已停止听单")
        } else {
            if (data.state == 0) {
                MainApp.toLogin(callback.home)
            }
            ToastUtil.showLong(callback.home, data.message)
        }
    }
}
