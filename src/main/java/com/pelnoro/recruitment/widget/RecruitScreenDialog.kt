/*
 * Shows a full-screen, cancelable dialog with a three-column grid of job tags and a price field.
 * Tapping a tag records its name and marks it checked in the adapter, and the clear button resets
 * both the tag and the price. The view is built in init, so the caller can attach a commit
 * listener right after construction. On commit the caller reads the choices through
 * getExperRequire and getMinnumber.
 */
package com.pelnoro.recruitment.widget

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.home.adapter.TagAdapter
import kotlinx.android.synthetic.main.dialog_screen_recruit.*
import kotlinx.android.synthetic.main.dialog_screen_recruit.view.*

class RecruitScreenDialog(context: Activity, data: ArrayList<MoneyInfo.SetJobBean>) : Dialog(context) {
    var context: Activity

    lateinit var dialogView: View
    lateinit var adapter: TagAdapter
    var data: ArrayList<MoneyInfo.SetJobBean>
    // Name of the last tapped tag. It is empty until a tag is tapped and again after clear, and
    // getExperRequire returns it as is.
    var exper_require = "";

    init {
        this.context = context
        this.data = data
        // Width and height are both set to MATCH_PARENT so the dialog fills the screen.
        val win = window
        val params = win.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        super.setCancelable(true)
        super.setCanceledOnTouchOutside(true)
        // initView runs inside init, so dialogView and adapter exist before the constructor
        // returns, which setCommitListener and getMinnumber rely on.
        initView()
    }

    private fun initView() {
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_screen_recruit, null)
        dialogView.recyclerView.layoutManager = GridLayoutManager(context, 3)
        adapter = TagAdapter(data)
        dialogView.recyclerView.adapter = adapter
        // Stores the tapped tag's name and position, then redraws the whole grid so only the new
        // position shows as checked; tapping 2 then 0 leaves only 0 checked.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            exper_require = data.get(position).name
            this.adapter.setCheckedPosition(position)
            this.adapter.notifyDataSetChanged()
        }
        // Resets the chosen name to empty, moves the checked mark back to position 0 and empties
        // the price field.
        dialogView.btn_clear.setOnClickListener {
            exper_require = ""
            this.adapter.setCheckedPosition(0)
            this.adapter.notifyDataSetChanged()
            et_price.setText("")
        }
        dialogView.iv_close.setOnClickListener {
            dismiss()
        }
        setContentView(dialogView)
    }

    fun getExperRequire(): String {
        return exper_require
    }

    // Returns the raw price text, which may be empty; nothing is parsed here.
    fun getMinnumber(): String {
        return dialogView.et_price.text.toString()
    }

    // Only the commit button gets the caller's listener; this code does not dismiss the dialog on
    // commit.
    fun setCommitListener(cancelListener: View.OnClickListener) {
        dialogView.findViewById<Button>(R.id.btn_commit).setOnClickListener(cancelListener)
    }

}
