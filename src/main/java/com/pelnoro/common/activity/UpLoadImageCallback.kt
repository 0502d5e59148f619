/*
 * Handles the server's reply to an image upload. On the UI thread it closes the progress dialog.
 * When the status flag is set, it appends each returned file name, prefixed with the image base
 * path, to the activity's select_list and refreshes the adapter. A network failure shows a long
 * toast.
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

class UpLoadImageCallback(private val activity:PartsEditActivity):Callback{
    override fun onFailure(call: Call?, e: IOException?) = activity.runOnUiThread {
        ProgressDialogUtil.dismiss()
        ToastUtil.showLong(activity, "网络错误");
    }
    override fun onResponse(call: Call, response: Response) {
        val data = GsonUtil.getInstance().fromJson<HttpResultList<String>>(response.body().string(), object : TypeToken<HttpResultList<String>>() {}.type);
        activity.runOnUiThread{
            ProgressDialogUtil.dismiss()
            if (data.isStatus) {
                val url = data.result;
                val length=url.size;
                for (j in 0 until length) {
                    // Entries are appended, so names from earlier uploads stay in the list.
                    activity.select_list.add("http://app.example/website/images/" + data.result[j]);
                }
                activity.adapter.notifyDataSetChanged()
            }else{
                ProgressDialogUtil.dismiss()
            }
        }
    }
}
