/*
 * Fills each category row with the entry's name and its total count.
 */
package com.pelnoro.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.PartsTabInfo
import kotlinx.android.synthetic.main.item_file_cat.view.*

class FileCatAdapter(data: ArrayList<PartsTabInfo>) : BaseQuickAdapter<PartsTabInfo, BaseViewHolder>(R.layout.item_file_cat, data) {
    override fun convert(helper: BaseViewHolder, item: PartsTabInfo) {
        val view = helper.itemView
        view.tv_title.text = item.name
        // The count is followed by the suffix 篇, so a total of 3 shows as "3篇".
        view.tv_num.text = item.total.toString() + "篇"
    }

}
