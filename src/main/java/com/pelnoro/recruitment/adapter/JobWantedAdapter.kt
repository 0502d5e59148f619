/*
 * Binds a job-wanted entry to a row that holds two copies of the same content, a normal layout and
 * a grey one. Every field is written into both copies, and order_status chooses which copy is
 * visible. A recycled row therefore never shows stale text whichever copy ends up on screen.
 */
package com.pelnoro.recruitment.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.recruitment.bean.JobWantedInfo
import kotlinx.android.synthetic.main.item_job_wanted.view.*

class JobWantedAdapter(data: ArrayList<JobWantedInfo>) : BaseQuickAdapter<JobWantedInfo, BaseViewHolder>(R.layout.item_job_wanted,data) {

    override fun convert(helper: BaseViewHolder, item: JobWantedInfo) {
        // The nickname is read once and tested for both name fields. Example: user_name
        // "13812345678" becomes "138****5678", while a name shorter than seven characters repeats
        // letters, so "abcde" becomes "abc****bcde".
        val nick = item.nick_name
        helper.itemView.apply {
            tv_title.text = item.title
            // Without a nickname, show the user name masked in the middle
            tv_name.text = if(nick.isNotEmpty()) nick else item.user_name.take(3) + "****" + item.user_name.takeLast(4)
            // The price strings are joined as they are, so "5000" and "8000" give "5000—8000".
            tv_price.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info.text = item.city + " " + item.area + " | " + item.exper_require
            tv_time.text = item.add_time
            tv_title_gray.text = item.title
            tv_name_gray.text = if(nick.isNotEmpty()) nick else item.user_name.take(3) + "****" + item.user_name.takeLast(4)
            tv_price_gray.text = item.job_benefits_low + "—" + item.job_benefits_high
            tv_info_gray.text = item.city + " " + item.area + " | " + item.exper_require
            tv_time_gray.text = item.add_time
            // When price_type is "2", a fixed label replaces the range set above, so the range
            // must be assigned before this check.
            if (item.price_type == "2") {
                tv_price.text = "面议"
                tv_price_gray.text = "面议"
            }
            // Both branches set both visibilities, because a recycled row may still carry the
            // other state from its previous item.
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
