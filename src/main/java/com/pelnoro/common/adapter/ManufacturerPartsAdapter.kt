package com.pelnoro.common.adapter

import android.util.TypedValue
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

class ManufacturerPartsAdapter(data: ArrayList<DemandInfo>, var type: Int) : BaseQuickAdapter<DemandInfo, BaseViewHolder>(R.layout.item_parts2, data) {
    override fun convert(helper: BaseViewHolder, item: DemandInfo) {
        helper.addOnClickListener(R.id.tv_ignore).addOnClickListener(R.id.tv_quotation).addOnClickListener(R.id.tv_modification)
            .addOnClickListener(R.id.ll_call).addOnClickListener(R.id.tv_detail).addOnClickListener(R.id.ll_content)
        val itemView = helper.itemView
        if(type == 1){
            itemView.findViewById<LinearLayout>(R.id.layout_all).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layout_all2).visibility = View.GONE
        }else{
            itemView.findViewById<LinearLayout>(R.id.layout_all2).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layout_all).visibility = View.GONE
        }
        if (item.order_status == "3") {
            itemView.findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.layout_content_gray).visibility = View.VISIBLE
            if (item.image.size > 0) ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, itemView.findViewById<ImageView>(R.id.iv_pic_gray))
            else Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(itemView.findViewById<ImageView>(R.id.iv_pic_gray))
            itemView.findViewById<TextView>(R.id.tv_title_gray).text = if (item.type == "4") item.title else item.address
            itemView.findViewById<TextView>(R.id.tv_sub_title_gray).text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            itemView.findViewById<TextView>(R.id.tv_price_gray).text = if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            itemView.findViewById<TextView>(R.id.tv_price_gray).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
            itemView.findViewById<TextView>(R.id.tv_look_gray).text = item.view_num
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layout_content_gray).visibility = View.GONE
            if (item.image.size > 0) ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, itemView.findViewById<ImageView>(R.id.iv_pic))
            else Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(itemView.findViewById<ImageView>(R.id.iv_pic))
            itemView.findViewById<TextView>(R.id.tv_title).text = if (item.type == "4") item.title else item.address
            itemView.findViewById<TextView>(R.id.tv_sub_title).text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            itemView.findViewById<TextView>(R.id.tv_price).text = if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            itemView.findViewById<TextView>(R.id.tv_price).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
            itemView.findViewById<TextView>(R.id.tv_look).text = item.view_num
        }
        if (item.order_status == "3") {
            itemView.findViewById<LinearLayout>(R.id.layout_content2).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.layout_content_gray2).visibility = View.VISIBLE
            if (item.image.size > 0) ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, itemView.findViewById<ImageView>(R.id.iv_pic_gray2))
            else Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(itemView.findViewById<ImageView>(R.id.iv_pic_gray2))
            itemView.findViewById<TextView>(R.id.tv_title_gray2).text = if (item.type == "4") item.title else item.address
            itemView.findViewById<TextView>(R.id.tv_sub_title_gray2).text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            itemView.findViewById<TextView>(R.id.tv_price_gray2).text = if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            itemView.findViewById<TextView>(R.id.tv_price_gray2).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
            itemView.findViewById<TextView>(R.id.tv_look_gray2).text = item.view_num
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_content2).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layout_content_gray2).visibility = View.GONE
            if (item.image.size > 0) ImageLoaderUtil.load(mContext, item.image[0], R.drawable.ic_camera_gray2, itemView.findViewById<ImageView>(R.id.iv_pic2))
            else Glide.with(mContext).load(R.drawable.ic_camera_gray2).into(itemView.findViewById<ImageView>(R.id.iv_pic2))
            itemView.findViewById<TextView>(R.id.tv_title2).text = if (item.type == "4") item.title else item.address
            itemView.findViewById<TextView>(R.id.tv_sub_title2).text = if (item.content.isNotEmpty()) item.content else "暂无配件描述"
            itemView.findViewById<TextView>(R.id.tv_price2).text = if (item.price_type == "1") "${item.unit_price}元/${item.unit}" else "价格好说，聊聊再定"
            itemView.findViewById<TextView>(R.id.tv_price2).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (item.price_type == "1") 14f else 12f)
            itemView.findViewById<TextView>(R.id.tv_look2).text = item.view_num
        }
    }
}
