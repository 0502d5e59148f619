/*
 * Handles the OkHttp reply to the publish-count request by parsing the body with Gson into a typed
 * result. It hands all screen updates to runnables posted on the activity's main thread.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerMineActivityGetPublishNumCallback(val activity: WorkerMineActivity)
    : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // 更新界面
        activity.runOnUiThread(PublishNumFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        // Any exception while parsing becomes null, so a malformed body takes the same path as a
        // network failure.
        val data: HttpResult<PublishStateNumInfo>? = try {
            gson.fromJson(response.body()?.string(), PublishNumResponseType().type)
        } catch (e: Exception) {
            null
        }
        if (data == null) {
            // 更新界面
            activity.runOnUiThread(PublishNumFailureRunnable(this))
            return
        }
        // A parsed reply whose status is false posts nothing, so the screen is left as it was.
        if (data.isStatus) {
            // 更新界面
            activity.runOnUiThread(PublishNumResponseRunnable(this, data))
        }
    }
}
