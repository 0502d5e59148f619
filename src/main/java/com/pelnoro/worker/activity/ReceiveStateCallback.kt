/*
 * Handles the receive-state response by parsing the body into HttpResult of UserInfoBean on
 * OkHttp's thread, then doing all view and state work on the UI thread. On success it shows or
 * hides the assign layout, may offer a WeChat binding dialog, and copies the check and receive
 * state into the activity. On failure with state 0 it sends the user to login.
 */
package com.pelnoro.worker.activity

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.worker.widget.WeChatLoginDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

//接单状态回调
class ReceiveStateCallback internal constructor(private val activity: NewWorkerHomeActivity) : Callback {
    /**
     * A network failure only shows a toast, and the activity's receive state stays unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(Runnable { ToastUtil.showLong(activity, "网络错误") })
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The anonymous TypeToken subclass keeps the generic argument, so result is typed as
        // UserInfoBean.
        val data = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {

        }.type)
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                if (data.isStatus) {
                    val isAgent = data.result.issend == "0"
                    if (isAgent) {
                        val layout_assign = activity.findViewById<LinearLayout>(R.id.layout_assign)
                        layout_assign.visibility = View.VISIBLE
                    } else {
                        val layout_assign = activity.findViewById<LinearLayout>(R.id.layout_assign)
                        layout_assign.visibility = View.GONE
                    }
                    val openid = data.result.openid
                    // An empty openid leads to the binding prompt, which is shown only while
                    // loginType is false. saveLoginType is called before the dialog appears.
                    if (openid.length == 0) {
                        if (!MainApp.getPreferencesUtil().loginType) {
                            MainApp.getPreferencesUtil().saveLoginType()

                            val dialog = WeChatLoginDialog(activity, 0f, Gravity.CENTER)
                            dialog.layout_bind.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The bind button starts WeChat authorization with the
                                    // user-info scope. The state value marks where the request
                                    // came from when the response returns.
                                    val req = SendAuth.Req()
                                    req.scope = "snsapi_userinfo"
                                    req.state = "worker_home_message"
                                    MainApp.getIWXAPI().sendReq(req)
                                    dialog.dismiss()
                                }
                            })
                            dialog.iv_close.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    ToastUtil.showLong(activity, "您随时可以到个人中心，点击微信绑定完成绑定。")
                                    dialog.dismiss()
                                }
                            })
                            dialog.show()
                        }
                    }
                    // These fields are set before changeBtnState, so OrderToggleListener reads the
                    // new isreceive on its next click.
                    activity.is_check = data.result.is_check
                    activity.isreceive = data.result.isreceive
                    activity.changeBtnState(data.result.isreceive)
                } else {
                    // A failed result with any other state shows nothing.
                    if (data.state == 0) {
                        MainApp.toLogin(activity)
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }
}
