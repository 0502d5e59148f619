/*
 * Lets a worker stop a repair order. The screen loads stop reasons from the server, shows each one
 * as a radio button, and on confirmation posts the chosen reason with the order id. onCreate calls
 * initView, which reads order_id, wires the text field and the clicks, then calls getData. A
 * successful reply goes to addview, which builds the buttons. Their check listeners keep
 * problemId, repair_desc and the tv_money amount in step with the current choice. Submitting opens
 * a confirmation dialog, and its positive button calls canNotRepair, which posts OrderStateEvent
 * and closes the screen on success.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.bean.CanNotRepairInfo
import com.pelnoro.worker.bean.OrderStateEvent

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_can_not_repair.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class CanNotRepairActivity : BaseActivity() {

    /**
     * Read from the "order_id" intent extra in initView and sent with the norepair request.
     */
    var order_id: String ="";
    /**
     * Holds the content of whichever reason or typed text changed last, and is sent as
     * repair_desc.
     */
    var repair_desc:String=""
    /**
     * Replaced by the server's reason list; each radio button's view id is its index in this list.
     */
    var list = ArrayList<CanNotRepairInfo>()
    /**
     * Id of the selected reason, sent as repair_id; stays empty until the reasons have loaded.
     */
    var problemId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_can_not_repair)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "终止维修"
        iv_back.setImageResource(R.drawable.ic_back_white)
        order_id = intent.getStringExtra("order_id")
        // Each edit overwrites repair_desc with the typed text; checking another reason afterwards
        // overwrites it again with that reason's content.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                repair_desc = s.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Click handlers are wired before the request starts, so the back button works while the
        // reasons load.
        initClick()
        getData()
    }

    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this@CanNotRepairActivity)
        val params = HashMap<String, Any>()
        // OkHttp calls back on a background thread, so all view and dialog work is wrapped in
        // runOnUiThread.
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/worker/getreason", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@CanNotRepairActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed on the background thread before switching to the UI thread.
                val data = GsonUtil.getInstance().fromJson<HttpResultList<CanNotRepairInfo>>(response.body()?.string(),
                    object : TypeToken<HttpResultList<CanNotRepairInfo>>() {
                    }.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        list = data.result as ArrayList<CanNotRepairInfo>
                        addview(list)
                    } else {
                        // A state of 0 sends the user to login, and the server message is still
                        // shown as a toast.
                        if (data.state == 0) {
                            MainApp.toLogin(this@CanNotRepairActivity)
                        }
                        ToastUtil.showLong(this@CanNotRepairActivity, data.message)
                    }
                }
            }
        })
    }

    private fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }
        btn_submit.setOnClickListener {
            val builder = AlertDialog.Builder(this@CanNotRepairActivity)
            builder.setTitle("提示")


            // The message depends on the amount in tv_money: "12.5" gives the compensation wording
            // with 12.5 inserted, while "0" gives the no-compensation wording.
            if(tv_money.text.toString().toDouble()>0) {
                var message="审核成功后，您将获得"
                message=message.plus(tv_money.text)
                message=message.plus("元补偿，是否继续？")
                builder.setMessage(message)
            }
            else{
                builder.setMessage("审核成功后，您将无法获得补偿，是否继续？")
            }

            builder.setPositiveButton("确定", { di, i ->
                canNotRepair()
            })
                .setNegativeButton("取消", null)
                .create().show()

        }
    }
    fun canNotRepair() {
        ProgressDialogUtil.showProgressDialog(this@CanNotRepairActivity)
        val params = HashMap<String, Any>()
        params["order_id"] = order_id
        // The request type is always 1 for this screen.
        params["type"] = 1
        params["repair_id"] = problemId
        params["repair_desc"] = repair_desc
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/worker/norepair", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@CanNotRepairActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),
                    object : TypeToken<HttpNotResult>() {
                    }.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        // Subscribers to OrderStateEvent(1) can refresh their order state before
                        // this screen finishes.
                        EventBus.getDefault().post(OrderStateEvent(1))
                        this@CanNotRepairActivity.finish()
                    } else {
                        if (data.state == 0) {
                            MainApp.toLogin(this@CanNotRepairActivity)
                        }
                    }
                    // The server message is toasted on both success and failure.
                    ToastUtil.showLong(this@CanNotRepairActivity, data.message)
                }
            }
        })
    }

    fun addview(list: ArrayList<CanNotRepairInfo>) {

        var size = list.size
        // The buttons follow the server's order, and i is passed along as both the view id and the
        // list index.
        for (i in 0..size-1) {
            val codeRaBtn = RadioButton(this@CanNotRepairActivity)
            val content = list.get(i).content
            setRaidBtnAttribute(codeRaBtn, content, i)
        }
    }

    private fun setRaidBtnAttribute(codeBtn: RadioButton?, btnContent: String, index: Int) {
        if (codeBtn == null) return
        // The listener later uses button.id to find this button's reason in list, so the id must
        // equal the index.
        codeBtn!!.id = index
        codeBtn!!.text = btnContent
        codeBtn!!.gravity = Gravity.CENTER_VERTICAL
        codeBtn!!.setPadding(20, 40, 20, 40)
        // the first reason is preselected
        if (index == 0) {
            // The state is set directly here because the listener is attached below, so checking
            // this button does not fire it.
            codeBtn!!.isChecked = true
            repair_desc = list.get(index).content
            problemId = list.get(index).id
            tv_money.text = list.get(index).cost_price
        }

        // Only the newly checked button acts (b is true); the RadioGroup unchecks the previous
        // button, and that call does nothing here.
        codeBtn!!.setOnCheckedChangeListener { button, b ->
            if (b) {
                tv_money.text = list.get(button.id).cost_price
                problemId = list.get(button.id).id
                repair_desc = list.get(button.id).content

                val reason=list.get(button.id).content
                // The text field is shown only when the selected reason's content equals this
                // literal and is hidden otherwise; hiding it leaves repair_desc as the reason
                // content set just above.
                if(reason=="其它"){
                    et_content.visibility=View.VISIBLE
                }
                else{
                    et_content.visibility=View.GONE
                }
            }
        }
        codeBtn!!.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        val radioGroup = findViewById<View>(R.id.rg_type) as RadioGroup
        // Each call appends one button to the end of rg_type.
        radioGroup.addView(codeBtn)
    }
}
