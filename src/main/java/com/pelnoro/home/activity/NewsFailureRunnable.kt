/*
 * Posted by NewsCallback when the news request fails: a network-error toast on the home screen.
 */
package com.pelnoro.home.activity

import com.pelnoro.common.util.ToastUtil

class NewsFailureRunnable(private val callback: NewsCallback) : Runnable {
    override fun run() {
        ToastUtil.showLong(callback.activity, "网络错误")
    }
}
