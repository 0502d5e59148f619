/*
 * OkHttp callback for the WeChat user info request: failures and the Gson-parsed WeChatUserInfo
 * are each handed to a runnable on the activity's UI thread.
 */
package com.pelnoro.worker.activity

import com.google.gson.Gson
import com.pelnoro.common.bean.WeChatUserInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OpenIdCallback(val activity: WorkerMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(OpenIdFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        // Parsing runs on OkHttp's worker thread; only the UI-facing runnable is posted.
        val data = Gson().fromJson<WeChatUserInfo>(response.body()!!.string(), WeChatUserInfo::class.java)
        activity.runOnUiThread(OpenIdResponseRunnable(this, data))
    }

}
