/*
 * Handles the OkHttp reply that carries a WeChat user's openid. The JSON is parsed on the callback
 * thread, then on the UI thread a non-empty openid is passed to BossMineActivity.bindWeChat;
 * otherwise the progress dialog is dismissed and a long toast is shown. A network failure posts
 * GetOpenIdFailure to the UI thread.
 */
package com.pelnoro.boss.activity

import com.google.gson.Gson
import com.pelnoro.common.bean.WeChatUserInfo
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OpenIdCallback(val activity: BossMineActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // body() is force-unwrapped, so a reply without a body throws here before anything reaches
        // the UI thread.
        val data = Gson().fromJson<WeChatUserInfo>(response.body()!!.string(), WeChatUserInfo::class.java)
        activity.runOnUiThread {
            if (data.openid.isNotEmpty()) {
                activity.bindWeChat(data.openid)
            } else {
                ProgressDialogUtil.dismiss()
                ToastUtil.showLong(activity, "微信授权失败")
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(GetOpenIdFailure(this))
    }
}
