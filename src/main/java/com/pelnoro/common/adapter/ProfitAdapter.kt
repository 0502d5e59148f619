/*
 * Binds each ProfitInfo record to an item_profit row. revenue_type sets the sign and colour of the
 * amount, and it also chooses between two ways of filling the row. Type "1" shows pay_no and a
 * review or payout label taken from state. Every other type shows order_id and a label taken from
 * amount_status. All codes are strings compared with ==, so a code outside the listed cases skips
 * its assignments.
 */
package com.pelnoro.common.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.common.bean.ProfitInfo

/**
 * data goes straight to BaseQuickAdapter, which keeps the list and calls convert for each row as
 * it is bound.
 */
class ProfitAdapter(data: ArrayList<ProfitInfo>) : BaseQuickAdapter<ProfitInfo, BaseViewHolder>(R.layout.item_profit, data) {



    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: ProfitInfo) {
        // Views are looked up again from itemView on every bind, so no view references are kept
        // between rows.
        val view = helper.itemView
        var price = ""
        // Price "50" shows as "+50" in orange for revenue_type "2", as "-50" in black for "3", and
        // as "50" in black for "1".
        when (item.revenue_type) {
            "1" -> {
                price = ""
                view.findViewById<TextView>(R.id.tv_money).setTextColor(mContext.resources.getColor(R.color.colorBlack))
            }
            "2" -> {
                view.findViewById<TextView>(R.id.tv_money).setTextColor(mContext.resources.getColor(R.color.color_orange))
                price = "+"
            }
            "3" -> {
                view.findViewById<TextView>(R.id.tv_money).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                price = "-"
            }

        }
        view.findViewById<TextView>(R.id.tv_money).text = price + item.price
        view.findViewById<TextView>(R.id.tv_time).text = item.addtime
        // For type "1" the order label uses pay_no, and tv_type names the state: under review,
        // approved and awaiting payment, failed, or paid. Any other state clears the label text.
        if (item.revenue_type=="1") {
            view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.pay_no}"
            // Each state case sets both the text and the colour of tv_type, because a recycled row
            // may still carry the previous item's colour.
            when (item.state) {
                "1" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "审核中"
                    view.findViewById<TextView>(R.id.tv_type).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                }
                "2" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "审核通过,待打款"
                    view.findViewById<TextView>(R.id.tv_type).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
                }
                "3" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "交易失败"
                    view.findViewById<TextView>(R.id.tv_type).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                }
                "4" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "已打款"
                    view.findViewById<TextView>(R.id.tv_type).setTextColor(mContext.resources.getColor(R.color.colorBlack))
                }
                else -> view.findViewById<TextView>(R.id.tv_type).text = ""

            }
        } else {
            // order_id is written first as the default. amount_status cases 4, 5, 9 and 10 then
            // overwrite it with pay_no, so withdrawal and returned-withdrawal rows show the
            // payment number instead.
            view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.order_id}"
            // The label colour is set to black once for all amount_status cases, rather than in
            // each case as in the state branch.
            view.findViewById<TextView>(R.id.tv_type).setTextColor(mContext.resources.getColor(R.color.colorBlack))
            // Cases 4 and 9 both read as a returned withdrawal, and 5 and 10 both read as a
            // withdrawal. Both pairs switch the order label to pay_no.
            when (item.amount_status) {
                "1" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "吊篮维修"
                }
                "2" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "预约调试"
                }
                "3" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "订单补偿"
                }
                "4" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "提现退回"
                    view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.pay_no}"
                }
                "5" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "提现"
                    view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.pay_no}"
                }
                "6" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "取消已支付订单"
                }
                "7" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "发布吊篮维修订单"
                }
                "8" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "发布预约调试订单"
                }
                "9" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "提现退回"
                    view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.pay_no}"
                }
                "10" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "提现"
                    view.findViewById<TextView>(R.id.tv_order_id).text = "订单号${item.pay_no}"
                }
                "11" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "技师-取消附加费返还"
                }
                "12" -> {
                    view.findViewById<TextView>(R.id.tv_type).text = "管理员-订单关闭"
                }
            }
        }
    }

}
