package com.pelnoro.common.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp calls back on a background thread, so every result is handed to the activity's UI thread
 * before touching views.
 */
class GetTabsCallback(private val activity: PartsEditActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) = activity.runOnUiThread(GetTabsFailureRunnable)
    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpResultList<*>>(response.body()?.string(), GetTabsDataType().type)
        activity.runOnUiThread(GetTabsResponseRunnable(this, data))
    }
}
