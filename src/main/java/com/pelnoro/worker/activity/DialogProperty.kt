/*
 * Wraps the activity's dialog field as a mutable property reference; get and set read and write it
 * on the receiver activity.
 */
package com.pelnoro.worker.activity

import com.pelnoro.worker.widget.AcceptDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class DialogProperty(activity: NewWorkerHomeActivity) : MutablePropertyReference0Impl(activity,
        NewWorkerHomeActivity::class.java,
        "dialog",
        "getDialog()Lcom/pelnoro/worker/widget/AcceptDialog;", 0) {
    /**
     * Throws if value is null or not an AcceptDialog.
     */
    override fun set(value: Any?) {
        (receiver as NewWorkerHomeActivity).dialog = value as AcceptDialog
    }
    override fun get(): Any? = (receiver as NewWorkerHomeActivity).dialog
}
