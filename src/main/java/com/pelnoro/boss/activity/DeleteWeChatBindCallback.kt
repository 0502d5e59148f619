/*
 * Turns the OkHttp reply into UI work on BossMineActivity. The body is parsed as HttpNotResult on
 * the network thread. Then either DeleteWeChatBindResponseTask, carrying the parsed data, or
 * DeleteWeChatBindFailureTask runs on the UI thread.
 */
package com.pelnoro.boss.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

class DeleteWeChatBindCallback(val activity: BossMineActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        activity.runOnUiThread(DeleteWeChatBindFailureTask(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        // A parse exception, such as one from a malformed body, becomes null, so it takes the same
        // failure path as a network error.
        val data = try {
            GsonUtil.getInstance()
                .fromJson<HttpNotResult>(body?.string(),
                        object : TypeToken<HttpNotResult>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (data == null) {
            activity.runOnUiThread(DeleteWeChatBindFailureTask(this))
            return
        }
        activity.runOnUiThread(DeleteWeChatBindResponseTask(this, data))
    }
}
