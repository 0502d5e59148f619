/*
 * Shows each string of a list in an item_video row by passing it to ImageLoaderUtil.load with the
 * iv_video image view; no player is bound here.
 */
package com.pelnoro.worker.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.util.ImageLoaderUtil

/***
 * 视频
 */
class VideoAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video,data){
    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoaderUtil.load(mContext,item,helper.itemView.findViewById<ImageView>(R.id.iv_video))
    }
}
