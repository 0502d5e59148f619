package com.pelnoro.worker.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.worker.bean.CostInfo

/**
 * The editable rows of AddCostActivity: each row is a CostInfo whose type ("1" part, "2" other),
 * price and content follow what is typed. tv_delete is a child click (the activity removes the
 * row).
 */
class AddCostAdapter(data: List<CostInfo>) : BaseQuickAdapter<CostInfo, BaseViewHolder>(R.layout.item_add_cost, data) {

    override fun convert(helper: BaseViewHolder, item: CostInfo) {
        val view = helper.itemView
        val rgType = view.findViewById<View>(R.id.rg_type) as RadioGroup
        rgType.setOnCheckedChangeListener(null)
        (view.findViewById<View>(if (item.type == "2") R.id.rb_other else R.id.rb_parts) as RadioButton).isChecked = true
        rgType.setOnCheckedChangeListener { _, checkedId ->
            item.type = if (checkedId == R.id.rb_other) "2" else "1"
        }
        bindText(view.findViewById<View>(R.id.et_price) as EditText, item.price) { item.price = it }
        bindText(view.findViewById<View>(R.id.et_content) as EditText, item.content) { item.content = it }
        helper.addOnClickListener(R.id.tv_delete)
    }

    /** Shows text in the (possibly recycled) edit text and writes changes back through update. */
    private fun bindText(editText: EditText, text: String?, update: (String) -> Unit) {
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.setText(text)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                update(s.toString())
            }
        }
        editText.addTextChangedListener(watcher)
        editText.tag = watcher
    }
}
