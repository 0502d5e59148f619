/*
 * Shows each company with its boss's name and a checkbox. Ticking the box writes straight into the
 * item's checked flag, so the selection is kept in the data list rather than in recycled row
 * views.
 */
package com.pelnoro.recruitment.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.CompanyInfo
import kotlinx.android.synthetic.main.item_company.view.*

class CompanyListAdapter(data: ArrayList<CompanyInfo>) : BaseQuickAdapter<CompanyInfo, BaseViewHolder>(R.layout.item_company, data) {

    override fun convert(helper: BaseViewHolder, item: CompanyInfo) {
        helper.itemView.apply {
            tv_company_name.text = item.company_name
            tv_boss_name.text = item.true_name
            // Remove the old listener before setting isChecked. Otherwise, on a recycled row, that
            // assignment would fire the previous item's listener and overwrite that other item's
            // checked flag.
            cb_checked.setOnCheckedChangeListener(null)
            cb_checked.isChecked = item.checked
            cb_checked.setOnCheckedChangeListener { buttonView, isChecked ->
                item.checked = isChecked
            }
        }
    }
}
