/*
 * Binds ranking entries to item_ranking rows. Each row shows a rank number, a display name and an
 * order count followed by 单.
 */
package com.pelnoro.common.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.RankInfo

class RankAdapter(data: ArrayList<RankInfo.Info2Bean>) : BaseQuickAdapter<RankInfo.Info2Bean, BaseViewHolder>(R.layout.item_ranking, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: RankInfo.Info2Bean) {
        val view = helper.itemView
        // The rank shown is adapterPosition plus 4, so position 0 reads 4 and position 1 reads 5.
        view.findViewById<TextView>(R.id.tv_num).text = "${helper.adapterPosition + 4}"
        // The name falls back from nick_name to true_name. If both are empty, it shows a
        // placeholder saying the profile is not yet complete.
        if (item.nick_name.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_name).text = "${item.nick_name}"
        } else if (item.true_name.isNotEmpty()){
            view.findViewById<TextView>(R.id.tv_name).text = "${item.true_name}"
        }else{
            view.findViewById<TextView>(R.id.tv_name).text = "暂未完善信息"
        }
        view.findViewById<TextView>(R.id.tv_order_num).text = "${item.count}单"
    }
}
