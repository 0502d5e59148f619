/*
 * A TypeToken subclass that keeps the generic type HttpResult<PublishStateNumInfo> so Gson can
 * deserialize it.
 */
package com.pelnoro.boss.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.util.HttpResult

class PublishNumDataType: TypeToken<HttpResult<PublishStateNumInfo>>(){
}
