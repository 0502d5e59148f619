/*
 * Handles the reply to saving the edited part by parsing the body as a result without a payload.
 * On the UI thread it closes the progress dialog. A set status shows a success toast and finishes
 * the activity. An unset status shows the server's message.
 */
package com.pelnoro.common.activity

import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadDataCallback(private val activity: PartsEditActivity) : Callback {
    /**
     * Network failures call Toast directly instead of ToastUtil, with the same long duration.
     */
    override fun onFailure(call: Call, e: IOException) = activity.runOnUiThread {
        ProgressDialogUtil.dismiss()
        Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpNotResult>(response.body().string(), object : TypeToken<HttpNotResult>() {}.type);
        activity.runOnUiThread{
            ProgressDialogUtil.dismiss()
            if (data.isStatus) {
                ToastUtil.showLong(activity, "保存成功");
                activity.finish();
            } else {
                ToastUtil.showLong(activity, data.message);
            }
        }
    }
}
