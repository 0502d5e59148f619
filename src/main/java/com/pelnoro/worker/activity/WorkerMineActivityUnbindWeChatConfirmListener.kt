/*
 * Called when the WeChat-unbind dialog is confirmed; it passes the work to the activity's
 * deleteWeChatBind.
 */
package com.pelnoro.worker.activity

import android.content.DialogInterface

class WorkerMineActivityUnbindWeChatConfirmListener(
    private val outer: WorkerMineActivityUnbindWeChatClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.activity.deleteWeChatBind()
    }
}
