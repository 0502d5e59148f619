/*
 * Counts down on a grab button, rewriting its label on each tick as minutes and seconds and
 * resetting it to the plain label when done.
 */
package com.pelnoro.worker.activity

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.Button
import java.text.DecimalFormat

class StartTimeCountDownTimer(private val btnSubmit:Button,private val time:Long,
                              millisInFuture: Long, countDownInterval: Long)
    :CountDownTimer(millisInFuture, countDownInterval){
    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // The pattern #00 pads each part to at least two digits.
        val format = DecimalFormat("#00")
        // Above one minute both parts are computed: 125000 ms gives 125000/60000 = 2 and
        // 125000%60000/1000 = 5, shown as 02:05. At or below 60000 ms the minutes are fixed at 00.
        if (millisUntilFinished > 1000 * 60) {
            btnSubmit.text = "抢单(" +
                    format.format(millisUntilFinished / (1000 * 60)) + ":" +
                    format.format(millisUntilFinished % (1000 * 60) / 1000) +
                    ")"
        } else {
            btnSubmit.text = "抢单(00" +
                    ":" +
                    format.format(millisUntilFinished % (1000 * 60) / 1000) +
                    ")"
        }
    }

    override fun onFinish() {
        btnSubmit.text = "抢单"
    }

}
