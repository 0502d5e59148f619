/*
 * Lists price-difference requests, one row per PartsBean, each with a status label and colors
 * chosen from parts_status, a nested list of its cost entries, and the total parts_price. Rejected
 * requests get a warning icon, gray total text and a red status, and their entries use
 * CostAdapter, while the other statuses use CostBlackAdapter. Each bind builds a fresh layout
 * manager and nested adapter on the row's inner RecyclerView.
 */
package com.pelnoro.worker.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.NewOrderInfo

/***
 * 补差价
 */
class WorkerAddMoneyAdapter(data: MutableList<NewOrderInfo.PartsBean>) : BaseQuickAdapter<NewOrderInfo.PartsBean, BaseViewHolder>(R.layout.item_worker_add_moeny,data){
    override fun convert(helper: BaseViewHolder, item: NewOrderInfo.PartsBean) {
        // The when has no else branch, so a status other than "1", "2" or "3" keeps whatever
        // label, icon and colors the recycled view showed before.
        when(item.parts_status){
            "1" ->{
                //已支付
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).text="已支付"
                helper.itemView.findViewById<ImageView>(R.id.iv_warning).visibility=View.GONE
                helper.itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.black))
            }
            "2" ->{
                //已拒绝
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).text="已拒绝"
                helper.itemView.findViewById<ImageView>(R.id.iv_warning).visibility=View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorGrayText))
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.colorRed))
            }
            "3" ->{
                //待确认
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).text="待确认"
                helper.itemView.findViewById<ImageView>(R.id.iv_warning).visibility=View.GONE
                helper.itemView.findViewById<TextView>(R.id.tv_total_text).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                helper.itemView.findViewById<TextView>(R.id.tv_add_state).setTextColor(mContext.resources.getColor(R.color.black))

            }
        }
        helper.itemView.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager=LinearLayoutManager(mContext)
        // This repeats the status test: "2" gives CostAdapter's item_cost rows, and every other
        // status, unknown ones included, gives item_cost_black.
        if(item.parts_status=="2"){
            helper.itemView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter =CostAdapter(item.parts_info)
        }else{
            helper.itemView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter =CostBlackAdapter(item.parts_info)
        }
        // parts_price is shown as given, with no currency sign, unlike the nested cost rows.
        helper.itemView.findViewById<TextView>(R.id.tv_add_total).text = item.parts_price
    }
}
