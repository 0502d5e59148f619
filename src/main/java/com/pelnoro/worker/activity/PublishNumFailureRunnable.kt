package com.pelnoro.worker.activity

import com.pelnoro.common.util.ToastUtil

class PublishNumFailureRunnable(private val callback: PublishNumCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
