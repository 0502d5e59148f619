/*
 * Checks the worker's order counts and warns about orders that were assigned to them. The JSON
 * list of OrderNumInfo entries is parsed on the OkHttp thread. On the UI thread, every entry with
 * order_status 7 and a positive count opens its own alert, and the alert can open
 * WorkerOrderActivity. A network failure shows a long toast instead.
 */
package com.pelnoro.home.activity

import android.app.AlertDialog
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.activity.WorkerOrderActivity
import com.pelnoro.worker.bean.OrderNumInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OrderNumCallback internal constructor(private val activity: NewHomeActivity) :
    Callback {

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val ret = gson.fromJson<HttpResultList<OrderNumInfo>>(
            response.body()?.string(),
            object : TypeToken<HttpResultList<OrderNumInfo>>() {

            }.type
        )
        activity.runOnUiThread {
            if (ret.isStatus) {
                //通知成功
                for (i in ret.result.indices) {
                    if (ret.result[i].order_status == 7 && ret.result[i].count.toDouble() > 0) {
                        // The positive button starts WorkerOrderActivity. The negative button has
                        // a null listener, so it only closes the dialog.
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("您有" + ret.result[i].count + "条被指派的订单，请及时处理！")
                            .setPositiveButton(
                                "查看"
                            ) { dialog, which ->
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        WorkerOrderActivity::class.java
                                    )
                                )
                            }
                            .setNegativeButton("取消", null)
                            .create().show()
                    }
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // onFailure runs on the OkHttp thread, so the toast is posted to the UI thread.
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
