/*
 * Runnable for a failed unbind request: it closes the progress dialog and shows a network-error
 * toast on the callback's activity.
 */
package com.pelnoro.boss.activity

import android.widget.Toast

import com.pelnoro.common.widget.ProgressDialogUtil

class DeleteWeChatBindFailureTask(private val callback: DeleteWeChatBindCallback) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        Toast.makeText(callback.activity, "网络错误", Toast.LENGTH_LONG).show()
    }
}
