/*
 * Fetches news headlines: parses the response body into a list of strings and posts either the
 * result or a failure to the activity's UI thread.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetNewsCallback(val activity: NewWorkerHomeActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(GetNewsFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        // Any parse exception becomes null, so a malformed body or a null result ends in the same
        // network-error path as a transport failure.
        val data = try {
            GsonUtil.getInstance().fromJson<HttpResultList<String>>(response.body()?.string(),
                    GetNewsDataToken().type)
        } catch (e: Exception) {
            null
        }
        if (data == null) {
            activity.runOnUiThread(GetNewsFailureRunnable(this))
            return
        }
        activity.runOnUiThread(GetNewsResponseRunnable(this, data))
    }

}
