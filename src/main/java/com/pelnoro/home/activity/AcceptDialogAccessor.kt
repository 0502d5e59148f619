/*
 * Reads and writes the activity's accept_dialog field. The getter may return null, while the
 * setter only accepts a non-null dialog.
 */
package com.pelnoro.home.activity

import android.app.Dialog

class AcceptDialogAccessor(private val activity: NewHomeActivity) {
    fun getAcceptDialog(): Dialog? {
        return activity.accept_dialog
    }

    fun setAcceptDialog(dialog: Dialog) {
        activity.accept_dialog = dialog
    }
}
