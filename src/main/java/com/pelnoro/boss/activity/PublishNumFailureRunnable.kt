/*
 * A Runnable that shows a long toast with a fixed message on PublishNumCallback's activity.
 */
package com.pelnoro.boss.activity

import android.widget.Toast

class PublishNumFailureRunnable(val callback: PublishNumCallback):Runnable {
    override fun run() {
        Toast.makeText(callback.activity,"网络错误", Toast.LENGTH_LONG).show()
    }

}
