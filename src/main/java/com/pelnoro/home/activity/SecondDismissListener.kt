/*
 * Dismisses the UserAgreementDialog held in the shared ObjectRef. The ref is read only when the
 * click happens, not when the listener is built.
 */
package com.pelnoro.home.activity

import android.view.View
import com.pelnoro.worker.widget.UserAgreementDialog
import kotlin.jvm.internal.Ref

class SecondDismissListener(private val udialog: Ref.ObjectRef<UserAgreementDialog>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        udialog.element.dismiss()
    }

}
