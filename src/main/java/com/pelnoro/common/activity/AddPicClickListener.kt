/*
 * Requests write access to external storage when the add-picture control of ImageSelectAdapter is
 * tapped, and on a grant opens the activity's picker with its picture request code and 9. A
 * refusal shows a long toast instead.
 */
package com.pelnoro.common.activity

import android.Manifest
import com.pelnoro.common.adapter.ImageSelectAdapter
import com.pelnoro.common.util.ToastUtil
import com.luck.picture.lib.permissions.RxPermissions

internal class AddPicClickListener(private val activity: PartsEditActivity) : ImageSelectAdapter.onAddPicClickListener {
    override fun onAddPicClick() {
        //没有权限就申请权限，有权限就开启 RxPermissions
        RxPermissions(activity)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        activity.initSelectPic(activity.PIC_SELECTE_CODE, 9)
                    } else {
                        // 拒绝权限请求
                        ToastUtil.showLong(activity, "拒绝权限")
                    }
                }
    }
}
