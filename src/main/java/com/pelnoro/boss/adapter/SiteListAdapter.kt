/*
 * Lists sites by address and registers taps on the delete control and on the content area. The
 * hosting screen's child-click listener can tell the two apart by view id. The address text is
 * stretched to the full screen width.
 */
package com.pelnoro.boss.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.BuildListInfo

import java.util.ArrayList

class SiteListAdapter(data: ArrayList<BuildListInfo.ListBean>) : BaseQuickAdapter<BuildListInfo.ListBean, BaseViewHolder>(R.layout.item_site, data) {

    override fun convert(helper: BaseViewHolder, item: BuildListInfo.ListBean) {
        helper.addOnClickListener(R.id.tv_delete)
            .addOnClickListener(R.id.ll_content)
        helper.itemView.apply {
            val tvName = findViewById<TextView>(R.id.tv_address)
            tvName.text = item.address

            // The width in pixels is read from the display metrics on each bind.
            val width = mContext.resources.getDisplayMetrics().widthPixels

            // 地址栏宽度设为屏幕宽度
            val layoutParams = tvName!!.layoutParams
            layoutParams.width = width
             // The params are assigned back so that the view picks up the new width.
             tvName.layoutParams = layoutParams
        }
    }


}
