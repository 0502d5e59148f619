/*
 * Binds each JobWantedInfo into an item_job_wanted row in a list of the user's own job-wanted
 * posts. convert writes the same fields into two parallel blocks, a normal one and a gray one. It
 * then shows only one of them, chosen by order_status, and sets the status label and the up/down
 * shelf buttons from is_offline. Taps on the five registered child views go to the adapter's
 * child-click listener, so the hosting screen performs the actions.
 */
package com.pelnoro.common.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.JobWantedInfo
import kotlinx.android.synthetic.main.item_job_wanted.view.*

class MyJobWantedAdapter(data: ArrayList<JobWantedInfo>) :
    BaseQuickAdapter<JobWantedInfo, BaseViewHolder>(R.layout.item_job_wanted, data) {
    override fun convert(helper: BaseViewHolder, item: JobWantedInfo) {
        // These ids send their taps to the item-child click listener; the whole row is reached
        // through layout_item rather than an item click.
        helper.addOnClickListener(R.id.btn_upShelf)
                .addOnClickListener(R.id.layout_item)
                .addOnClickListener(R.id.btn_downShelf)
                .addOnClickListener(R.id.btn_edit)
                .addOnClickListener(R.id.btn_delete)
        helper.itemView.run {
            val name = item.nick_name
            tv_title.text = item.title
            // Without a nickname, show the user name with its middle part masked
            tv_name.text = if (name.isNotEmpty()) name else (item.user_name.take(3) + "****" + item.user_name.takeLast(4))
            tv_price.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info.text = item.city + " " + item.area + " | " + item.exper_require
            tv_time.text = item.add_time

            // The gray copies get identical text, so switching visibility below needs no second
            // bind.
            tv_title_gray.text = item.title
            tv_name_gray.text = if (name.isNotEmpty()) name else (item.user_name.take(3) + "****" + item.user_name.takeLast(4))
            tv_price_gray.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info_gray.text = item.city + " " + item.area + " | " + item.exper_require
            tv_time_gray.text = item.add_time

            // price_type "2" replaces the range written above on both copies, so this must run
            // after them.
            if (item.price_type == "2") {
                tv_price.text = "面议"
                tv_price_gray.text = "面议"
            }


            // Both blocks get an explicit visibility on every bind, because recycled holders keep
            // whatever the previous row set.
            if (item.order_status == "2") {
                layout_content.visibility = View.GONE
                layout_content_gray.visibility = View.VISIBLE
            } else {
                layout_content.visibility = View.VISIBLE
                layout_content_gray.visibility = View.GONE
            }


            layout_button.visibility = View.VISIBLE
            // Only "0" and "1" are handled; any other value leaves tv_type and the shelf buttons
            // as a recycled view last had them.
            when (item.is_offline) {
                "0" -> {
                    tv_type.text = "展示中"
                    tv_type.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                    btn_upShelf.visibility = View.GONE
                    btn_downShelf.visibility = View.VISIBLE
                }
                "1" -> {
                    tv_type.text = "已下架"
                    tv_type.setTextColor(mContext.resources.getColor(R.color.colorGrayText))
                    btn_upShelf.visibility = View.VISIBLE
                    btn_downShelf.visibility = View.GONE
                }
            }
        }
    }
}
