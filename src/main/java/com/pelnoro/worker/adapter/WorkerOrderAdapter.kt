package com.pelnoro.worker.adapter

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.adapter.OrderFinishAdapter
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity

/**
 * Every row is inflated from R.layout.item_worker_order, and the list passed in becomes the
 * adapter's backing data.
 */
class WorkerOrderAdapter(data: ArrayList<NewOrderInfo>) :
    BaseQuickAdapter<NewOrderInfo, BaseViewHolder>(R.layout.item_worker_order, data) {
    /**
     * Runs on every bind, including when a recycled row is reused for a different order. Any view
     * property that is set in one branch and not set in another therefore keeps whatever value the
     * row held from the last order bound to it.
     */
    override fun convert(helper: BaseViewHolder, item: NewOrderInfo) {
        // Registering these twelve ids sends taps on them to the adapter's item-child click
        // listener together with this row's position. convert itself attaches no behaviour to
        // these buttons.
        helper.addOnClickListener(R.id.tv_start_repair)
                .addOnClickListener(R.id.tv_call)
                .addOnClickListener(R.id.tv_appeal)
                .addOnClickListener(R.id.tv_add_fault_desc)
                .addOnClickListener(R.id.tv_navigation)
                .addOnClickListener(R.id.tv_can_not_repair)
                .addOnClickListener(R.id.tv_finish_message)
                .addOnClickListener(R.id.tv_finish)
                .addOnClickListener(R.id.tv_remind)
                .addOnClickListener(R.id.tv_confirm)
                .addOnClickListener(R.id.tv_add_fee)
                .addOnClickListener(R.id.tv_canel_order)

        val view = helper.itemView

        // Statuses 4, 5 and 6 draw the accept time in black, and the branches further down set it
        // again for 4 and 6. Other statuses leave the colour the row already has.
        if (item.order_status == "4" || item.order_status == "5" || item.order_status == "6") {
            view.findViewById<TextView>(R.id.tv_time)
                .setTextColor(mContext.resources.getColor(R.color.colorBlack))
        }
        view.findViewById<TextView>(R.id.tv_order_id).text = "订单号：${item.order_id}"

        // Only type codes "1" and "2" are handled, and any other value leaves the type label, its
        // colour and the reservation line as they were. For example, "2" shows 预约调试 in blue plus
        // the reserve_time line, while "1" shows 吊篮维修 in red and hides that line.
        when (item.type) {
            "1" -> {
                view.findViewById<TextView>(R.id.tv_type).text = "接单类型：吊篮维修"
                view.findViewById<TextView>(R.id.tv_reserve_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_type)
                    .setTextColor(mContext.resources.getColor(R.color.colorRed1))
            }
            "2" -> {
                view.findViewById<TextView>(R.id.tv_type).text = "接单类型：预约调试"
                view.findViewById<TextView>(R.id.tv_reserve_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_reserve_time).text =
                    "预约时间：${item.reserve_time}"
                view.findViewById<TextView>(R.id.tv_type)
                    .setTextColor(mContext.resources.getColor(R.color.colorBlue1))
            }
        }


        // Pay type "1" reads 先付款 and any other value reads 后付款. Pay status "0" reads 未付款 and
        // anything else reads 已付款, so an empty or unknown code shows as post-paid or paid.
        view.findViewById<TextView>(R.id.tv_pay_type).text =
            "付款类型：${if (item.pay_before_after == "1") "先付款" else "后付款"}"
        view.findViewById<TextView>(R.id.tv_pay_state).text =
            "付款状态：${if (item.pay_status == "0") "未付款" else "已付款"}"



        /**
         * 拒绝原因
         */
        view.findViewById<TextView>(R.id.tv_refuse_reason).text = item.refuse_reason

        /**
         * 报修总台数 工单的 equipment
         */
        view.findViewById<TextView>(R.id.tv_num).text = "报修数量：${item.equipment} 台"

        /**
         * 维修总费用 工单的worker_money+工单的add_money
         */
        view.findViewById<TextView>(R.id.tv_money).text =
            "维修费用：${(item.worker_money.toDouble().toBigDecimal() + item.add_money.toDouble().toBigDecimal()).toPlainString()} 元"

        /**
         * 联系人 工单的contacts
         */
        view.findViewById<TextView>(R.id.tv_company_user).text = item.contacts

        /**
         * 详细地址 工单的address
         */
        view.findViewById<TextView>(R.id.tv_address).text = item.address

        /**
         * 发布时间 工单的add_time
         */
        view.findViewById<TextView>(R.id.tv_publish_time).text = "发布时间：${item.add_time}"

        /**
         * 开始时间 工单的problem_time
         */
        view.findViewById<TextView>(R.id.tv_start_time).text = "开始时间：${item.problem_time}"

        /**
         * 完成时间 工单的reproblem_time
         */
        view.findViewById<TextView>(R.id.tv_finish_time).text = "完成时间：${item.reproblem_time}"

        /**
         * 接单时间 工单的accept_time
         */
        view.findViewById<TextView>(R.id.tv_time).text = "接单时间：${item.accept_time}"

        /**
         * 取消时间 工单的cancel_time
         */
        view.findViewById<TextView>(R.id.tv_cancel_time).text = "取消时间：${item.cancel_time}"

        /**
         * 详细描述 工单的problem
         */
        view.findViewById<TextView>(R.id.tv_problem_info).text = "描述：${item.problem}"

        /**
         * 详细描述 工单的reproblem
         */
        view.findViewById<TextView>(R.id.tv_finish_info).text = "描述：${item.reproblem}"


        // For status 6, parts whose parts_status is "3" are left out, and every other status shows
        // the full parts list. For example, parts with statuses 1, 3 and 2 show two rows under
        // status 6 and three rows otherwise.
        if (item.order_status == "6") {
            val dataList = ArrayList<NewOrderInfo.PartsBean>()
            for (i in 0 until item.parts.size) {
                if (item.parts[i].parts_status != "3") {
                    dataList.add(item.parts[i])
                }
            }
            // A new layout manager and adapter are set on each bind, replacing whatever the
            // recycled row held.
            view.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                LinearLayoutManager(mContext)
            view.findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                WorkerAddMoneyAdapter(dataList)
        } else {
            view.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                LinearLayoutManager(mContext)
            view.findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                WorkerAddMoneyAdapter(item.parts)
        }
        //报修图片
        view.findViewById<RecyclerView>(R.id.pRecyclerView).layoutManager =
            GridLayoutManager(mContext, 2)
        // A two-column grid over item.image. Tapping a photo opens PicInfoActivity with that entry
        // as the "data" extra.
        val adapter = PicAdapter(item.image)
        view.findViewById<RecyclerView>(R.id.pRecyclerView).adapter = adapter
        // The lambda's parameters shadow the outer adapter and view. The position is looked up in
        // item.image, which is the same list the grid displays.
        adapter.setOnItemClickListener { adapter, view, position ->
            mContext.startActivity(
                Intent(
                    mContext,
                    PicInfoActivity::class.java
                ).putExtra("data", item.image[position])
            )
        }

        // An order with no photos hides the whole photo section instead of showing an empty grid.
        if (item.image.size < 1) {
            view.findViewById<LinearLayout>(R.id.layout_image).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.layout_image).visibility = View.VISIBLE
        }

        //报修视频
        view.findViewById<RecyclerView>(R.id.vRecyclerView).layoutManager =
            GridLayoutManager(mContext, 2)
        // Videos use the same two-column grid. A tap opens VideoInfoActivity with the video entry
        // as "data" and 现场反馈 as "title".
        val adapter1 = VideoAdapter(item.video)
        view.findViewById<RecyclerView>(R.id.vRecyclerView).adapter = adapter1
        adapter1.setOnItemClickListener { adapter, view, position ->
            mContext.startActivity(
                Intent(
                    mContext,
                    VideoInfoActivity::class.java
                ).putExtra("data", item.video[position]).putExtra("title", "现场反馈")
            )
        }

        // Follows the same rule as the photos: an empty video list hides layout_video.
        if (item.video.size < 1) {
            view.findViewById<LinearLayout>(R.id.layout_video).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.layout_video).visibility = View.VISIBLE
        }


        // Finish records come from reimg_vid and are listed vertically by OrderFinishAdapter, and
        // no click handler is set for them here.
        view.findViewById<RecyclerView>(R.id.f_recyclerView).layoutManager = LinearLayoutManager(mContext)
        val adapter2 = OrderFinishAdapter(item.reimg_vid)
        view.findViewById<RecyclerView>(R.id.f_recyclerView).adapter = adapter2



        // tv_problem and tv_result act as a pair of tabs. Each one shows its own layout and hides
        // the other, so after a tap exactly one of layout_problem and layout_finish is visible.
        view.findViewById<TextView>(R.id.tv_problem).setOnClickListener {
            view.findViewById<LinearLayout>(R.id.layout_problem).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.layout_finish).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.tv_result).setOnClickListener {
            view.findViewById<LinearLayout>(R.id.layout_finish).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.layout_problem).visibility = View.GONE
        }
        /**
         * 按工单状态切换按钮与时间的显示
         */
        when (item.order_status) {
            "2" -> {
                // Status 2 shows the start-repair button along with the state2 and state3 groups.
                // The remind button appears only when pay_before_after is "2" and pay_status is
                // "0", so an order with pay_before_after "2" and pay_status "1" hides it.
                view.findViewById<LinearLayout>(R.id.layout_state3).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_state2).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_start_repair).visibility = View.VISIBLE
                if (item.pay_before_after.equals("2") && item.pay_status.equals("0")) {
                    view.findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tv_remind).visibility = View.GONE
                }
            }
            "3" -> {
                // Status 3 shows the can-not-repair block only when isrepair is exactly "0". Any
                // other value, including an empty string, hides it.
                when (item.isrepair) {
                    "0" -> {
                        view.findViewById<LinearLayout>(R.id.layout_can_not_repair).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        view.findViewById<LinearLayout>(R.id.layout_can_not_repair).visibility =
                            View.GONE
                    }
                }
            }
            "4" -> {
                // Status 4 shows the appeal button only when isrepass is "2". It also shows the
                // finish button, the start time and the state5 group, and hides the result tab, so
                // only the problem tab stays selectable.
                when (item.isrepass) {
                    "2" -> {
                        view.findViewById<TextView>(R.id.tv_appeal).visibility = View.VISIBLE
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.tv_appeal).visibility = View.GONE
                    }
                }
                view.findViewById<LinearLayout>(R.id.layout_state3).visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.tv_time)
                    .setTextColor(mContext.resources.getColor(R.color.colorBlack))

                view.findViewById<TextView>(R.id.tv_start_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_finish).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_state5).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_result).visibility = View.GONE
            }
            "5" -> {
                // Status 5 always shows the appeal and finish-message buttons. Both start and
                // finish times become visible, with the start time in black and the finish time in
                // the primary colour.
                view.findViewById<TextView>(R.id.tv_appeal).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_finish_message).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_time)
                    .setTextColor(mContext.resources.getColor(R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_start_time)
                    .setTextColor(mContext.resources.getColor(R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_finish_time)
                    .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                view.findViewById<TextView>(R.id.tv_start_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_finish_time).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_state5).visibility = View.VISIBLE
            }
            "6" -> {
                // Status 6 hides calling, both the tv_call button and the layout_boss_call group.
                // When is_cancel is "1", the order is labelled 已取消 in red and only the cancel time
                // stays visible. Any other value labels it 已完成 and shows the accept, start and
                // finish times while hiding the cancel time.
                view.findViewById<TextView>(R.id.tv_call).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.layout_boss_call).visibility = View.GONE
                if (item.is_cancel == "1") {
                    view.findViewById<TextView>(R.id.tv_order_state).text = "已取消"
                    view.findViewById<TextView>(R.id.tv_order_state)
                        .setTextColor(mContext.resources.getColor(R.color.colorRed))
                    view.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_finish_time).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_start_time).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_cancel_time).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tv_order_state).text = "已完成"
                    view.findViewById<TextView>(R.id.tv_order_state)
                        .setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    view.findViewById<TextView>(R.id.tv_cancel_time).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_time)
                        .setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    view.findViewById<TextView>(R.id.tv_start_time)
                        .setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    view.findViewById<TextView>(R.id.tv_finish_time)
                        .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                    view.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_start_time).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_finish_time).visibility = View.VISIBLE
                }
            }
        }
    }
}
