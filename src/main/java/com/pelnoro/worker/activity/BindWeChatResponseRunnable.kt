/*
 * Shows the server message for every binding result, success included.
 */
package com.pelnoro.worker.activity

import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil

class BindWeChatResponseRunnable(private val callback: BindWeChatCallback,
                                 private val data: HttpNotResult) : Runnable {
    override fun run() {
        // Only a failed result with state 0 opens the login screen before the toast.
        if (!data.isStatus && data.state == 0)
            MainApp.toLogin(callback.activity)
        ToastUtil.showLong(callback.activity, data.message)
    }

}
