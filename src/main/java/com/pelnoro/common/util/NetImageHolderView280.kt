/*
 * Binds one ConvenientBanner page to a BannerTypeBean, showing its url in iv_banner through Glide
 * and toggling the iv_start overlay according to its type.
 */
package com.pelnoro.common.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.pelnoro.R
import com.pelnoro.common.bean.BannerTypeBean

class NetImageHolderView280(itemView: View, private val mContext: Context) : Holder<BannerTypeBean>(itemView) {
    private lateinit var mImageView: ImageView
    override fun initView(itemView: View) {
        // banner是轮播图，xml文件中id设置为iv_banner
        mImageView = itemView.findViewById(R.id.iv_banner)
    }

    override fun updateUI(data: BannerTypeBean) {
        // Type 1 shows iv_start and any other value hides it. Both branches set visibility so a
        // page bound again never keeps the previous overlay state, and this runs even when the
        // image load is skipped.
        if (data.type == 1) {
            itemView.findViewById<ImageView>(R.id.iv_start).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_start).visibility = View.GONE
        }
        if (!isDestroy(mContext as Activity)) {
            Glide.with(mContext as Activity).load(data.url).into(mImageView)
        }
    }

    fun isDestroy(mActivity: Activity?): Boolean {
        return mActivity == null || mActivity.isFinishing || Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed
    }
}
