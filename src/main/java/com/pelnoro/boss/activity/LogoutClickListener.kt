/*
 * Shows a confirmation dialog on click and does nothing on cancel. On confirm it runs the
 * push-alias and cache cleanup noted inline, returns RESULT_OK with the activity's own intent, and
 * closes the activity.
 */
package com.pelnoro.boss.activity

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.pelnoro.MainApp

class LogoutClickListener(private val activity: BossMineActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("确认要退出当前登录吗？")
            .setPositiveButton("确认") { _, _ ->

                //清除JPush推送别名，使后台推送不再推送到本设备上
                JPushInterface.setAlias(
                    activity,
                    "",
                    TagAliasCallback { i, s, _ ->
                        Log.d("TAG", "gotResult: i=$i,s=$s")
                    })
                //清除缓存
                MainApp.getPreferencesUtil().clean()
                // The result must be set before finish() so that the caller receives RESULT_OK and
                // can react to the logout.
                activity.setResult(Activity.RESULT_OK, activity.intent)
                activity.finish()
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }
}
