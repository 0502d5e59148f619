/*
 * Reacts to the OkHttp reply from BossMineActivity by opening BossOrderActivity. The order state
 * comes back as a string, is converted to an Int and passed as an extra. A network error or a
 * failed status only shows a toast.
 */
package com.pelnoro.boss.activity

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

class GetLastStateOrderCallback(private val activity: BossMineActivity): Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread{
            Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val result = GsonUtil.getInstance().fromJson<HttpResult<String>>(response.body()?.string(),
                object : TypeToken<HttpResult<String>>() {}.type)
        activity.runOnUiThread {
            if(result.isStatus) {
                // result must be a plain decimal string for toInt. For example, "2" becomes 2 and
                // is sent as the Int extra "state".
                val state = result.result.toInt()
                val intent = Intent(activity, BossOrderActivity::class.java)
                intent.putExtra("state", state)
                activity.startActivity(intent)
            } else {
                ToastUtil.showLong(activity, result.message)
            }
        }
    }
}
