/*
 * Loads the user's profile and asks them to set a nickname when theirs is empty. The HttpResult of
 * UserInfoBean is parsed on the OkHttp thread, and the check runs on the UI thread. The dialog can
 * open MineInfoActivity. Nothing records that the user turned the prompt down, so every successful
 * reply with an empty nickname shows it again.
 */
package com.pelnoro.home.activity

import android.app.AlertDialog
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.activity.MineInfoActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.UserInfoBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class NickNameCallback internal constructor(private val activity: NewHomeActivity) :
    Callback {

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val ret = gson.fromJson<HttpResult<UserInfoBean>>(
            response.body()?.string(),
            object : TypeToken<HttpResult<UserInfoBean>>() {

            }.type
        )
        activity.runOnUiThread {
            if (ret.isStatus) {
                //通知成功
                val nickname = ret.result.nick_name
                // Only an empty string counts as missing. A nickname made only of spaces passes
                // this check.
                if (nickname.isEmpty()) {
                    // The positive button opens MineInfoActivity. The negative button has a null
                    // listener and simply closes the dialog.
                    AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("为了保护您的个人隐私，请尽快完善您的昵称信息！")
                        .setPositiveButton(
                            "立刻完善"
                        ) { dialog, which ->
                            activity.startActivity(
                                Intent(
                                    activity,
                                    MineInfoActivity::class.java
                                )
                            )
                        }
                        .setNegativeButton("下次再说", null)
                        .create().show()
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            // onFailure runs on the OkHttp thread, so the "网络错误" toast is posted to the UI thread.
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
