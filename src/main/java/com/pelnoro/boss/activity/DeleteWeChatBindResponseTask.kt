/*
 * Runnable that applies a parsed unbind reply to the activity held by DeleteWeChatBindCallback: it
 * closes the progress dialog, updates the WeChat views and toasts the server message.
 */
package com.pelnoro.boss.activity

import android.view.View
import android.widget.TextView

import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class DeleteWeChatBindResponseTask(private val callback: DeleteWeChatBindCallback,
                                   private val data:HttpNotResult) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        // Success shows the bind entry and hides the unbind entry. A failure with state 0 sends
        // the user to login, and other failures only get the toast.
        if (data.isStatus) {
            callback.activity.findViewById<TextView>(R.id.tv_wechat).visibility = View.VISIBLE
            callback.activity.findViewById<TextView>(R.id.tv_wechat_nobind).visibility =
                    View.GONE
        } else {
            if (data.state == 0) {
                MainApp.toLogin(callback.activity)
            }
        }
        ToastUtil.showLong(callback.activity, data.message)
    }

}
