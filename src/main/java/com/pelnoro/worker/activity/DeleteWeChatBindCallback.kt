/*
 * Handles the server's reply to a request that removes the WeChat binding shown on
 * WorkerMineActivity. The body is parsed as an HttpNotResult on OkHttp's callback thread, and the
 * dialog and view changes are then posted to the UI thread.
 */
package com.pelnoro.worker.activity

import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DeleteWeChatBindCallback(private val activity: WorkerMineActivity) : Callback {

    /**
     * On a network failure the progress dialog is still dismissed, so it is not left open.
     */
    override fun onFailure(call: Call?, e: IOException?) {
        activity.runOnUiThread {
            ProgressDialogUtil.dismiss()
            ToastUtil.showLong(activity, "网络错误")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val notResult = GsonUtil.getInstance()
            .fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
        activity.runOnUiThread {
            ProgressDialogUtil.dismiss()
            // Success restores the unbound display, which is the reverse of the openid toggle in
            // GetDataCallback; the server message is toasted in every branch, and state 0 calls
            // MainApp.toLogin first.
            if (notResult.isStatus) {
                activity.findViewById<TextView>(R.id.tv_wechat).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.GONE
            } else if (notResult.state == 0) {
                MainApp.toLogin(activity)
            }
            ToastUtil.showLong(activity, notResult.message)
        }
    }
}
