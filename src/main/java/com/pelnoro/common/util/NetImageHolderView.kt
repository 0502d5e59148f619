/*
 * Binds one ConvenientBanner page to an image URL: initView caches iv_banner, and updateUI loads
 * the String into it with Glide.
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

class NetImageHolderView(itemView: View, private val mContext: Context) : Holder<String>(itemView) {
    private lateinit var mImageView: ImageView
    override fun initView(itemView: View) {
        // banner是轮播图，xml文件中id设置为iv_banner
        mImageView = itemView.findViewById(R.id.iv_banner)
    }

    override fun updateUI(data: String) {
        // The cast requires an Activity context. When that Activity is finishing or destroyed, the
        // load is skipped and the view keeps its previous image.
        if (!isDestroy(mContext as Activity)) {
            Glide.with(mContext as Activity).load(data).into(mImageView)
        }
    }

    fun isDestroy(mActivity: Activity?): Boolean {
        return mActivity == null || mActivity.isFinishing || Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed
    }
}
