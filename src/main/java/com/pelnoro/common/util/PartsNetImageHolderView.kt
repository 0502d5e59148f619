/*
 * Binds one ConvenientBanner page to a PartsBannerInfo, loading its img_url into iv_banner with
 * Glide and a 15-pixel rounded-corner crop.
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
import com.pelnoro.common.bean.PartsBannerInfo

class PartsNetImageHolderView(itemView: View, private val mContext: Context) : Holder<PartsBannerInfo>(itemView) {
    private lateinit var mImageView: ImageView
    override fun initView(itemView: View) {
        // banner是轮播图，xml文件中id设置为iv_banner
        mImageView = itemView.findViewById(R.id.iv_banner)
    }

    override fun updateUI(data: PartsBannerInfo) {
        // mContext must be an Activity or this cast throws ClassCastException. When the Activity
        // is finishing or destroyed, the load is skipped and the view keeps whatever it showed
        // before.
        if (!isDestroy(mContext as Activity)) {
            // RoundedCorners takes its radius in pixels, so 15 does not scale with screen density.
            val options = RequestOptions.bitmapTransform(RoundedCorners(15))
            Glide.with(mContext as Activity).load(data.img_url).apply(options).into(mImageView)
        }
    }

    fun isDestroy(mActivity: Activity?): Boolean {
        return mActivity == null || mActivity.isFinishing || Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed
    }
}
