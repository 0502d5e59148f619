/*
 * Supplies Gson the HttpNotResult type used to parse WeChat-binding responses.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpNotResult

class BindWeChatDataToken : TypeToken<HttpNotResult>()
