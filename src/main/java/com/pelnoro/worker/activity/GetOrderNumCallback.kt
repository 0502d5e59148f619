/*
 * Reads the worker's order counts as a list of OrderNumInfo, one entry per status. For a status-7
 * entry with a positive count, it shows an alert about waiting orders, and its "查看" button opens
 * WorkerOrderActivity. Parsing happens before the UI thread takes over, and a network failure only
 * shows a toast.
 */
package com.pelnoro.worker.activity

import android.app.AlertDialog
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.OrderNumInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

//查询订单数量回调
class GetOrderNumCallback internal constructor(private val activity: NewWorkerHomeActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(Runnable { ToastUtil.showLong(activity, "网络错误") })
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpResultList<OrderNumInfo>>(response.body()?.string(), object : TypeToken<HttpResultList<OrderNumInfo>>() {

        }.type)
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                if (data.isStatus) {
                    val size = data.result.size
                    for (i in 0 until size) {
                        val `object` = data.result[i]
                        // Only status 7 raises the alert. If several entries have status 7 with
                        // positive counts, each one shows its own dialog.
                        if (`object`.order_status == 7) {
                            // A count of 0 shows nothing, while a count of 3 shows "您有3条被指派的订单…".
                            if (`object`.count.toDouble() > 0) {
                                AlertDialog.Builder(activity)
                                        .setTitle("提示")
                                        .setMessage("您有" + `object`.count + "条被指派的订单，请及时处理！")
                                        .setPositiveButton("查看") { dialog, which -> activity.startActivity(Intent(activity, WorkerOrderActivity::class.java)) }
                                        .setNegativeButton("取消", null)
                                        .create().show()
                            }
                        }
                    }
                }
            }
        })
    }
}
