/*
 * Shows a confirmation dialog when the logout control is tapped. Only the positive button
 * continues, through the confirm listener; the negative button has no listener and just closes the
 * dialog.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.view.View

class WorkerMineActivityLogoutClickListener(val activity: WorkerMineActivity)
    : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("确认要退出当前登录吗？")
            .setPositiveButton("确认", WorkerMineActivityLogoutConfirmListener(this))
            .setNegativeButton("取消", null)
            .create().show()
    }
}
