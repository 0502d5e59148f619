/*
 * Handles the reply to a video upload by parsing it on the network thread. Then, on the UI thread,
 * it closes the progress dialog. When the status flag is set, it fills the activity's video_list
 * with the returned names under the video base path. A network failure shows a long toast.
 */
package com.pelnoro.common.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UpLoadVideoCallback(private val activity: PartsEditActivity) : Callback {
    override fun onFailure(call: Call?, e: IOException?) = activity.runOnUiThread {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(activity, "网络错误");
    }
    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(response.body().string(), object : TypeToken<HttpResultList<String>>() {}.type);
        activity.runOnUiThread {
            ProgressDialogUtil.dismiss()
            if (data.isStatus) {
                // The list is cleared first, so only the names from this reply remain. The image
                // callback appends instead.
                activity.video_list.clear()
                val url = data.result;
                val length = url.size;
                for (j in 0 until length) {
                    activity.video_list.add("http://app.example/website/video/" + data.result[j]);
                }
            }
        }
    }
}
