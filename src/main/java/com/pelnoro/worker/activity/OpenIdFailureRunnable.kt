/*
 * Runs on the UI thread when the openid request fails. It closes the progress dialog and shows a
 * long network-error toast.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class OpenIdFailureRunnable(private val callback: OpenIdCallback) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
