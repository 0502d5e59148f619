/*
 * Handles a click by requesting write access to external storage. Once access is granted, it opens
 * the activity's picker with its video request code and a count of 1. A refusal shows a long toast
 * instead.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.view.View
import com.pelnoro.common.util.ToastUtil
import com.luck.picture.lib.permissions.RxPermissions

internal class InitClickListener(private val activity: PartsEditActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        //没有权限就申请权限，有权限就开启 RxPermissions
        RxPermissions(activity)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        activity.initSelectPic(activity.VIDEO_SELECTE_CODE,1)
                    } else {
                        // 拒绝权限请求
                        ToastUtil.showLong(activity, "拒绝权限")
                    }
                }
    }
}
