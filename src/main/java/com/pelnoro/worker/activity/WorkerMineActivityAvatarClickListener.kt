/*
 * Handles a tap on the avatar by asking for permission to write external storage, then passes each
 * permission result to a consumer that may start the avatar upload.
 */
package com.pelnoro.worker.activity

import android.Manifest
import android.view.View

import com.luck.picture.lib.permissions.RxPermissions

class WorkerMineActivityAvatarClickListener(val activity: WorkerMineActivity)
    : View.OnClickListener {

    override fun onClick(view: View) {
        RxPermissions(activity)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(WorkerMineActivityAvatarPermissionConsumer(this))
    }
}
