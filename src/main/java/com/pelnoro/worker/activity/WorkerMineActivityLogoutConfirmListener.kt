/*
 * Runs when logout is confirmed and starts the sequence by calling the activity's setAssignEnable
 * with 0 and 1.
 */
package com.pelnoro.worker.activity

import android.content.DialogInterface

class WorkerMineActivityLogoutConfirmListener(
    private val outer: WorkerMineActivityLogoutClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.activity.setAssignEnable(0, 1)
    }
}
