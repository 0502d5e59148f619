/*
 * Opens WorkerOrderActivity with a state taken from the reply for the user's latest order. The
 * result string is parsed as an Int and passed as the extra "state" minus 2, so a result of "3"
 * opens the activity with state 1.
 */
package com.pelnoro.worker.activity

import android.content.Intent
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetLastStateOrderCallback(private val activity: WorkerMineActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val notResult = GsonUtil.getInstance()
            .fromJson<HttpResult<String>>(response.body()?.string(), object : TypeToken<HttpResult<String>>() {}.type)
        activity.runOnUiThread {
            if (notResult.isStatus) {
                // result must be an integer string, or toInt throws; a reply that is not a success
                // only shows a toast, with no login redirect for state 0.
                val state = notResult.result.toInt()
                val intent = Intent(activity, WorkerOrderActivity::class.java)
                intent.putExtra("state", state - 2)
                activity.startActivity(intent)
            } else {
                ToastUtil.showLong(activity, notResult.message)
            }
        }
    }
}
