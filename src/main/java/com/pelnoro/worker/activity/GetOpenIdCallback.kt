/*
 * Parses the WeChat user reply into WeChatUserInfo. When the reply carries an openid, it passes
 * that openid to NewWorkerHomeActivity.bindWeChat on the UI thread. A network failure only shows a
 * toast.
 */
package com.pelnoro.worker.activity

import com.google.gson.Gson
import com.pelnoro.common.bean.WeChatUserInfo
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

//获取openid回调
class GetOpenIdCallback internal constructor(val activity: NewWorkerHomeActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(Runnable { ToastUtil.showLong(activity, "网络错误") })
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val Gson = Gson()
        val data = Gson.fromJson(response.body().string(), WeChatUserInfo::class.java)
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                val openid = data.openid
                // An empty openid skips binding silently, with no message.
                if (openid.length > 0) {
                    activity.bindWeChat(openid)
                }
            }
        })
    }
}
