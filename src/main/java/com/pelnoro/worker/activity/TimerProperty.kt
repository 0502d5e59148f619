/*
 * Wraps the activity's timer field as a mutable property reference; set throws unless given a
 * non-null CountDownTimer, and get returns the current timer.
 */
package com.pelnoro.worker.activity

import android.os.CountDownTimer
import kotlin.jvm.internal.MutablePropertyReference0Impl

class TimerProperty(activity: NewWorkerHomeActivity) : MutablePropertyReference0Impl(activity,
        NewWorkerHomeActivity::class.java,
        "timer",
        "getTimer()Landroid/os/CountDownTimer;", 0) {
    override fun set(value: Any?) {
        (receiver as NewWorkerHomeActivity).timer = value as CountDownTimer
    }
    override fun get(): Any? = (receiver as NewWorkerHomeActivity).timer
}
