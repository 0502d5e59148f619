/*
 * Applies the start-listening result on the UI thread. Success marks the activity as receiving,
 * plays the prompt tone, switches the button and shows a notice. Failure shows the server message.
 */
package com.pelnoro.worker.activity

import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil

class StartOrderListenerResponseRunnable(
        private val callback: StartOrderListenerCallback,
        private val data: HttpNotResult?
) : Runnable{
    override fun run() {
        if (data!!.isStatus) {
            // The state value "1" is stored in isreceive and passed to changeBtnState.
            callback.home.isreceive = ("1")
            callback.home.startPromptTone()
            callback.home.changeBtnState("1")
            ToastUtil.showLong(callback.home, "已开始听单,为了保证正常接听发单信息,请不要清理手机缓存,以免无法收到发单信息.")
        } else {
            // state 0 also sends the user to login; the server message is toasted in every failure
            // case.
            if (data.state == 0) {
                MainApp.toLogin(callback.home)
            }
            ToastUtil.showLong(callback.home, data.message)
        }
    }
}
