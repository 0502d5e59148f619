/*
 * Finishes the logout flow on the main thread once the stop-order reply arrives. On success it
 * resets the push alias, wipes stored preferences and closes the activity with RESULT_OK. On
 * failure it sends the user to login when the state is 0 and shows the server message.
 */
package com.pelnoro.worker.activity

import android.app.Activity

import cn.jpush.android.api.JPushInterface

import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class WorkerMineActivityStopOrderResponseRunnable(
    private val outer: WorkerMineActivityStopOrderListenerCallback,
    private val data: HttpNotResult
) : Runnable {

    override fun run() {
        ProgressDialogUtil.dismiss()
        if (data.isStatus) {
            // 解除跟单成功
            JPushInterface.setAlias(outer.activity, "", WorkerMineActivityStopOrderAliasCallback)
            MainApp.getPreferencesUtil().clean()
            // The activity's own intent is returned as the result data along with RESULT_OK before
            // the activity finishes.
            outer.activity.setResult(Activity.RESULT_OK, outer.activity.intent)
            outer.activity.finish()
        }else {
            if (data.state == 0) {// 账号异常
                MainApp.toLogin(outer.activity)
            }
            ToastUtil.showLong(outer.activity, data.message)
        }
    }
}
