/*
 * Closes a UserAgreementDialog when clicked. The dialog is read from the ObjectRef at click time,
 * so the ref can be filled after the listener is created.
 */
package com.pelnoro.home.activity

import android.view.View
import com.pelnoro.worker.widget.UserAgreementDialog
import kotlin.jvm.internal.Ref

class FirstDismissListener(private val udialog: Ref.ObjectRef<UserAgreementDialog>):View.OnClickListener {
    override fun onClick(v: View?) {
        udialog.element.dismiss()
    }

}
