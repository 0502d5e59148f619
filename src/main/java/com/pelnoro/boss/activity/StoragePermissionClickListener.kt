/*
 * On click, this asks for write-storage permission and starts the avatar upload once the
 * permission is granted. A refusal only shows a long toast.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.view.View
import com.pelnoro.common.util.ToastUtil
import com.luck.picture.lib.permissions.RxPermissions

class StoragePermissionClickListener(private val activity: BossMineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        RxPermissions(activity)
            .requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe {
                if (it.granted) {
                    activity.uploadAvatar()
                } else {
                    ToastUtil.showLong(activity, "拒绝权限")
                }
            }
    }
}
