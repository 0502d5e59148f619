/*
 * Applies the parsed assign-enable reply on the main thread. On success with state 1 it hands over
 * to the activity's stopOrderListener; on success with any other state it closes the progress
 * dialog and flips the assign checkbox. On failure it closes the dialog, sends the user to login
 * when the reply's state is 0, and shows the server message.
 */
package com.pelnoro.worker.activity

import android.widget.CheckBox

import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class WorkerMineActivitySetAssignEnableResponseRunnable(
    private val outer: WorkerMineActivitySetAssignEnableCallback,
    private val data: HttpNotResult
) : Runnable {

    override fun run() {
        if (data.isStatus) {
            // The progress dialog is left open on this branch, unlike on every other branch here.
            if (outer.state == 1) {
                // 解除跟单状况
                outer.activity.stopOrderListener()
            } else {
                ProgressDialogUtil.dismiss()
                // 设置接单状态
                val cb: CheckBox = outer.activity.findViewById(R.id.cb_assign)
                // The checkbox is inverted from what it currently shows rather than set to a
                // requested value.
                cb.isChecked = !(outer.activity.findViewById<CheckBox>(R.id.cb_assign)).isChecked
            }
            ToastUtil.showLong(outer.activity, data.message)
        } else {
            ProgressDialogUtil.dismiss()
            if (data.state == 0) {// 账号异常
                MainApp.toLogin(outer.activity)
            }
            ToastUtil.showLong(outer.activity, data.message)
        }
    }
}
