/*
 * A Runnable whose only action is dismissing the shared progress dialog.
 */
package com.pelnoro.common.activity

import com.pelnoro.common.widget.ProgressDialogUtil

object PartsEditActivityTabsFailure : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
    }
}
