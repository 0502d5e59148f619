/*
 * Fills each item_classify row with one PartsTabInfo.ChildrenBean: its name goes into the title
 * text, and its thumbnail, together with the ic_logo2 drawable, is handed to ImageLoaderUtil for
 * the row's image view.
 */
package com.pelnoro.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.ImageLoaderUtil
import kotlinx.android.synthetic.main.item_classify.view.*

class ClassifyAdapter(data: List<PartsTabInfo.ChildrenBean>) : BaseQuickAdapter<PartsTabInfo.ChildrenBean, BaseViewHolder>(R.layout.item_classify, data) {
    override fun convert(helper: BaseViewHolder, item: PartsTabInfo.ChildrenBean) {
        helper.itemView.tv_title.text = item.name

        ImageLoaderUtil.load(mContext, item.thumbnail, R.drawable.ic_logo2, helper.itemView.iv_img)

    }

}
