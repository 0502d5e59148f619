/*
 * JPush alias callback used by the stop-order response; it only logs the result code and alias.
 */
package com.pelnoro.worker.activity

import android.util.Log

import cn.jpush.android.api.TagAliasCallback

object WorkerMineActivityStopOrderAliasCallback : TagAliasCallback {

    override fun gotResult(i: Int, s: String?, set: Set<String>?) {
        Log.d("TAG", "gotResult: i=$i,s=$s")
    }
}
