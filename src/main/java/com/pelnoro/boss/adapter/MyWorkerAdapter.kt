/*
 * Binds one worker to each item_my_worker row: avatar, display name, phone, the completed-order
 * count and the overall total. is_system decides which avatar and name fields are used.
 * all_finish_num decides how the cooperation count is styled and whether the total is shown. Five
 * child views are registered for the adapter's child-click listener, which tells them apart by
 * view id.
 */
package com.pelnoro.boss.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.MyWorkerInfo
import com.pelnoro.common.util.ImageLoaderUtil

class MyWorkerAdapter(data: ArrayList<MyWorkerInfo>) : BaseQuickAdapter<MyWorkerInfo, BaseViewHolder>(R.layout.item_my_worker, data) {
    override fun convert(helper: BaseViewHolder, item: MyWorkerInfo) {
        helper
                .addOnClickListener(R.id.layout_content)
                .addOnClickListener(R.id.tv_edit)
                .addOnClickListener(R.id.layout_worker)
                .addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.layout_right)

        val  itemView=helper.itemView
        // layout_content is resized to the full screen width in pixels on every bind, whatever its
        // parent's width.
        val width = mContext.resources.displayMetrics.widthPixels
        val layout = itemView.findViewById<LinearLayout>(R.id.layout_content)
        val  layoutParams =  layout.layoutParams
        layoutParams.width = width
        layout.layoutParams = layoutParams

        if (item.is_system=="1"){
            ImageLoaderUtil.loadCorners(mContext,item.avatar,itemView.findViewById<ImageView>(R.id.iv_avatar))
            itemView.findViewById<TextView>(R.id.tv_name).text = item.true_name
            itemView.findViewById<TextView>(R.id.tv_cooperation).setTextColor(itemView.resources.getColor(R.color.colorBlack))
            itemView.findViewById<TextView>(R.id.tv_cooperation).paint.flags=0

        }else{
            ImageLoaderUtil.loadCorners(mContext,item.auto_avatar,itemView.findViewById<ImageView>(R.id.iv_avatar))
            // For non-system workers the nickname is used when it is non-empty; for example,
            // nick_name "" falls back to auto_name.
            itemView.findViewById<TextView>(R.id.tv_name).text = if (item.nick_name.length>0){
                item.nick_name
            }else{
                item.auto_name
            }
            itemView.findViewById<TextView>(R.id.tv_cooperation).setTextColor(itemView.resources.getColor(R.color.colorBlue1))
            itemView.findViewById<TextView>(R.id.tv_cooperation).paint.flags=Paint.UNDERLINE_TEXT_FLAG

        }
        // finish_num "5" is shown as "5单", and all_finish_num "12" as "总完成:12单".
        itemView.findViewById<TextView>(R.id.tv_cooperation).text="${item.finish_num}单"
        itemView.findViewById<TextView>(R.id.tv_phone).text=item.user_name
        itemView.findViewById<TextView>(R.id.tv_order).text="总完成:${item.all_finish_num}单"

      if (item.all_finish_num.toDouble()>0){
          itemView.findViewById<TextView>(R.id.tv_cooperation).setTextColor(itemView.resources.getColor(R.color.colorBlue1))
          itemView.findViewById<TextView>(R.id.tv_cooperation).paint.flags=Paint.UNDERLINE_TEXT_FLAG
          itemView.findViewById<TextView>(R.id.tv_order).visibility=View.VISIBLE
      }else{
          itemView.findViewById<TextView>(R.id.tv_cooperation).setTextColor(itemView.resources.getColor(R.color.colorBlack))
          // Assigning flags replaces every paint flag at once, so 0 clears the underline and any
          // other flag set on that paint.
          itemView.findViewById<TextView>(R.id.tv_cooperation).paint.flags=0
          itemView.findViewById<TextView>(R.id.tv_order).visibility=View.GONE
      }

    }
}
