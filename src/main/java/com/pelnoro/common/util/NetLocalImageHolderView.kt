/*
 * Binds one ConvenientBanner page to an image URL and loads it into iv_banner with a 10-pixel
 * rounded-corner crop. The load is skipped once the owning Activity is finishing or destroyed.
 */
package com.pelnoro.common.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelnoro.R

class NetLocalImageHolderView(itemView: View, private val mContext: Context) : Holder<String>(itemView) {
    private lateinit var mImageView: ImageView
    override fun initView(itemView: View) {
        mImageView = itemView.findViewById(R.id.iv_banner)
    }

    override fun updateUI(data: String) {
        if (!isDestroy(mContext as Activity)) {
            val options = RequestOptions.bitmapTransform(RoundedCorners(10))
            Glide.with(mContext as Activity).load(data).apply(options).into(mImageView)
        }
    }

    fun isDestroy(mActivity: Activity?): Boolean {
        // isDestroyed exists only from API 17, so the version test guards the call. Glide refuses
        // to start loads for a destroyed Activity.
        return mActivity == null || mActivity.isFinishing || Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed
    }
}
