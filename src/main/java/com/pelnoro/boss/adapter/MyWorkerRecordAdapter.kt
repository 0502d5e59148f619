/*
 * Fills one item_work_record row per work record with its address, type description and finish
 * time; BaseQuickAdapter calls convert for each row it shows.
 */
package com.pelnoro.boss.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.MyWorkerRecordInfo

import java.util.ArrayList

class MyWorkerRecordAdapter(data: ArrayList<MyWorkerRecordInfo>) : BaseQuickAdapter<MyWorkerRecordInfo, BaseViewHolder>(R.layout.item_work_record, data) {

    override fun convert(helper: BaseViewHolder, item: MyWorkerRecordInfo) {
        // The three text views are looked up again on every bind, and each bind overwrites all
        // three texts.
        helper.itemView.apply {
            val tvAddress = findViewById<TextView>(R.id.tv_address)
            tvAddress.text = item.address

            val tvType = findViewById<TextView>(R.id.tv_type)
            tvType.text = item.type_desc

            val tvTime = findViewById<TextView>(R.id.tv_time)
            tvTime.text = item.finish_time
        }
    }
}
