/*
 * Asks the user to confirm removing the WeChat binding, and calls the activity's deleteWeChatBind
 * only on confirm.
 */
package com.pelnoro.boss.activity

import android.app.AlertDialog
import android.view.View

class WeChatUnbindClickListener(private val activity: BossMineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("确认要解除微信绑定吗？")
            .setPositiveButton("确定") { _, _ ->
                activity.deleteWeChatBind()
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }
}
