/*
 * Gson type token that keeps HttpResult-list of OrderNumInfo for order-count parsing.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.worker.bean.OrderNumInfo

class OrderNumResponseType : TypeToken<HttpResultList<OrderNumInfo>>() {
}
