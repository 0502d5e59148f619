/*
 * OkHttp callback for the order list request; each path hands its UI work to the home activity's
 * UI thread through a Runnable. On failure only the refresh animation is stopped. On a response
 * the local time is stamped first. The body is then parsed into HttpResultList<GetOrderInfo> on
 * the callback thread and the result is posted.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.worker.bean.GetOrderInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class RequestOrderListCallback(val home: NewWorkerHomeActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        home.runOnUiThread(RequestOrderListFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {

        home.runOnUiThread(RequestOrderListLocalTimeRunnable(this))
        // Parsing runs off the UI thread. The OkHttp body string can be read only once.
        val data = GsonUtil.getInstance().fromJson<HttpResultList<GetOrderInfo>>(response.body()?.string(),
                RequestOrderListResultType().type)
        home.runOnUiThread(RequestOrderListResponseRunnable(this,data))
    }
}
