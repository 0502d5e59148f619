/*
 * Fills the profile section of BossMineActivity from the OkHttp reply. The body is parsed as
 * HttpResult<UserInfoBean> on the network thread. All view updates are then posted as one block
 * through runOnUiThread. On success, fields of the bean drive the verification badge, name, role
 * tag, WeChat views and avatar. On a failed status, the server message is shown, and state 0 first
 * triggers login. A transport failure shows a toast and touches no profile views.
 */
package com.pelnoro.boss.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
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

class GetDataCallback(private val activity: BossMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
       activity.runOnUiThread {
           Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
       }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body stream is read exactly once here, off the UI thread. Only the parsed object is
        // handed to the UI block.
        val result = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>(){}.type)
        activity.runOnUiThread {
            if (result.isStatus) {
                val userInfoBean = result.result
                // Each of the is_check codes "0" to "3" sets the text, colour and outlined
                // background of tv_state together. Any other code leaves tv_state as it was.
                when (userInfoBean.is_check) {
                    "0" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "未认证"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(activity.resources.getColor(R.color.colorGray2))
                        activity.findViewById<TextView>(R.id.tv_state).setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                    }
                    "1" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "已认证"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(activity.resources.getColor(R.color.colorPrimary))
                        activity.findViewById<TextView>(R.id.tv_state).setBackgroundResource(R.drawable.bg_primary_radius_stroke)
                    }
                    "2" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "审核中"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(activity.resources.getColor(R.color.colorGray2))
                        activity.findViewById<TextView>(R.id.tv_state).setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                    }
                    "3" -> {
                        activity.findViewById<TextView>(R.id.tv_state).text = "认证失败"
                        activity.findViewById<TextView>(R.id.tv_state).setTextColor(activity.resources.getColor(R.color.colorRed))
                        activity.findViewById<TextView>(R.id.tv_state).setBackgroundResource(R.drawable.bg_red_radius_stroke)
                    }
                }
                // Every is_check value other than "1", including unlisted ones, makes tv_state
                // open BossInfoActivity when tapped. For "1" no listener is set by this code.
                if (userInfoBean.is_check != "1") {
                    activity.findViewById<TextView>(R.id.tv_state).setOnClickListener {
                        activity.startActivity(
                                Intent(
                                        activity,
                                        BossInfoActivity::class.java
                                )
                        )
                    }
                }
                // An empty true_name shows a fixed placeholder label instead of a blank field.
                if (userInfoBean.true_name.isEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_name).text = "暂未设置"
                } else {
                    activity.findViewById<TextView>(R.id.tv_name).text = userInfoBean.true_name
                }
                // Only user_type "1" and "2" set tv_tag. Any other value keeps its current text.
                when (userInfoBean.user_type) {
                    "1" -> {
                        activity.findViewById<TextView>(R.id.tv_tag).text = "租赁公司"
                    }
                    "2" -> {
                        activity.findViewById<TextView>(R.id.tv_tag).text = "维修技师"
                    }
                }
                // A non-empty openid hides tv_wechat and shows tv_wechat_nobind. An empty openid
                // changes neither view, so both keep their earlier visibility.
                if (userInfoBean.openid.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                }
                // The avatar URL from the same bean is loaded into iv_avatar via
                // ImageLoaderUtil.loadCorners, with ic_default_avatar passed as its last argument.
                ImageLoaderUtil.loadCorners(activity, userInfoBean.avatar, activity.findViewById<ImageView>(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
            } else {
                // State 0 on a failed status opens login through MainApp.toLogin. The server
                // message is toasted in both failure cases.
                if (result.state == 0) {
                    MainApp.toLogin(activity)
                }
                ToastUtil.showLong(activity, result.message)
            }
        }
    }
}
