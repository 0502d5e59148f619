/*
 * Receives the accept-order HTTP result on an OkHttp background thread and hands it to the UI
 * thread, as a failure runnable on network error or as a response runnable carrying the parsed
 * body.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AcceptOrderCallback(val activity: NewWorkerHomeActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(AcceptOrderFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),
                AcceptOrderDataToken().type)
        activity.runOnUiThread(AcceptOrderResponseRunnable(this, data))
    }

}
