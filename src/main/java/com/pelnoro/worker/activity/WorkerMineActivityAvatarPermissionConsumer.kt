/*
 * Receives the storage permission result from the avatar click listener.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil
import com.luck.picture.lib.permissions.Permission

import io.reactivex.functions.Consumer

class WorkerMineActivityAvatarPermissionConsumer(
    private val outer: WorkerMineActivityAvatarClickListener
) : Consumer<Permission> {

    override fun accept(permission: Permission) {
        // When the permission is granted, the upload starts on the activity; otherwise a long
        // toast reports the refusal.
        if (permission.granted) {
            // 用户已经同意该权限
            outer.activity.uploadAvatar()
        } else {
            ToastUtil.showLong(outer.activity, "拒绝权限")
        }
    }
}
