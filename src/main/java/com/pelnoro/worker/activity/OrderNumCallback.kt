/*
 * OkHttp callback for the order count request: the body is parsed into HttpResultList of
 * OrderNumInfo, then the result or the failure goes to a runnable on the activity's UI thread.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.worker.bean.OrderNumInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OrderNumCallback(val activity: WorkerMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(OrderNumFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        // OrderNumResponseType supplies the full generic type, which a plain class literal cannot
        // carry.
        val data = GsonUtil.getInstance().fromJson<HttpResultList<OrderNumInfo>>(response.body()?.string(), OrderNumResponseType().type)
        activity.runOnUiThread(OrderNumResponseRunnable(this, data))
    }
}
