/*
 * Receives the OkHttp outcome of a stop-order request for NewWorkerHomeActivity and passes a
 * failure, or a body parsed as HttpNotResult, to a task that runs on that activity's UI thread.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class NewWorkerHomeStopOrderListener:Callback {
    val home:NewWorkerHomeActivity;
    constructor(activity:NewWorkerHomeActivity){
        this.home=activity;
    }

    override fun onFailure(call: Call, e: IOException) {
        home.runOnUiThread(StopOrderListenerFailureRunnable(this));
    }

    override fun onResponse(call: Call, response: Response) {
        val gson= GsonUtil.getInstance();
        val type=object :TypeToken<HttpNotResult>(){}.type;
        // The body is read and parsed here before switching threads, so only the parsed result
        // reaches the UI task.
        val result=gson.fromJson<HttpNotResult>(response.body()?.string(),type);
        home.runOnUiThread(StopOrderListenerResponseRunnable(this,result));
    }

}
