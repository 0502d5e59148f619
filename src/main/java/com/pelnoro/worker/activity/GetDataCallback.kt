/*
 * Fills WorkerMineActivity's profile area from the user-info reply. The body is parsed as
 * HttpResult<UserInfoBean> off the UI thread, and every view update runs inside runOnUiThread. On
 * success it sets the verification badge, name, role tag, assign checkbox, WeChat rows and avatar,
 * and it stores issend on the activity. On failure it toasts the message, calling MainApp.toLogin
 * first when state is 0.
 */
package com.pelnoro.worker.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetDataCallback(private val activity: WorkerMineActivity) : Callback {

    /**
     * A network failure only shows a toast, and no views change.
     */
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val userInfoBeanResult = GsonUtil.getInstance()
            .fromJson<HttpResult<UserInfoBean>>(
                response.body()?.string(),
                object : TypeToken<HttpResult<UserInfoBean>>() {}.type
            )
        activity.runOnUiThread {
            if (userInfoBeanResult.isStatus) {
                val userInfoBean = userInfoBeanResult.result
                val isCheck = userInfoBean.is_check
                // is_check picks the badge text, color and background; any value outside "0" to
                // "3" leaves tv_state as it was.
                when (isCheck) {
                    "0" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "未认证"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(
                            activity.resources.getColor(R.color.colorGray2)
                        )
                        activity.findViewById<TextView>(R.id.tv_state)
                            .setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                    }
                    "1" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "已认证"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(
                            activity.resources.getColor(R.color.colorPrimary)
                        )
                        activity.findViewById<TextView>(R.id.tv_state)
                            .setBackgroundResource(R.drawable.bg_primary_radius_stroke)
                    }
                    "2" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "审核中"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(
                            activity.resources.getColor(R.color.colorGray2)
                        )
                        activity.findViewById<TextView>(R.id.tv_state)
                            .setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                    }
                    "3" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "认证失败"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(
                            activity.resources.getColor(R.color.colorRed)
                        )
                        activity.findViewById<TextView>(R.id.tv_state)
                            .setBackgroundResource(R.drawable.bg_red_radius_stroke)
                    }
                }
                // Every state except verified, unknown codes included, makes the badge open
                // WorkerInfoActivity. For example, "3" shows 认证失败 in red and is tappable. The
                // listener is never cleared here, so a later reply with "1" keeps a listener set
                // by an earlier reply.
                if (isCheck != "1") {
                    activity.findViewById<TextView>(R.id.tv_state).setOnClickListener {
                        val intent = Intent(activity, WorkerInfoActivity::class.java)
                        activity.startActivity(intent)
                    }
                }
                // An empty nick_name shows a placeholder instead of a blank label.
                if (userInfoBean.nick_name.isEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_name).text = "暂未设置"
                } else {
                    activity.findViewById<TextView>(R.id.tv_name).text =
                        userInfoBean.nick_name
                }
                // Only user_type "1" and "2" set tv_tag; any other value leaves its text
                // unchanged.
                when (userInfoBean.user_type) {
                    "1" -> {
                        activity.findViewById<TextView>(R.id.tv_tag).text = "租赁公司"
                    }
                    "2" -> {
                        activity.findViewById<TextView>(R.id.tv_tag).text = "维修技师"
                    }
                }
                val issend = userInfoBean.issend
                // issend must be a decimal integer string; otherwise toInt throws
                // NumberFormatException, and it does so on the UI thread.
                activity.issend = issend.toInt()
                // Only 0 and 1 change the checkbox. For example, an issend of "2" is stored as 2,
                // but the checkbox keeps its current state.
                when (activity.issend) {
                    0 -> {
                        activity.findViewById<CheckBox>(R.id.cb_assign).isChecked = false
                    }
                    1 -> {
                        activity.findViewById<CheckBox>(R.id.cb_assign).isChecked = true
                    }
                }
                val openId = userInfoBean.openid
                // A non-empty openid hides tv_wechat and shows tv_wechat_nobind; an empty one
                // leaves both as the layout or earlier code set them.
                if (openId.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                }
                // The avatar URL, the target ImageView, -1 and the default avatar drawable are
                // handed to ImageLoaderUtil.loadCorners.
                ImageLoaderUtil.loadCorners(
                    activity,
                    userInfoBean.avatar,
                    activity.findViewById<ImageView>(R.id.iv_avatar),
                    -1,
                    R.drawable.ic_default_avatar
                )
            } else {
                // A state of 0 sends the user to MainApp.toLogin before the message is toasted.
                if (userInfoBeanResult.state == 0) {
                    MainApp.toLogin(activity)
                }
                ToastUtil.showLong(activity, userInfoBeanResult.message)
            }
        }
    }

}
