/*
 * Binds each BannerInfo to an item_case_pic row by loading its img_url into iv_pic through
 * ImageLoaderUtil.loadCorners with a corner value of 10. No child click listeners are registered
 * here.
 */
package com.pelnoro.common.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.home.bean.BannerInfo

class CasePicsAdapter(data : ArrayList<BannerInfo>) : BaseQuickAdapter<BannerInfo, BaseViewHolder>(
    R.layout.item_case_pic,data) {

    override fun convert(helper: BaseViewHolder, item: BannerInfo) {
        val itemView = helper.itemView
        ImageLoaderUtil.loadCorners(mContext,item.img_url,itemView.findViewById<ImageView>(R.id.iv_pic),10)

    }

}
