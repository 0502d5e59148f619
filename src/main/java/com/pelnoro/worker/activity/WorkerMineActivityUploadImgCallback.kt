/*
 * Receives the OkHttp reply to the image upload and parses the body as an HttpNotResult with Gson.
 * It then posts the failure or response runnable to the activity's main thread so that views are
 * only touched there.
 */
package com.pelnoro.worker.activity

import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerMineActivityUploadImgCallback(val activity: WorkerMineActivity)
    : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // 更新界面
        activity.runOnUiThread(WorkerMineActivityUploadImgFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = GsonUtil.getInstance()
        val data: HttpNotResult = gson.fromJson(response.body()?.string(), WorkerMineActivityUploadImgDataType().type)
        // 更新界面
        activity.runOnUiThread(WorkerMineActivityUploadImgResponseRunnable(this, data))
    }
}
