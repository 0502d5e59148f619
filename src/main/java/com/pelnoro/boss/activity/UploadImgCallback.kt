/*
 * Handles the avatar upload reply. A network failure shows a toast on the UI thread. A received
 * reply is parsed and logged, and its message is toasted on the UI thread.
 */
package com.pelnoro.boss.activity

import android.util.Log
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadImgCallback(private val activity: BossMineActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread { Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show() }
    }

    override fun onResponse(call: Call, response: Response) {
        val resultData: HttpNotResult =
            GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(), object :
                TypeToken<HttpNotResult>() {
            }.type)

        Log.d("上传头像", resultData.message)
        activity.runOnUiThread {
            if (resultData.isStatus) {
                // Activity data is reloaded only when the status is true, but the server's message
                // is toasted either way.
                activity.getData()
            }
            Toast.makeText(activity, resultData.message, Toast.LENGTH_LONG).show()
        }
    }
}
