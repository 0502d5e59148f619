/*
 * Shows a notice pushed to the app (MyReceiver, custom message type 20) while an activity is up:
 * a dialog-like card with the "content" extra and a button that closes it.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.widget.TextView

import com.pelnoro.R

/**
 * 系统通知
 */
class MessageDialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_dialog)
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra("content")
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { finish() }
    }
}
