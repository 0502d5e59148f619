/*
 * Gson type token that keeps HttpResult<Int> for parsing message-count responses.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpResult

class MessageNumResponseType : TypeToken<HttpResult<Int>>() {
}
