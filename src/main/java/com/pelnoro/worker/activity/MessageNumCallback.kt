/*
 * Handles the reply to the unread-message count request. OkHttp calls it on a background thread,
 * where the body is parsed into HttpResult<Int>. Every outcome is then passed to the activity's UI
 * thread as a Runnable.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MessageNumCallback(val activity: WorkerMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(GetMessageNumFailure(activity))
    }

    override fun onResponse(call: Call, response: Response) {
        // The TypeToken subclass keeps the generic HttpResult<Int> type, which erasure would
        // otherwise drop, so Gson can fill result as an Int.
        val data = GsonUtil.getInstance().fromJson<HttpResult<Int>>(response.body()?.string(), MessageNumResponseType().type)
        activity.runOnUiThread(MessageNumResponseRunnable(this, data))
    }
}
