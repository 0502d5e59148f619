/*
 * Binds DemandInfo postings to item_parts rows. Each row holds two matching layouts, a normal one
 * and a grey one. order_status "3" shows the grey one and hides the other, and the same fields are
 * written into the ids of the layout that is visible. Taps on delete, shelve, call and detail go
 * to the adapter's child click listener, which tells them apart by view id.
 */
package com.pelnoro.common.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.ImageLoaderUtil

class PublishAdapter(data: ArrayList<DemandInfo>) : BaseQuickAdapter<DemandInfo, BaseViewHolder>(R.layout.item_parts, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: DemandInfo) {
        // Registers child click ids so the adapter's child click listener receives delete, shelve,
        // call and detail taps.
        helper.addOnClickListener(R.id.tv_del)!!.addOnClickListener(R.id.tv_up_shelves).addOnClickListener(R.id.tv_call)
            .addOnClickListener(R.id.tv_detail)
        val view = helper.itemView
        // tv_type is hidden on every bind, whatever the status.
        view.findViewById<TextView>(R.id.tv_type).visibility = View.GONE
        // Only status "3" selects the grey layout; any other value, including an empty one, uses
        // the normal layout. Both visibilities are set on every bind because rows are reused for
        // items with different statuses.
        if (item.order_status !="3") {
            view.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.layout_content_gray).visibility = View.GONE
            // Only the first image is shown. An empty list falls back to the grey camera drawable,
            // loaded directly with Glide.
            if (item.image.size > 0) {
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, view.findViewById(R.id.iv_pic))
            } else {
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(view.findViewById<ImageView>(R.id.iv_pic))
            }
            // Type "4" postings use their title as the heading; all other types use the address.
            view.findViewById<TextView>(R.id.tv_title).text = if (item.type == "4") item.title else item.address
            view.findViewById<TextView>(R.id.tv_sub_title).text = item.content
            // With price_type "1", unit_price "30" and unit "m", the row shows "30元/m". Any other
            // price_type shows the negotiable-price text.
            view.findViewById<TextView>(R.id.tv_price).text = if (item.price_type == "1") item.unit_price + "元/" + item.unit else "价格面议"
            view.findViewById<TextView>(R.id.tv_time).text = item.add_time
            view.findViewById<TextView>(R.id.tv_look).text = item.view_num
            view.findViewById<TextView>(R.id.tv_publish_address).text = "${item.province}  ${item.city}"
        } else {
            view.findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.layout_content_gray).visibility = View.VISIBLE
            if (item.image.size > 0) {
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, view.findViewById(R.id.iv_pic_gray))
            } else {
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(view.findViewById<ImageView>(R.id.iv_pic_gray))
            }
            // This branch fills the same fields as the normal branch, but writes them into the
            // *_gray view ids.
            view.findViewById<TextView>(R.id.tv_title_gray).text = if (item.type == "4") item.title else item.address
            view.findViewById<TextView>(R.id.tv_sub_title_gray).text = item.content
            view.findViewById<TextView>(R.id.tv_price_gray).text = if (item.price_type == "1") item.unit_price + "元/" + item.unit else "价格面议"
            view.findViewById<TextView>(R.id.tv_time_gray).text = item.add_time
            view.findViewById<TextView>(R.id.tv_look_gray).text = item.view_num
            view.findViewById<TextView>(R.id.tv_publish_address_gray).text = "${item.province}  ${item.city}"
        }
    }
}
