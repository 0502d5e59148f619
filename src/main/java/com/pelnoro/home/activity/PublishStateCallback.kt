/*
 * Handles the reply to a publish-state request. It closes the progress dialog and opens the
 * publish screen that matches the type given at construction. A refusal shows the server's
 * message instead (state 0 sends the user to log in). A network failure only closes the progress
 * dialog.
 */
package com.pelnoro.home.activity

import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.common.activity.OtherPublishActivity
import com.pelnoro.common.activity.PartsPublishActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.recruitment.activity.PublishJobWantedActivity
import com.pelnoro.recruitment.activity.PublishRecruitActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PublishStateCallback internal constructor(
    private val activity: NewHomeActivity,
    private val type: Int
) : Callback {


    /**
     * On failure, no screen opens; only the progress dialog is removed.
     */
    override fun onFailure(call: Call?, e: IOException?) {
        activity.runOnUiThread{
            ProgressDialogUtil.dismiss()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val data = gson.fromJson<HttpNotResult>(
            response.body()?.string(),
            object : TypeToken<HttpNotResult>() {

            }.type
        )
        activity.runOnUiThread {
            // The progress dialog is closed before the next screen starts, so it does not stay
            // over it.
            ProgressDialogUtil.dismiss()
            if (!data.isStatus) {
                if (data.state == 0) MainApp.toLogin(activity)
                ToastUtil.showLong(activity, data.message)
                return@runOnUiThread
            }
            // OtherPublishActivity is the default. Types 4, 5 and 6 replace it with their own
            // screens, which get no extra. Any other type, for example 2, keeps
            // OtherPublishActivity and passes "type"=2.
            var intent = Intent(activity, OtherPublishActivity::class.java)
            when (type) {
                4 -> intent = Intent(activity, PartsPublishActivity::class.java)
                5 -> intent = Intent(activity, PublishRecruitActivity::class.java)
                6 -> intent = Intent(activity, PublishJobWantedActivity::class.java)
                else -> intent.putExtra("type", type)
            }
            activity.startActivity(intent)
        }
    }
}
