/*
 * Shows one order, fetched by the "order_id" intent extra, and lets the worker accept it. onCreate
 * fetches the order detail with the AES-encrypted user and area ids plus the login token, then
 * fills the layout. It also runs a countdown on the accept button while remain_time is below down,
 * and wires the accept and detail buttons. Accepting posts the same credentials to the accept
 * endpoint, then opens the worker order list or closes this screen. getResources resets the
 * configuration to defaults on every call, so text ignores the system font scale.
 */
package com.pelnoro.common.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.activity.WorkerOrderActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.dialog_accept_order.*
import okhttp3.Call
import okhttp3.Response

class DialogActivity : Activity() {

    /**
     * Set by startTime and then replaced by the detail countdown, so it stays uninitialized when
     * remain_time is not below down.
     */
    private lateinit var timer: CountDownTimer
    /**
     * Captured when the instance is created and used below as the base for the detail countdown,
     * so network delay is subtracted from it.
     */
    var localTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_accept_order)

        initView()
    }

    private fun initView() {
        getOrderDetail()

    }

    private fun getOrderDetail() {
        OkGo.post<String>("https://api.example/website/mobile/index.php/order/detail")
            .params(
                "userID", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.user_id.toString())
            )
            .params(
                "areaID", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.area_id.toString())
            )
            .params("token", MainApp.getPreferencesUtil().user.login_token)
            .params("order_id", intent.getStringExtra("order_id"))
            .execute(object : StringCallback() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(s: String, call: Call, response: Response) {
                    // The callback casts straight to HttpResult<OrderDetailInfo>; when isStatus is
                    // false, nothing on screen is filled and no button is wired.
                    val result =
                        GsonUtil.getInstance().fromJson(s, object : TypeToken<HttpResult<OrderDetailInfo>>() {}.type) as HttpResult<OrderDetailInfo>
                    if (result.isStatus) {
                        val orderInfo = result.result
                        if (orderInfo.add_money.toDouble() > 0) {
                            layout_add_money.visibility = View.VISIBLE
                            tv_add_money.text = "¥" + orderInfo.add_money
                        } else {
                            layout_add_money.visibility = View.GONE
                        }
                        tv_publish_time.text = orderInfo.add_time
                        tv_name.text = "工地地址：" + orderInfo.address
                        // Both down and remain_time are seconds; for example, down 300 and
                        // remain_time 120 leave a 180-second countdown.
                        if (orderInfo.remain_time < orderInfo.down) {
                            startTime(orderInfo.down - orderInfo.remain_time)
                        }
                        // Type "1" hides the reservation-time row and uses the red label; every
                        // other type shows reserve_time with the blue label.
                        if (orderInfo.type == "1") {
                            layout_time.visibility = View.GONE
                            tv_type.text = "吊篮维修"
                            tv_type.setTextColor(resources.getColor(R.color.colorRed1))
                        } else {
                            tv_time.text = orderInfo.reserve_time
                            layout_time.visibility = View.VISIBLE
                            tv_type.text = "预约调试"
                            tv_type.setTextColor(resources.getColor(R.color.colorBlue1))
                        }
                        tv_pay_type.text = if (orderInfo.pay_before_after == "1") "先付款" else "后付款"

                        tv_distance.visibility = View.GONE

                        tv_money.text = "¥" + orderInfo.worker_money

                        // Same remaining span as above, measured from localTime rather than from
                        // now. With 180 s left and a 2 s fetch, this gives 180000 − 2000 = 178000
                        // ms.
                        val ctms = localTime + (orderInfo.down - orderInfo.remain_time) * 1000 - System.currentTimeMillis()
                        val countDownTimer = object : CountDownTimer(ctms, 1000) {
                            @SuppressLint("SetTextI18n")
                            override fun onTick(millisUntilFinished: Long) {
                                val format = DecimalFormat("#00")
                                // Example: 125000 ms gives 125000/60000 = 2 and (125000 %
                                // 60000)/1000 = 5, shown as "(02:05)"; 45000 ms takes the else
                                // branch and shows "(00:45)".
                                if (millisUntilFinished > 60 * 1000) {
                                    btn_get_order.text = "抢单(" + format.format(millisUntilFinished / (60 * 1000)) + ":" + format.format((millisUntilFinished % (60 * 1000)) / 1000) + ")"
                                } else {
                                    btn_get_order.text = "抢单(00:" + format.format((millisUntilFinished % (60 * 1000)) / 1000) + ")"
                                }

                            }

                            override fun onFinish() {
                                btn_get_order.text = "抢单"
                            }

                        }
                        // Uses the same condition as startTime above, so when it holds, this
                        // timer replaces the one from startTime and alone writes the button label.
                        if (orderInfo.remain_time < orderInfo.down) {
                            timer.cancel()
                            timer = countDownTimer
                            countDownTimer.start()
                        }

                        btn_get_order.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View) {
                                // pay_before_after "1" accepts directly. Value "2" accepts
                                // directly only when pay_status is "1". Any other combination
                                // first shows the warning dialog.
                                if (orderInfo.pay_before_after == "1") {
                                    acceptOrder()
                                } else if (orderInfo.pay_before_after == "2" && orderInfo.pay_status == "1") {
                                    acceptOrder()
                                } else {
                                    // Unpaid order: warn before accepting
                                    val dialog = AlertDialog.Builder(this@DialogActivity)
                                    dialog.setTitle("提示")
                                    // The service word in the message follows the same type "1"
                                    // test used for the label above.
                                    dialog.setMessage("此订单尚未支付，抢单成功后请及时联系发单方进行支付。请在发单方支付成功后，提供${if (orderInfo.type == "1") "维修" else "预约调试"}服务")
                                    // Only this negative button calls acceptOrder.
                                    dialog.setNegativeButton("好的，我知道了", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            acceptOrder()
                                        }

                                    })
                                    // The positive button has a null listener, so it just
                                    // dismisses the dialog without accepting.
                                    dialog.setPositiveButton("取消", null)
                                    dialog.create().show()
                                }
                            }

                        })
                        btn_detail.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View?) {
                                // Opens the detail screen with type 3 in a new task, then closes
                                // this screen.
                                startActivity(Intent(this@DialogActivity, OrderDetailActivity::class.java).putExtra("type", 3).putExtra("order_id", orderInfo.order_id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                finish()
                            }

                        }
                        )

                    }
                }
            })
    }

    /**
     * Shows a blocking progress dialog, then posts the accept request for the same order_id.
     * Success and failure statuses both close the screen. Only a transport error leaves it open.
     */
    fun acceptOrder() {
        ProgressDialogUtil.showProgressDialog(this@DialogActivity)
        OkGo.post<String>("https://api.example/website/mobile/index.php/worker/accept")
            .params(
                "userID", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.user_id.toString())
            )
            .params(
                "areaID", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.area_id.toString())
            )
            .params("token", MainApp.getPreferencesUtil().user.login_token)
            .params("order_id", intent.getStringExtra("order_id"))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    // Dismissed before parsing, so the progress dialog never stays up after a
                    // response arrives.
                    ProgressDialogUtil.dismiss()
                    val result = GsonUtil.getInstance().fromJson(s, object : TypeToken<HttpNotResult>() {}.type) as HttpNotResult
                    if (result.isStatus) {
                        ToastUtil.showLong(this@DialogActivity, "接单成功")
                        // After a successful accept, the worker's order list opens in a new task
                        // and this screen finishes.
                        startActivity(Intent(this@DialogActivity, WorkerOrderActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        finish()
                    } else {
                        // The server's message is shown as a toast, and the screen closes anyway.
                        ToastUtil.showLong(this@DialogActivity, result.message)
                        finish()
                    }
                }

                // On a transport error only the progress dialog is removed. The screen stays open,
                // so the button can be pressed again.
                override fun onError(call: Call, response: Response?, e: Exception) {
                    super.onError(call, response, e)
                    ProgressDialogUtil.dismiss()
                }

            })

    }

    /**
     * time is in seconds and is converted to milliseconds, ticking once a second; the label format
     * matches the detail countdown.
     */
    fun startTime(time: Long) {
        timer = object : CountDownTimer(time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val format = DecimalFormat("#00")
                if (millisUntilFinished > 60 * 1000) {
                    btn_get_order.text = "抢单(" + format.format(millisUntilFinished / (60 * 1000)) + ":" + format.format((millisUntilFinished % (60 * 1000)) / 1000) + ")"
                } else {
                    btn_get_order.text = "抢单(00:" + format.format((millisUntilFinished % (60 * 1000)) / 1000) + ")"
                }
            }

            override fun onFinish() {
                // When the countdown ends, the plain label without a timer is restored.
                btn_get_order.text = "抢单"
            }
        }
        timer.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (::timer.isInitialized) timer.cancel()
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition each time the screen finishes.
        overridePendingTransition(0, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        //禁止字体跟随系统变大
        if (newConfig.fontScale != 1f)
            // Reading resources runs the getResources override below, which resets the
            // configuration before the superclass handles the change.
            resources
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // A fresh Configuration set to defaults carries a font scale of 1. Applying it on every
        // call undoes any system font scaling, along with the other configuration fields.
        val configuration = Configuration()
        configuration.setToDefaults(); //设置默认
        resources.updateConfiguration(configuration, resources.displayMetrics);
        return resources
    }
}
