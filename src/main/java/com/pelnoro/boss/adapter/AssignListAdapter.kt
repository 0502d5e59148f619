/*
 * Binds each assignable person's name and rounded avatar into an item_assign row, and registers
 * the row's assign button so the adapter's child-click listener receives its taps.
 */
package com.pelnoro.boss.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.Assigninfo
import com.pelnoro.common.util.ImageLoaderUtil

class AssignListAdapter(data: ArrayList<Assigninfo.ListBean>) : BaseQuickAdapter<Assigninfo.ListBean, BaseViewHolder>(R.layout.item_assign, data) {
    override fun convert(helper: BaseViewHolder, item: Assigninfo.ListBean) {
        helper.addOnClickListener(R.id.btn_assign)
        val itemView = helper.itemView
        // true_name is shown as is; no fallback name is chosen here.
        itemView.findViewById<TextView>(R.id.tv_name).text = item.true_name
        ImageLoaderUtil.loadCorners(mContext, item.avatar, itemView.findViewById<ImageView>(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
    }
}
