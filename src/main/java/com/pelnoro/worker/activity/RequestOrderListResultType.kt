/*
 * Captures the generic type HttpResultList<GetOrderInfo> so Gson can parse the order list body
 * despite type erasure.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.worker.bean.GetOrderInfo

class RequestOrderListResultType : TypeToken<HttpResultList<GetOrderInfo>>() {

}
