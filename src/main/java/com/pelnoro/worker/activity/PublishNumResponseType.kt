/*
 * Gson type token that keeps HttpResult<PublishStateNumInfo> for publish-count parsing.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.HttpResult

class PublishNumResponseType : TypeToken<HttpResult<PublishStateNumInfo>>() {
}
