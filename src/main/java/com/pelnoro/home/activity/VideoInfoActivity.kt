/*
 * Plays one video. The "data" extra is the video's URL and the optional "title" extra names the
 * screen (the order adapters pass "现场反馈"/"维修完成", chat "视频", the publish detail "视频详情").
 * The video starts as soon as it is prepared; a MediaController gives pause and seek.
 */
package com.pelnoro.home.activity

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity

/**
 * 视频详情
 */
class VideoInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_info)
        initView()
    }

    private fun initView() {
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_center_title).text = if (TextUtils.isEmpty(title)) "视频" else title
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // getStringExtra returns null when the "data" extra was not supplied: nothing is played.
        val url = intent.getStringExtra("data")
        if (!TextUtils.isEmpty(url)) {
            val videoView = findViewById<VideoView>(R.id.video_view)
            videoView.setMediaController(MediaController(this))
            videoView.setVideoURI(Uri.parse(url))
            videoView.setOnPreparedListener { videoView.start() }
        }
    }

    override fun onPause() {
        findViewById<VideoView>(R.id.video_view).pause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<VideoView>(R.id.video_view).stopPlayback()
        super.onDestroy()
    }
}
