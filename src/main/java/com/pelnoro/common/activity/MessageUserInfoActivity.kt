/*
 * Shows a message sender's avatar, name, phone number and optional company, all taken from intent
 * extras set by the caller. It also lets the user copy that number to the clipboard or open the
 * dialer with it.
 */
package com.pelnoro.common.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnoro.R
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil

/**
 * 发信人信息
 */
class MessageUserInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_user_info)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "用户信息"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val userName = intent.getStringExtra("user_name")
        val trueName = intent.getStringExtra("true_name")
        val avatar = intent.getStringExtra("avatar")

        val companyName = intent.getStringExtra("company_name")
        // The company row stays hidden unless a non-empty company_name extra is supplied.
        if (!companyName.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_company).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_company).text = companyName
        }

        ImageLoaderUtil.loadCorners(this@MessageUserInfoActivity, avatar, findViewById<ImageView>(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
        findViewById<TextView>(R.id.tv_name).text = trueName
        // The user_name extra is shown as the phone number, and the copy and dial actions below
        // read it back from tv_phone.
        findViewById<TextView>(R.id.tv_phone).text = userName

        findViewById<TextView>(R.id.tv_copy_phone).setOnClickListener {
            if (copy(findViewById<TextView>(R.id.tv_phone).text.toString())) {
                ToastUtil.showLong(this@MessageUserInfoActivity, "复制手机号成功")
            }
        }

        findViewById<TextView>(R.id.tv_call_phone).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + findViewById<TextView>(R.id.tv_phone).text.toString())
            startActivity(intent)
        }
    }

    /**
     * Returns false if any step of the clipboard write throws, so the caller shows its success
     * toast only when the copy went through.
     */
    private fun copy(copyStr: String): Boolean {
        var ret: Boolean

        try {

            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("Label", copyStr)// 对应lable标签
            cmb.primaryClip = clipData

            ret = true

        } catch (e: Exception) {
            ret = false
        }

        return ret
    }
}
