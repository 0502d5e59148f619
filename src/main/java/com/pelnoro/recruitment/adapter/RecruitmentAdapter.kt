/*
 * Binds a recruitment entry to a row with a normal copy and a grey copy of the same fields. Both
 * copies are always filled, and order_status chooses which one is visible. This keeps recycled
 * rows consistent whichever copy is shown.
 */
package com.pelnoro.recruitment.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.RecruitmentInfo
import kotlinx.android.synthetic.main.item_recruitment.view.*

class RecruitmentAdapter(data: ArrayList<RecruitmentInfo>) : BaseQuickAdapter<RecruitmentInfo, BaseViewHolder>(R.layout.item_recruitment,data) {

    override fun convert(helper: BaseViewHolder, item: RecruitmentInfo) {
        helper.itemView.apply {
            tv_name.text = item.title
            // The price strings are joined unchanged, so "3000" and "6000" display as "3000—6000".
            tv_price.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info.text = item.city + " " + item.area + " | " + item.exper_require
            // An empty company_name falls back to a fixed label, and the grey copy below repeats
            // the same rule.
            tv_company_name.text = if(item.company_name.isNotEmpty()) item.company_name else "个人"
            tv_time.text = item.add_time
            tv_name_gray.text = item.title
            tv_price_gray.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info_gray.text = item.city + " " + item.area + " | " + item.exper_require
            tv_company_name_gray.text = if(item.company_name.isNotEmpty()) item.company_name else "个人"
            tv_time_gray.text = item.add_time
            // When price_type is "2", the range written above is replaced in both copies by a
            // fixed label.
            if (item.price_type == "2") {
                tv_price.text = "面议"
                tv_price_gray.text = "面议"
            }
            // Set both layouts in each branch, so a recycled row never keeps the visibility left
            // by its previous item.
            if(item.order_status == "2"){
                layout_content.visibility = View.GONE
                layout_content_gray.visibility = View.VISIBLE
            }else{
                layout_content.visibility = View.VISIBLE
                layout_content_gray.visibility = View.GONE
            }
        }

    }
}
