/*
 * OkHttp callback for the start-listening request. A failure posts a network error toast. A
 * response is parsed into HttpNotResult on the callback thread, then handed to
 * StartOrderListenerResponseRunnable on the UI thread, where views and toasts must be touched.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class StartOrderListenerCallback(val home: NewWorkerHomeActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        home.runOnUiThread(StartOrderListenerFailureRunnable(this))

    }

    override fun onResponse(call: Call, response: Response) {

        val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),
                StartOrderListenerResultType().type)
        home.runOnUiThread(StartOrderListenerResponseRunnable(this,data))

    }
}
