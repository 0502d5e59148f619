/*
 * Stamps home.localTime with the device clock when an order list response arrives, before its body
 * is parsed.
 */
package com.pelnoro.worker.activity

class RequestOrderListLocalTimeRunnable(private val callback: RequestOrderListCallback) : Runnable{
    override fun run() {
        callback.home.localTime = System.currentTimeMillis()
    }
}
