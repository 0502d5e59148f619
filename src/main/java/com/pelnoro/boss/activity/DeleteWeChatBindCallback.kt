package com.pelnoro.boss.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp invokes this callback on a background thread, so every view update is posted to the
 * activity's UI thread through a Runnable.
 */
class DeleteWeChatBindCallback(val activity: BossMineActivity) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        activity.runOnUiThread(DeleteWeChatBindFailure(this))
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is parsed off the UI thread; a null body makes the parse input null.
        val result = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>(){}.type)
        activity.runOnUiThread(DeleteWeChatBindResponse(this, result))
    }
}
