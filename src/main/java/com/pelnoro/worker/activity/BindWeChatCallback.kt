/*
 * Receives the WeChat-binding HTTP result and posts a failure or response runnable to the
 * activity's UI thread.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class BindWeChatCallback(val activity: NewWorkerHomeActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        activity.runOnUiThread(BindWeChatFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        // Parsing happens here, off the UI thread; only the decoded result is posted.
        val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),
                BindWeChatDataToken().type)
        activity.runOnUiThread(BindWeChatResponseRunnable(this, data))
    }

}
