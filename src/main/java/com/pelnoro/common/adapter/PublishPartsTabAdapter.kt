/*
 * Shows each string as a named tab in item_parts_tab. Registering iv_del sends taps on the delete
 * icon to the host's child click listener.
 */
package com.pelnoro.common.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R

class PublishPartsTabAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_parts_tab, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.iv_del)
        val view = helper.itemView
        view.findViewById<TextView>(R.id.tv_name).text = item
    }
}
