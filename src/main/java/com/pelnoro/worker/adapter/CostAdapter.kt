/*
 * Binds each parts-cost entry into an item_cost row: a type label, the price prefixed with a yen
 * sign, and the entry's content text.
 */
package com.pelnoro.worker.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.NewOrderInfo

class CostAdapter(data: List<NewOrderInfo.PartsBean.PartsInfoBean>) : BaseQuickAdapter<NewOrderInfo.PartsBean.PartsInfoBean, BaseViewHolder>(R.layout.item_cost,data) {


    override fun convert(helper: BaseViewHolder, item: NewOrderInfo.PartsBean.PartsInfoBean) {
        // Only type "1" shows the parts label; any other value, null included, shows the other
        // label.
        helper.itemView.findViewById<TextView>(R.id.tv_type).text=if (item.type=="1")
            "类型：零件"
        else
            "类型：其他"

        helper.itemView.findViewById<TextView>(R.id.tv_money).text="¥${item.price}"

        helper.itemView.findViewById<TextView>(R.id.tv_info).text=item.content

    }
}
