/*
 * Type token that lets Gson parse the start-listening response body as HttpNotResult.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpNotResult

class StartOrderListenerResultType : TypeToken<HttpNotResult>() {
}
