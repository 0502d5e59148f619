/*
 * Shows a list of strings as images, handing each string, the adapter's context and the row's
 * iv_pic view to ImageLoaderUtil.load.
 */
package com.pelnoro.worker.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.util.ImageLoaderUtil

class PicAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic,data){
    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoaderUtil.load(mContext,item,helper.itemView.findViewById<ImageView>(R.id.iv_pic))
    }
}
