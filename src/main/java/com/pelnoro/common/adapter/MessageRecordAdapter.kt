package com.pelnoro.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.ChatListBean
import com.pelnoro.common.util.ImageLoaderUtil

class MessageRecordAdapter(data: ArrayList<ChatListBean>, var disWidth: Int) : BaseQuickAdapter<ChatListBean, BaseViewHolder>(R.layout.item_chat_list, data) {
    override fun convert(helper: BaseViewHolder, item: ChatListBean) {
        helper.addOnClickListener(R.id.tv_message_del).addOnClickListener(R.id.iv_message_del).addOnClickListener(R.id.layout_content).addOnClickListener(R.id.iv_avatar)
        val itemView = helper.itemView
        var layoutParams = itemView.findViewById<LinearLayout>(R.id.layout_message).layoutParams
        layoutParams.width = disWidth
        itemView.findViewById<LinearLayout>(R.id.layout_message).layoutParams = layoutParams
        ImageLoaderUtil.loadCorners(mContext, item.avatar, itemView.findViewById<ImageView>(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
        itemView.findViewById<TextView>(R.id.tv_name).text = if (item.supply_name.isNotEmpty()) {
            item.supply_name
        } else if (item.company_name.isNotEmpty()) {
            item.company_name
        } else if (item.nick_name.isNotEmpty()) {
            item.nick_name
        } else if (item.true_name.isNotEmpty() && item.type == "0") {
            item.true_name
        } else {
            item.user_name.substring(0, 3) + "****" + item.user_name.substring((item.user_name.length - 4), item.user_name.length)
        }
        if (item.count.toDouble() > 0) itemView.findViewById<TextView>(R.id.tv_message_num).visibility = View.VISIBLE
        else itemView.findViewById<TextView>(R.id.tv_message_num).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_message_num).text = item.count
    }
}
