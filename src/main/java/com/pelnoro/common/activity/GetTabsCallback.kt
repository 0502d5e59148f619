/*
 * Parses the server's reply for the parts tab list off the main thread and hands the holder to the
 * activity's UI thread through PartsEditActivityTabsResponse. A network error or a
 * RuntimeException while parsing instead posts PartsEditActivityTabsFailure.
 */
package com.pelnoro.common.activity

import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetTabsCallback(val activity: PartsEditActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) = activity.runOnUiThread(PartsEditActivityTabsFailure)
    override fun onResponse(call: Call, response: Response) {
        val data = try {
            Ref.ObjectRef<HttpResultList<PartsTabInfo>>().apply { element = GsonUtil.getInstance().fromJson(response.body()?.string(), PartsEditActivityTabsResponseType().type) }
        } catch (e: RuntimeException) {
            activity.runOnUiThread(PartsEditActivityTabsFailure)
            return
        }
        activity.runOnUiThread(PartsEditActivityTabsResponse(this, data))
    }
}
