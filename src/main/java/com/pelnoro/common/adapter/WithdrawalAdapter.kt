/*
 * Renders withdrawal-method keys as radio rows and marks the row whose key equals type.
 * BaseQuickAdapter calls convert for each bound row, which sets the check state, the selection
 * image's visibility, and a label and left icon chosen by key. Changing type, directly or through
 * setType, affects only rows bound afterwards, so rows already on screen keep their old state
 * until they are rebound.
 */
package com.pelnoro.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R

class WithdrawalAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_withdrawal, data) {

    // Key of the currently selected withdrawal method
    var type = "1"

    override fun convert(helper: BaseViewHolder, item: String) {
        val view = helper.itemView

        // Both branches write both views because rows are recycled, so a reused row would
        // otherwise keep the previous item's check mark and image.
        if (item == type) {
            view.findViewById<RadioButton>(R.id.rb_withdrawal).isChecked = true
            view.findViewById<ImageView>(R.id.iv_ali_selected).visibility = View.VISIBLE

        } else {
            view.findViewById<RadioButton>(R.id.rb_withdrawal).isChecked = false
            view.findViewById<ImageView>(R.id.iv_ali_selected).visibility = View.GONE
        }

        // Keys other than "1", "2" or "3" set no label or icon, so a recycled row keeps what the
        // previous item left.
        when (item) {
            "1" -> {
                view.findViewById<RadioButton>(R.id.rb_withdrawal).text = "微信"
                view.findViewById<RadioButton>(R.id.rb_withdrawal).setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_wechat), null, null, null)
            }
            "2" -> {
                view.findViewById<RadioButton>(R.id.rb_withdrawal).text = "支付宝"
                view.findViewById<RadioButton>(R.id.rb_withdrawal).setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_alipay), null, null, null)
            }
            "3" -> {
                view.findViewById<RadioButton>(R.id.rb_withdrawal).text = "银行卡"
                view.findViewById<RadioButton>(R.id.rb_withdrawal).setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_bank), null, null, null)
            }
        }
    }

    companion object {
        /**
         * Only assigns the field and triggers no redraw.
         */
        fun setType(adapter: WithdrawalAdapter, type: String) {
            adapter.type = type
        }
    }
}
