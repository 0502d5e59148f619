/*
 * Handles the reply to the assign-enable request. The body is parsed with Gson into an
 * HttpNotResult, and the outcome is posted to the main thread.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The state is kept so the response runnable can choose between stopping the order listener when
 * it is 1 and toggling the checkbox otherwise.
 */
class WorkerMineActivitySetAssignEnableCallback(
    val activity: WorkerMineActivity,
    val state: Int
) : Callback {

    /**
     * Work is posted to the UI thread because OkHttp runs these callbacks off the main thread and
     * the runnables touch views.
     */
    override fun onFailure(call: Call?, e: IOException?) {
        // 更新界面
        activity.runOnUiThread(WorkerMineActivitySetAssignEnableFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val data: HttpNotResult = gson.fromJson(response.body()?.string(), WorkerMineActivitySetAssignEnableDataType().type)
        // 更新界面
        activity.runOnUiThread(WorkerMineActivitySetAssignEnableResponseRunnable(this, data))
    }
}
