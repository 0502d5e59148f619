/*
 * Gson type token that lets the upload reply be parsed as an HttpNotResult.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpNotResult

class WorkerMineActivityUploadImgDataType
    : TypeToken<HttpNotResult>()
