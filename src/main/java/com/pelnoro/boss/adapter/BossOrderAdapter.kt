/*
 * Binds one boss-side order per list row. It registers the row's action buttons for child clicks,
 * fills labels from a NewOrderInfo, and sets up nested lists for parts, pictures, videos and
 * finish media. The order_status string then decides which widget groups and buttons are shown. A
 * few views are set back to visible before that status branch, and other views are only touched by
 * the branch that needs them. Taps on pictures and videos open detail screens, with the tapped
 * element passed as the "data" extra.
 */
package com.pelnoro.boss.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity
import com.pelnoro.worker.adapter.PicAdapter
import com.pelnoro.worker.adapter.VideoAdapter
import kotlinx.android.synthetic.main.item_boss_order.view.*

class BossOrderAdapter(data: ArrayList<NewOrderInfo>) :
    BaseQuickAdapter<NewOrderInfo, BaseViewHolder>(R.layout.item_boss_order, data) {
    // Needed because every label is built by string templates with fixed Chinese prefixes rather
    // than from resources.
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: NewOrderInfo) {
        // Taps on these ids are not handled here; BaseQuickAdapter forwards them with the row
        // position to whatever item child click listener the owner of this adapter sets.
        helper.addOnClickListener(R.id.tv_cancel)
            .addOnClickListener(R.id.tv_detail)
            .addOnClickListener(R.id.btn_call)
            .addOnClickListener(R.id.tv_call)
            .addOnClickListener(R.id.tv_order_name)
            .addOnClickListener(R.id.tv_confirm_cancel)
            .addOnClickListener(R.id.tv_confirm_finish)
            .addOnClickListener(R.id.tv_finish)
            .addOnClickListener(R.id.btn_can_not_confirm)
            .addOnClickListener(R.id.tv_add_money)
            .addOnClickListener(R.id.tv_startTask)
            .addOnClickListener(R.id.tv_endTask)
            .addOnClickListener(R.id.tv_pay)
        // Every widget below is reached through Kotlin synthetic properties on the row view for
        // item_boss_order.
        val view = helper.itemView
        view.tv_order_id.text = "订单号：${item.order_id}"
        //订单类型
        when (item.type) {
            "1" -> {
                // Only type "1" and "2" are handled; any other type leaves tv_type text, colour
                // and tv_reserve_time as a previously bound row left them.
                view.tv_type.text = "接单类型：吊篮维修"
                view.tv_reserve_time.visibility = View.GONE
                view.tv_type.setTextColor(mContext.resources.getColor(R.color.colorRed1))
            }
            "2" -> {
                view.tv_type.text = "接单类型：预约调试"
                view.tv_reserve_time.visibility = View.VISIBLE
                view.tv_reserve_time.text = "预约时间：${item.reserve_time}"
                view.tv_type.setTextColor(mContext.resources.getColor(R.color.colorBlue1))
            }
        }
        //订单支付方式 1先支付 2 后支付
        view.tv_pay_type.text =
            "付款类型：${if (item.pay_before_after == "1") "先付款" else "后付款"}"
        //0未付款
        view.tv_pay_state.text = "付款状态：${if (item.pay_status == "0") "未付款" else "已付款"}"
        view.tv_order_address.text = "工地地址：${item.address}"
        view.tv_boss_name.text = item.contacts
        view.tv_boss_phone.text = item.c_phone
        view.tv_a_phone.text = item.a_phone
        view.tv_num.text = "报修数量：${item.equipment} 台"
        if (item.add_money.toDouble() > 0) {
            view.tv_more_money.visibility = View.VISIBLE
        } else {
            view.tv_more_money.visibility = View.GONE
        }
        view.tv_more_money.text = "加价费用：${item.add_money} 元"
        view.tv_money.text = "维修费用：${item.order_money} 元"
        //显示工人信息
        if (item.order_status == "0" || item.order_status == "1") {
            view.layout_address.visibility = View.GONE
            view.tv_accept_time.visibility = View.GONE
        } else {
            view.layout_address.visibility = View.VISIBLE
            view.tv_accept_time.visibility = View.VISIBLE
            // Shows nick_name, falling back to worker_name when nick_name is empty.
            view.tv_address.text =
                item.nick_name.ifEmpty {
                    item.worker_name
                }
            // Hides the worker block again when both names are empty, overriding the VISIBLE set
            // just above.
            if (item.nick_name.isEmpty() && item.worker_name.isEmpty()) {
                view.layout_address.visibility = View.GONE
            }
        }
        view.tv_time.text = "发布时间：${item.add_time}"
        view.tv_accept_time.text = "接单时间：${item.accept_time}"
        view.tv_start_time.text = "开始时间：${item.problem_time}"
        view.tv_finish_time.text = "完成时间：${item.reproblem_time}"
        view.tv_cancel_time.text = "取消时间：${item.cancel_time}"
        view.tv_problem_info.text = "描述：${item.problem}"
        view.tv_finish_info.text = "描述：${item.reproblem}"
        view.tv_refuse_reason.text = "原因：${item.refuse_reason}"
        view.tv_repair_money.text = "补偿：${item.repair_money}元"
        //配件列表
        if (item.order_status == "6") {
            //过滤掉状态为3的配件
            val parts = ArrayList<NewOrderInfo.PartsBean>()
            // For finished or cancelled orders (status "6"), parts with parts_status "3" are
            // dropped. For example, statuses ["1","3","2"] give a list of two rows.
            item.parts.forEachIndexed { index, _ ->
                if (item.parts[index].parts_status != "3")
                    parts.add(item.parts[index])
            }
            // A fresh layout manager and adapter are created on every bind, so nothing from the
            // previous item shown in this row is reused.
            view.mRecyclerView.layoutManager = LinearLayoutManager(mContext)
            view.mRecyclerView.adapter = BossAddMoneyAdapter(parts)
        } else {
            view.mRecyclerView.layoutManager = LinearLayoutManager(mContext)
            // Other statuses pass item.parts directly, so all parts are listed.
            view.mRecyclerView.adapter = BossAddMoneyAdapter(item.parts)
        }
        //图片列表
        view.pRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        val pAdapter = PicAdapter(item.image)
        view.pRecyclerView.adapter = pAdapter
        // The lambda captures this bind's item, and i indexes into item.image, so a recycled row
        // opens the picture of its current order.
        pAdapter.setOnItemClickListener { _, _, i ->
            mContext.startActivity(
                Intent(mContext, PicInfoActivity::class.java)
                    .putExtra("data", item.image[i])
            )
        }
        // The picture section is hidden when there are no images and shown otherwise, so it is
        // correct on every bind.
        if (item.image.size < 1) {
            view.layout_image.visibility = View.GONE
        } else {
            view.layout_image.visibility = View.VISIBLE
        }
        //视频列表
        view.vRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        val vAdapter = VideoAdapter(item.video)
        view.vRecyclerView.adapter = vAdapter
        vAdapter.setOnItemClickListener { _, view, i ->
            mContext.startActivity(
                Intent(mContext, VideoInfoActivity::class.java)
                    .putExtra("data", item.video[i])
                    .putExtra("title", "现场反馈")
            )
        }
        if (item.video.size < 1) {
            view.layout_video.visibility = View.GONE
        } else {
            view.layout_video.visibility = View.VISIBLE
        }
        // Finish media from reimg_vid is listed with one row per entry.
        view.f_recyclerView.layoutManager = LinearLayoutManager(mContext)
        view.f_recyclerView.adapter = OrderFinishAdapter(item.reimg_vid)
        // These two taps switch between the problem and finish panels. convert never sets these
        // panels otherwise, so the shown panel comes from the layout or the last tap on this row
        // view.
        view.tv_problem.setOnClickListener {
            view.layout_problem.visibility = View.VISIBLE
            view.layout_finish.visibility = View.GONE
        }

        view.tv_result.setOnClickListener {
            view.layout_finish.visibility = View.VISIBLE
            view.layout_problem.visibility = View.GONE
        }
        //订单状态判断
        view.layout_state1.visibility = View.GONE
        // These views are reset before the status branch because status "6" hides the contact
        // views and status "4" may hide tv_result.
        view.tv_cancel.visibility = View.VISIBLE
        view.tv_result.visibility = View.VISIBLE
        view.tv_call.visibility = View.VISIBLE
        view.tv_boss_phone.visibility = View.VISIBLE
        view.layout_a_phone.visibility = View.VISIBLE
        view.tv_local.visibility = View.VISIBLE
        when (item.order_status) {
            "0" -> {
                // Status "0": the publish time is hidden, and the pay button shows only for
                // pay-before orders (pay_before_after "1").
                view.tv_time.visibility = View.GONE
                view.layout_state2.visibility = View.VISIBLE
                view.tv_pay.visibility = if (item.pay_before_after == "1") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            "1" -> {
                // Status "1" shows both action groups.
                view.layout_state1.visibility = View.VISIBLE
                view.layout_state2.visibility = View.VISIBLE
            }
            "2" -> {
                // Status "2": the pay group shows only for unpaid pay-after orders, for example
                // pay_before_after "2" with pay_status "0". Cancel is hidden in both cases.
                if (item.pay_before_after == "2" && item.pay_status == "0") {
                    view.layout_state2.visibility = View.VISIBLE
                    view.tv_pay.visibility = View.VISIBLE
                    view.tv_cancel.visibility = View.GONE
                } else {
                    view.layout_state2.visibility = View.GONE
                    view.tv_pay.visibility = View.GONE
                    view.tv_cancel.visibility = View.GONE
                }
            }
            "3" -> {
                // Status "3" with isrepair "0" shows the can-not-repair panel. is_appeal "1" swaps
                // its cancel button for the appeal label.
                if (item.isrepair == "0") {
                    view.layout_can_not_repair.visibility = View.VISIBLE
                    if (item.is_appeal == "1") {
                        view.tv_appeal.visibility = View.VISIBLE
                        view.btn_can_not_cancel.visibility = View.GONE
                    } else {
                        view.tv_appeal.visibility = View.GONE
                        view.btn_can_not_cancel.visibility = View.VISIBLE
                    }
                } else {
                    view.layout_can_not_repair.visibility = View.GONE
                }
            }
            "4" -> {
                // Status "4" reveals the start time and turns the accept time black.
                view.tv_start_time.visibility = View.VISIBLE
                view.tv_accept_time.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                //有图片或视频时显示
                if (item.image.size > 0 || item.video.size > 0) {
                    view.layout_state5.visibility = View.VISIBLE
                    view.tv_result.visibility = View.GONE
                }
            }
            "5" -> {
                // Status "5": an existing appeal (is_appeal "1") shows the appeal label instead of
                // the finish-cancel button.
                if (item.is_appeal == "1") {
                    view.tv_appeal.visibility = View.VISIBLE
                    view.tv_finish_cancel.visibility = View.GONE
                } else {
                    view.tv_appeal.visibility = View.GONE
                    view.tv_finish_cancel.visibility = View.VISIBLE
                }
                // Accept and start times turn black, and start, finish and the finish message are
                // all shown, together with groups state5 and state6.
                view.tv_accept_time.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                view.tv_start_time.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                view.tv_start_time.visibility = View.VISIBLE
                view.tv_finish_time.visibility = View.VISIBLE
                view.tv_finish_message.visibility = View.VISIBLE
                view.layout_state5.visibility = View.VISIBLE
                view.layout_state6.visibility = View.VISIBLE
            }
            "6" -> {
                // Status "6" hides all contact and location views for both cancelled and completed
                // orders.
                view.tv_call.visibility = View.GONE
                view.tv_boss_phone.visibility = View.GONE
                view.layout_a_phone.visibility = View.GONE
                view.tv_local.visibility = View.GONE
                // is_cancel "1" marks a cancelled order, showing only the cancel time in red. Any
                // other value is treated as completed, showing accept, start and finish times.
                if (item.is_cancel == "1") {
                    view.tv_order_state.text = "已取消"
                    view.tv_order_state.setTextColor(mContext.resources.getColor(R.color.colorRed))
                    view.tv_accept_time.visibility = View.GONE
                    view.tv_start_time.visibility = View.GONE
                    view.tv_finish_time.visibility = View.GONE
                    view.tv_cancel_time.visibility = View.VISIBLE
                    view.tv_appeal.visibility = View.GONE
                } else {
                    view.tv_order_state.text = "已完成"
                    view.tv_order_state.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    // Completed orders show tv_appeal regardless of is_appeal, while cancelled
                    // ones hide it.
                    view.tv_appeal.visibility = View.VISIBLE
                    view.tv_cancel_time.visibility = View.GONE
                    view.tv_accept_time.visibility = View.VISIBLE
                    view.tv_accept_time.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    view.tv_start_time.setTextColor(mContext.resources.getColor(R.color.colorBlack))
                    view.tv_finish_time.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                    view.tv_start_time.visibility = View.VISIBLE
                    view.tv_finish_time.visibility = View.VISIBLE
                }
            }
        }
    }
}
