/*
 * Binds each DemandInfo into a row of the item_parts2 layout, which holds two separate sets of
 * views, layout_all and layout_all2. The type passed to the constructor picks which set is visible
 * for the whole list. Both sets are still filled on every bind. Inside each set, order_status "3"
 * switches from the normal content to a gray copy. Taps on the row's buttons and on layout_new
 * reach the host through the adapter's child-click callback.
 */
package com.pelnoro.common.adapter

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
import kotlinx.android.synthetic.main.item_parts2.view.*

class PartsAdapter(data: ArrayList<DemandInfo>, var type: Int) :
    BaseQuickAdapter<DemandInfo, BaseViewHolder>(R.layout.item_parts2, data) {

    // All fields are set on every bind because row views are reused. Each set fills only its
    // normal or its gray copy, chosen by order_status.
    override fun convert(helper: BaseViewHolder, item: DemandInfo) {
        helper.addOnClickListener(R.id.btn_update)
            .addOnClickListener(R.id.btn_upShelf)
            .addOnClickListener(R.id.btn_downShelf)
            .addOnClickListener(R.id.tv_call)
            .addOnClickListener(R.id.btn_purchase)
            .addOnClickListener(R.id.layout_new)
        // type stays fixed for the adapter's lifetime. Any value other than 1 shows layout_all2.
        if (type == 1) {
            helper.itemView.layout_all.visibility = View.VISIBLE
            helper.itemView.layout_all2.visibility = View.GONE
        } else {
            helper.itemView.layout_all2.visibility = View.VISIBLE
            helper.itemView.layout_all.visibility = View.GONE

        }
        // Any order_status other than "3", including an empty one, uses the normal views.
        if (item.order_status != "3") {
            helper.itemView.layout_content.visibility = View.VISIBLE
            helper.itemView.layout_content_gray.visibility = View.GONE
            // Only the first image is shown. When there is none, the placeholder is loaded through
            // Glide so that an image left from a reused row is replaced.
            if (item.image.size > 0)
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, helper.itemView.iv_pic)
            else
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(helper.itemView.iv_pic)
            // When type is "4" the title is shown; for every other type the address is shown in
            // its place.
            helper.itemView.tv_title.text = if (item.type == "4") item.title else item.address
            helper.itemView.tv_sub_title.text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            // With price_type "1", a unit_price of "20" and a unit of "kg" give "20元/kg". Any
            // other price_type shows a fixed text instead.
            helper.itemView.tv_price.text =
                if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            // The fixed text is set 2sp smaller than a numeric price.
            helper.itemView.tv_price.textSize = if (item.price_type == "1") 14.0f else 12.0f
            helper.itemView.tv_time.text = item.add_time
            // view_num is shown as it arrives, with no formatting.
            helper.itemView.tv_look.text = item.view_num
        } else {
            helper.itemView.layout_content.visibility = View.GONE
            helper.itemView.layout_content_gray.visibility = View.VISIBLE
            if (item.image.size > 0)
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, helper.itemView.iv_pic_gray)
            else
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(helper.itemView.iv_pic_gray)
            helper.itemView.tv_title_gray.text = if (item.type == "4") item.title else item.address
            helper.itemView.tv_sub_title_gray.text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            helper.itemView.tv_price_gray.text =
                if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            helper.itemView.tv_price_gray.textSize = if (item.price_type == "1") 14.0f else 12.0f
            helper.itemView.tv_time_gray.text = item.add_time
            helper.itemView.tv_look_gray.text = item.view_num
        }
        // This second block fills the layout_all2 views with the same rules as above. It sets no
        // time field, unlike the first block.
        if (item.order_status != "3") {
            helper.itemView.layout_content2.visibility = View.VISIBLE
            helper.itemView.layout_content_gray2.visibility = View.GONE
            if (item.image.size > 0)
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, helper.itemView.iv_pic2)
            else
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(helper.itemView.iv_pic2)
            helper.itemView.tv_title2.text = if (item.type == "4") item.title else item.address
            helper.itemView.tv_sub_title2.text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            helper.itemView.tv_price2.text =
                if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            helper.itemView.tv_price2.textSize = if (item.price_type == "1") 14.0f else 12.0f
            helper.itemView.tv_look2.text = item.view_num
        } else {
            // Only the gray copy of the second set is shown for order_status "3"; its normal copy
            // is hidden.
            helper.itemView.layout_content2.visibility = View.GONE
            helper.itemView.layout_content_gray2.visibility = View.VISIBLE
            if (item.image.size > 0)
                ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, helper.itemView.iv_pic_gray2)
            else
                Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(helper.itemView.iv_pic_gray2)
            helper.itemView.tv_title_gray2.text = if (item.type == "4") item.title else item.address
            helper.itemView.tv_sub_title_gray2.text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            helper.itemView.tv_price_gray2.text =
                if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            helper.itemView.tv_price_gray2.textSize = if (item.price_type == "1") 14.0f else 12.0f
            helper.itemView.tv_look_gray2.text = item.view_num
        }

    }
}
