/*
 * Shows one picture in full. The string from the "data" extra is loaded into iv_pic through
 * ImageLoaderUtil, and tapping the picture closes the activity.
 */
package com.pelnoro.home.activity

import android.os.Bundle
import android.widget.ImageView
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.ImageLoaderUtil

class PicInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_info)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_pic).setOnClickListener { finish() }
        // getStringExtra returns null when the "data" extra was not supplied.
        val pic = intent.getStringExtra("data")
        ImageLoaderUtil.load(this, pic, findViewById<ImageView>(R.id.iv_pic))
    }

}
