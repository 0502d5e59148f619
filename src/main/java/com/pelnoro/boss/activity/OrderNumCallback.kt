/*
 * Applies an order-count reply to BossMineActivity. It parses a list of OrderNumInfo entries off
 * the UI thread, then walks them on the UI thread and updates count badges. Each entry's
 * order_status picks a badge, and the constructor's type picks which set of badges is in play, so
 * one callback serves two layouts. A zero count hides its badge and any other count is shown as
 * text. A failed reply with state 0 sends the user to login.
 */
package com.pelnoro.boss.activity

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.OrderNumInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * type 1 drives statuses 0, 1, 3 and 5; type 2 drives statuses 2 and 4. Status 3 updates the
 * worker badge for any type other than 1.
 */
class OrderNumCallback(val activity: BossMineActivity, val type: Int): Callback {
    /**
     * A network failure only shows a long toast, and the badges keep their previous values.
     */
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            Toast.makeText(activity,"网络错误", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Parsing runs on OkHttp's worker thread. Only the parsed object is used inside
        // runOnUiThread, because views may only be changed on the UI thread.
        val data = GsonUtil.getInstance().fromJson<HttpResultList<OrderNumInfo>>(response.body()?.string(),
            object: TypeToken<HttpResultList<OrderNumInfo>>() {}.type)
        activity.runOnUiThread {
            // Entries are applied in list order, so a repeated status leaves the last count on
            // screen.
            if (data.isStatus) {
                // Example with type 1 and result [{order_status 0, count "3"}, {order_status 2,
                // count "5"}]: tv_to_pay_num shows 3 and becomes visible, while the status-2 entry
                // is skipped because it needs type 2.
                for(i in 0 until data.result.size) {
                    // Statuses outside 0 to 5 match no branch and are ignored.
                    when(data.result[i].order_status) {
                        0 ->{
                            if (type==1){
                                // count is a String compared exactly to "0", so "00" or an empty
                                // string would still be displayed. INVISIBLE keeps the badge's
                                // layout space rather than collapsing it.
                                if(data.result[i].count.equals("0")){
                                    activity.findViewById<TextView>(R.id.tv_to_pay_num).visibility = View.INVISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_to_pay_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_to_pay_num).visibility = View.VISIBLE
                                }
                            }
                        }
                        1 ->{
                            if (type==1){
                                if(data.result[i].count.equals("0")){
                                    activity.findViewById<TextView>(R.id.tv_to_get).visibility = View.INVISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_to_get).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_to_get).visibility = View.VISIBLE
                                }
                            }
                        }
                        2 ->{
                            if (type==2){
                                if(data.result[i].count.equals("0")){
                                    activity.findViewById<TextView>(R.id.tv_got_num).visibility = View.INVISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_got_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_got_num).visibility = View.VISIBLE
                                }
                            }
                        }
                        // Status 3 is the only one that acts for both types, choosing between the
                        // boss and worker repair-confirm badges.
                        3 ->{
                            if(data.result[i].count.equals("0")){
                                if(type==1)
                                    activity.findViewById<TextView>(R.id.tv_repair_confirm_num).visibility = View.INVISIBLE
                                else activity.findViewById<TextView>(R.id.tv_worker_repair_confirm_num).visibility = View.INVISIBLE
                            }
                            else {
                                if (type==1) {
                                    activity.findViewById<TextView>(R.id.tv_repair_confirm_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_repair_confirm_num).visibility = View.VISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_worker_repair_confirm_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_worker_repair_confirm_num).visibility = View.VISIBLE
                                }
                            }
                        }
                        // Status 4, like status 2, only updates a badge for type 2.
                        4 ->{
                            if (type==2){
                                if(data.result[i].count.equals("0")){
                                    activity.findViewById<TextView>(R.id.tv_doing_num).visibility = View.INVISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_doing_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_doing_num).visibility = View.VISIBLE
                                }
                            }
                        }
                        // Status 5 behaves like 0 and 1 and is shown only for type 1.
                        5 ->{
                            if(type==1){
                                if(data.result[i].count.equals("0")){
                                    activity.findViewById<TextView>(R.id.tv_finish_confirm_num).visibility = View.INVISIBLE
                                }
                                else {
                                    activity.findViewById<TextView>(R.id.tv_finish_confirm_num).text = data.result[i].count
                                    activity.findViewById<TextView>(R.id.tv_finish_confirm_num).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            } else {
                // Only state 0 triggers login and shows the server message. A failure with any
                // other state leaves the badges unchanged and shows nothing.
                if(data.state==0){
                    MainApp.toLogin(activity)
                    ToastUtil.showLong(activity,data.message)
                }
            }
        }
    }

}
