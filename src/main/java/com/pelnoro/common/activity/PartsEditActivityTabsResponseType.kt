/*
 * Keeps the generic type HttpResultList<PartsTabInfo> at runtime so Gson can parse tab responses.
 */
package com.pelnoro.common.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.HttpResultList

class PartsEditActivityTabsResponseType : TypeToken<HttpResultList<PartsTabInfo>>() {}
