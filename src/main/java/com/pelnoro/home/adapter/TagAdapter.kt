package com.pelnoro.home.adapter

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo

/**
 * Binds each job entry to a radio button that shows its name, and keeps one selected position so
 * only the row at that adapter position is checked.
 */
class TagAdapter(data:ArrayList<MoneyInfo.SetJobBean>) : BaseQuickAdapter<MoneyInfo.SetJobBean, BaseViewHolder>(R.layout.item_select_tag, data) {

    /**
     * Starts at 0, so the first row is checked until another position is set. Setting it does not
     * redraw rows, which show the change when next bound.
     */
    private var mSelectedItem = 0
    fun setCheckedPosition(position: Int) {
        mSelectedItem = position
    }

    override fun convert(helper: BaseViewHolder, item: MoneyInfo.SetJobBean) {
        helper.itemView.findViewById<RadioButton>(R.id.rb_tag).text =item.name
        helper.itemView.findViewById<RadioButton>(R.id.rb_tag).isChecked = helper.adapterPosition == mSelectedItem
    }
}
