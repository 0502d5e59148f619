/*
 * Handles the WeChat user-info reply on the UI thread. A non-empty openid goes to bindWeChat, and
 * the progress dialog stays open. An empty openid closes the dialog and shows an
 * authorization-failure toast.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.bean.WeChatUserInfo
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

class OpenIdResponseRunnable(private val callback: OpenIdCallback, private val data: WeChatUserInfo) : Runnable {
    override fun run() {
        val openid = data.openid
        if (openid.isNotEmpty()) {
            // The progress dialog is not dismissed here, so bindWeChat's later steps take over
            // that dialog.
            callback.activity.bindWeChat(openid)
        } else {
            ProgressDialogUtil.dismiss()
            ToastUtil.showLong(callback.activity, "微信授权失败")
        }
    }
}
