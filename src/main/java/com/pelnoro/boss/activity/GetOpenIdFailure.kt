/*
 * Runnable that dismisses the shared progress dialog, then toasts a network error on
 * callback.activity.
 */
package com.pelnoro.boss.activity

import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class GetOpenIdFailure(private val callback: OpenIdCallback) : Runnable {

    override fun run() {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
