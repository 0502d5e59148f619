/*
 * Shows each company as a tag with its company name and a delete icon. Taps on the icon go to the
 * adapter's child-click listener, and the caller decides what to do with them.
 */
package com.pelnoro.recruitment.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.CompanyInfo
import kotlinx.android.synthetic.main.item_company_tag.view.*

class CompanyTagAdapter(data: ArrayList<CompanyInfo>) :
    BaseQuickAdapter<CompanyInfo, BaseViewHolder>(R.layout.item_company_tag, data) {

    override fun convert(helper: BaseViewHolder, item: CompanyInfo) {
        helper.addOnClickListener(R.id.iv_delete)
        helper.itemView.apply {
            tv_tag.text = item.company_name
        }
    }
}
