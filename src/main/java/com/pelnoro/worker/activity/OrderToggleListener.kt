/*
 * Click handler for the order-taking toggle; it does nothing unless the activity's isCheck()
 * passes.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.view.View

class OrderToggleListener internal constructor(private val activity: NewWorkerHomeActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.isCheck()) {
            // An isreceive of "0" resumes listening at once; any other value first asks for
            // confirmation.
            if (activity.isreceive == "0") {
                activity.startOrderListener()
            } else {
                // Only the negative button stops listening; the positive button has no listener
                // and just closes the dialog.
                AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("暂停接单后，您将无法获取新订单的通知或提醒，确定要暂停吗？")
                        .setNegativeButton("确定") { dialog, which -> activity.stopOrderListener() }
                        .setPositiveButton("取消", null)
                        .create().show()
            }
        }
    }
}
