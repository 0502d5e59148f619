/*
 * Handles the HTTP reply for the publish-state counts and always moves the follow-up work onto the
 * UI thread. A network failure or an unparseable reply posts a PublishNumFailureRunnable. A parsed
 * reply with a true status posts a PublishNumResponseRunnable carrying the result, and a false
 * status posts nothing.
 */
package com.pelnoro.boss.activity

import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PublishNumCallback(val activity: BossMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(
            PublishNumFailureRunnable(this)
        )
    }

    override fun onResponse(call: Call, response: Response) {
        //结果数据
        val resultData: HttpResult<PublishStateNumInfo>? = try {
            GsonUtil.getInstance().fromJson(
                response.body()?.string(),
                PublishNumDataType().type
            )
        } catch (e: Exception) {
            // A parse exception becomes null, so it takes the same failure path as a network
            // error.
            null
        }
        if (resultData == null) {
            activity.runOnUiThread(PublishNumFailureRunnable(this))
            return
        }

        if (resultData.isStatus) {
            activity.runOnUiThread(PublishNumResponseRunnable(this, resultData))
        }
    }
}
