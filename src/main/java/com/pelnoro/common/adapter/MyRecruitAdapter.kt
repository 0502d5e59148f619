/*
 * Binds each RecruitmentInfo into one row of the item_recruitment layout for a list built on
 * BaseQuickAdapter. The row holds two copies of the same content, a normal one and a gray one, and
 * both are filled on every bind. order_status then decides which copy is shown, and is_offline
 * sets the status label and which shelf button appears. Taps on the row and its buttons reach the
 * host through the adapter's child-click callback rather than through listeners set here.
 */
package com.pelnoro.common.adapter

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.RecruitmentInfo
import kotlinx.android.synthetic.main.item_recruitment.view.*

class MyRecruitAdapter(data: ArrayList<RecruitmentInfo>) : BaseQuickAdapter<RecruitmentInfo, BaseViewHolder>(R.layout.item_recruitment, data) {

    // Runs each time a row is bound or reused, so every view it touches must be set again;
    // otherwise values from the previously bound item would remain.
    override fun convert(helper: BaseViewHolder, item: RecruitmentInfo) {
        // Registering these ids sends taps on them to the adapter's item-child click listener,
        // which the caller sets elsewhere and tells apart by view id.
        helper.addOnClickListener(R.id.btn_online)
            .addOnClickListener(R.id.layout_item)
            .addOnClickListener(R.id.btn_offShelf)
            .addOnClickListener(R.id.btn_edit)
            .addOnClickListener(R.id.btn_delete)
        helper.itemView.tv_name.text = item.title
        helper.itemView.tv_price.text = "${item.job_benefits_low}—${item.job_benefits_high}"
        helper.itemView.tv_info.text = "${item.city} ${item.area} | ${item.exper_require}"
        // An empty company name is replaced by a fixed label, so this field is never blank.
        helper.itemView.tv_company_name.text = if (item.company_name.isNotEmpty()) item.company_name else "个人"
        helper.itemView.tv_time.text = item.add_time

        // The gray copy is filled with the same values so that switching between copies never
        // needs a second binding pass.
        helper.itemView.tv_name_gray.text = item.title
        helper.itemView.tv_price_gray.text = "${item.job_benefits_low}—${item.job_benefits_high}"
        helper.itemView.tv_info_gray.text = "${item.city} ${item.area} | ${item.exper_require}"
        helper.itemView.tv_company_name_gray.text = if (item.company_name.isNotEmpty()) item.company_name else "个人"
        helper.itemView.tv_time_gray.text = item.add_time
        // This runs after both price texts are set, so when price_type is "2" a fixed label
        // replaces the range in both copies.
        if (item.price_type == "2") {
            helper.itemView.tv_price.text = "面议"
            helper.itemView.tv_price_gray.text = "面议"
        }
        // Both branches set both layouts so that exactly one copy is visible, even when the row
        // view is reused.
        if (item.order_status == "2") {
            helper.itemView.layout_content.visibility = View.GONE
            helper.itemView.layout_content_gray.visibility = View.VISIBLE
        } else {
            helper.itemView.layout_content.visibility = View.VISIBLE
            helper.itemView.layout_content_gray.visibility = View.GONE
        }
        helper.itemView.layout_button.visibility = View.VISIBLE
        // Only "0" and "1" are handled; each sets the status text, its color and which of the two
        // shelf buttons is visible.
        when (item.is_offline) {
            "0" -> {
                helper.itemView.tv_type.text = "展示中"
                helper.itemView.tv_type.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                helper.itemView.btn_upShelf.visibility = View.GONE
                helper.itemView.btn_downShelf.visibility = View.VISIBLE
            }
            "1" -> {
                helper.itemView.tv_type.text = "已下架"
                helper.itemView.tv_type.setTextColor(mContext.resources.getColor(R.color.colorGrayText))
                helper.itemView.btn_upShelf.visibility = View.VISIBLE
                helper.itemView.btn_downShelf.visibility = View.GONE
            }
        }
    }
}
