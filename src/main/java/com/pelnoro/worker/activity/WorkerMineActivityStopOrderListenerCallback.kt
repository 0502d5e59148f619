/*
 * OkHttp callback for the stop-order request. It parses the reply body as an HttpNotResult with
 * Gson, then posts either the failure runnable or the response runnable to the activity's main
 * thread, since both update views.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerMineActivityStopOrderListenerCallback(val activity: WorkerMineActivity)
    : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // 更新界面
        activity.runOnUiThread(WorkerMineActivityStopOrderFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val data: HttpNotResult = gson.fromJson(response.body()?.string(), WorkerMineActivityStopOrderDataType().type)
        // 更新界面
        activity.runOnUiThread(WorkerMineActivityStopOrderResponseRunnable(this, data))
    }
}
