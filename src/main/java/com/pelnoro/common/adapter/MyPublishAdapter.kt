/*
 * Binds each DemandInfo into an item_parts row in a list of the user's own published demands.
 * convert registers six clickable child ids and first sets the status label and button visibility
 * from order_status. An is_offline value of "1" then overrides those settings. Finally it fills
 * either the normal or the gray content block, the gray one only for order_status "3". Both blocks
 * follow the same rules: first image or a placeholder, title or address by type, and a price line
 * or fallback text by price_type.
 */
package com.pelnoro.common.adapter

import android.util.TypedValue
import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.ImageLoaderUtil
import kotlinx.android.synthetic.main.item_parts.view.*

class MyPublishAdapter(data: ArrayList<DemandInfo>) :
        BaseQuickAdapter<DemandInfo, BaseViewHolder>(R.layout.item_parts, data) {
    override fun convert(helper: BaseViewHolder, item: DemandInfo) {
        // Taps on these ids reach the adapter's child-click listener, where the hosting screen
        // handles them.
        helper.addOnClickListener(R.id.tv_call)
                .addOnClickListener(R.id.btn_upShelf)
                .addOnClickListener(R.id.btn_downShelf)
                .addOnClickListener(R.id.btn_finish)
                .addOnClickListener(R.id.btn_edit)
                .addOnClickListener(R.id.btn_delete)

        helper.itemView.run {
            // The call button is always hidden here and the button row always shown, since this
            // list only holds the user's own entries.
            tv_call.visibility = View.GONE
            layout_button.visibility = View.VISIBLE
            when (item.order_status) {
                "1" -> {
                    tv_type.text = "展示中"
                    btn_upShelf.visibility = View.GONE
                    // Type "4" never shows the finish button, even while the entry is being shown.
                    if (item.type == "4") btn_finish.visibility = View.GONE
                    else btn_finish.visibility = View.VISIBLE
                    btn_downShelf.visibility = View.VISIBLE
                    layout_showing.visibility = View.VISIBLE
                }
                "2" -> {
                    tv_type.text = "完成"
                    btn_upShelf.visibility = View.GONE
                    layout_showing.visibility = View.GONE
                }
                "3" -> {
                    btn_finish.visibility = View.GONE
                    btn_upShelf.visibility = View.GONE
                    btn_downShelf.visibility = View.GONE
                    layout_showing.visibility = View.VISIBLE
                }
            }
            // This runs after the when, so it wins. For example, order_status "1" with is_offline
            // "1" ends with the offline label, the up-shelf button visible, and the finish and
            // down-shelf buttons hidden.
            if (item.is_offline == "1") {
                tv_type.text = "已下架"
                btn_upShelf.visibility = View.VISIBLE
                btn_downShelf.visibility = View.GONE
                btn_finish.visibility = View.GONE
                layout_showing.visibility = View.VISIBLE
            }

            if (item.order_status != "3") {
                layout_content.visibility = View.VISIBLE
                layout_content_gray.visibility = View.GONE
                // Only the first image is shown. An empty list loads the placeholder explicitly,
                // so a recycled ImageView does not keep the previous row's picture.
                if (item.image.size > 0) {
                    ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2,
                            iv_pic)
                } else {
                    Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(iv_pic)
                }

                // Type "4" shows title and every other type shows address, in both blocks.
                tv_title.text = if (item.type == "4") item.title else item.address
                tv_sub_title.text = item.content
                // For example, unit_price "50" with unit "kg" gives "50元/kg"; any price_type other
                // than "1" gives the fixed fallback text.
                tv_price.text = if (item.price_type == "1") {
                    item.unit_price + "元/" + item.unit
                } else "价格好说，聊聊再定"
                // The size is set on every bind, 14sp for a real price and 12sp for the longer
                // fallback, because a recycled view keeps its last size.
                tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
                tv_time.text = item.add_time
                tv_look.text = item.view_num
            } else {
                // This mirrors the normal branch field by field, but writes to the gray views.
                layout_content.visibility = View.GONE
                layout_content_gray.visibility = View.VISIBLE
                if (item.image.size > 0) {
                    ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2,
                            iv_pic_gray)
                } else {
                    Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(iv_pic_gray)
                }

                tv_title_gray.text = if (item.type == "4") item.title else item.address
                tv_sub_title_gray.text = item.content
                tv_price_gray.text = if (item.price_type == "1") {
                    item.unit_price + "元/" + item.unit
                } else "价格好说，聊聊再定"
                tv_price_gray.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
                tv_time_gray.text = item.add_time
                tv_look_gray.text = item.view_num
            }
        }
    }
}
