/*
 * Asks for confirmation before removing the WeChat binding. The positive button forwards to the
 * confirm listener, and the negative button only closes the dialog.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.view.View

class WorkerMineActivityUnbindWeChatClickListener(val activity: WorkerMineActivity)
    : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("确认要解除微信绑定吗？")
            .setPositiveButton("确定", WorkerMineActivityUnbindWeChatConfirmListener(this))
            .setNegativeButton("取消", null)
            .create().show()
    }
}
