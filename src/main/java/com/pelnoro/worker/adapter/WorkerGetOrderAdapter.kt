/*
 * Lists open orders a worker can grab, each with a countdown on its grab button, payment mode,
 * address, publish time, distance and combined fee. Every bind cancels the countdown stored on the
 * view's tag, then starts a new CountDownTimer measured from localTime. It stores that timer back
 * on the tag so the next rebind can stop it. Repair and scheduled-debugging orders differ in type
 * color and in whether the reservation time row is visible.
 */
package com.pelnoro.worker.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.worker.bean.GetOrderInfo
import java.text.DecimalFormat

/***
 * 师傅的抢单
 */
class WorkerGetOrderAdapter(data: ArrayList<GetOrderInfo>) : BaseQuickAdapter<GetOrderInfo, BaseViewHolder>(R.layout.item_get_order,data){

    /**
     * Set once when the adapter is built, so every countdown is measured from that moment;
     * rebinding a row does not restart its time.
     */
    var localTime=System.currentTimeMillis() //创建适配器时记录的时间
    override fun convert(helper: BaseViewHolder, item: GetOrderInfo) {


        // Remaining ms = creation time + (down − remain_time) s − now; e.g. down 300, remain_time
        // 60, bound 10 s later gives 230000 ms. The timer of the order the recycled view showed
        // before is cancelled first.
        (helper.itemView.getTag(R.id.btn_get_order) as? CountDownTimer)?.cancel()
        object : CountDownTimer(localTime+(item.down-item.remain_time)*1000- (System.currentTimeMillis()), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                //好处就是会自动处理比如:00:00格式
                val formater = DecimalFormat("#00")
                // For 230000 ms left, minutes is 3 and seconds is 50, giving "抢单(03:50)".
                val mss = 1000 * 60
                val minutes = millisUntilFinished / mss
                val s = 1000
                val seconds = millisUntilFinished % mss / s
                // At 60000 ms or less the minute field is written as a literal 00, e.g. 45000 ms
                // shows "抢单(00:45)".
                if (millisUntilFinished>(mss))
                    helper.itemView.findViewById<Button>(R.id.btn_get_order).text="抢单(${formater.format(minutes)+":"+formater.format(seconds)})"
                else
                    helper.itemView.findViewById<Button>(R.id.btn_get_order).text="抢单(00"+":"+formater.format(seconds)+")"
            }

            override fun onFinish() {
                helper.itemView.findViewById<Button>(R.id.btn_get_order).text="抢单"
            }
        }.apply {
            helper.itemView.setTag(R.id.btn_get_order, this)
            // The timer starts only while remain_time is below down; otherwise the button shows
            // the finished text.
            if (item.remain_time<item.down)
                this.start()
            else
                this.onFinish()
        }

        // Only "2" means pay-after; any other value shows pay-first.
        helper.itemView.findViewById<TextView>(R.id.tv_pay_type).text =
                if (item.pay_before_after=="2")
                    "后付款"
                else
                    "先付款"

        helper.itemView.findViewById<TextView>(R.id.tv_name).text="工地地址："+item.address

        helper.itemView.findViewById<TextView>(R.id.tv_publish_time).text="发布时间："+item.add_time

        // Types other than "1" and "2" change neither tv_type nor layout_time, leaving what the
        // recycled view last showed.
        if(item.type=="1"){//吊篮维修
            helper.itemView.findViewById<TextView>(R.id.tv_type).text="吊篮维修"
            helper.itemView.findViewById<TextView>(R.id.tv_type).setTextColor(helper.itemView.resources.getColor(R.color.colorRed1))
            helper.itemView.findViewById<LinearLayout>(R.id.layout_time).visibility=View.GONE
        }else if(item.type=="2"){//预约调试
            helper.itemView.findViewById<TextView>(R.id.tv_type).text="预约调试"
            helper.itemView.findViewById<TextView>(R.id.tv_type).setTextColor(helper.itemView.resources.getColor(R.color.colorBlue1))
            helper.itemView.findViewById<LinearLayout>(R.id.layout_time).visibility=View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.tv_time).text=item.reserve_time
        }

        helper.itemView.findViewById<TextView>(R.id.tv_distance).text="距您："+item.distance+"千米"

        helper.itemView.findViewById<TextView>(R.id.tv_money).text="¥"+(item.worker_money.toDouble()+item.add_money.toDouble())

        // Taps on these three children go to the adapter's child click listener rather than being
        // handled here.
        helper.addOnClickListener(R.id.iv_cancel).addOnClickListener(R.id.btn_get_order).addOnClickListener(R.id.llDetail)

    }
}
