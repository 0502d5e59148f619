/*
 * Captures the generic HttpResultList<String> type so Gson keeps the element type.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpResultList

class GetNewsDataToken : TypeToken<HttpResultList<String>>()
