/*
 * Applies a parsed order list response on the UI thread. It ends the refresh, rebuilds the
 * filtered orderList and recreates the adapter. It then replaces every map marker using the
 * unfiltered result.
 */
package com.pelnoro.worker.activity

import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.worker.bean.GetOrderInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RequestOrderListResponseRunnable(
        private val callback: RequestOrderListCallback,
        private val data: HttpResultList<GetOrderInfo>?
) : Runnable{
    override fun run() {
        callback.home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // data is asserted non-null, so a null parse result throws here.
        if (data!!.isStatus) {

            callback.home.orderList.clear()

            for (i in data.result.indices) {
                // Keeps only orders with order_status "1", or status "0" with pay_before_after
                // "2". An order with status "0" and pay_before_after "1" stays out of the list but
                // still gets a marker below.
                if (data.result[i].order_status == "1" || (data.result[i].order_status == "0" && data.result[i].pay_before_after == "2")) {
                    callback.home.orderList.add(data.result[i])
                }
            }

            // Runs after orderList is refilled, so the recycler view is built from the filtered
            // orders.
            callback.home.initRecyclerView()

            // Clearing the map first drops the markers from earlier refreshes. Marker index i
            // follows allOrderList, which is the unfiltered result.
            callback.home.mBaiduMap.clear()
            callback.home.allOrderList = data.result as ArrayList<GetOrderInfo>

            for (i in data.result.indices) {
                callback.home.drawOrderInfoMarker(i, data.result[i])
            }

        } else {
            // Only state 0 gets a reaction, a login redirect plus the server message; other
            // failures show nothing.
            if (data.state == 0) {
                MainApp.toLogin(callback.home)
                ToastUtil.showLong(callback.home, data.message)
            }
        }
    }
}
