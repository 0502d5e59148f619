/*
 * Gson type token that lets the assign-enable reply be parsed as an HttpNotResult.
 */
package com.pelnoro.worker.activity

import com.google.gson.reflect.TypeToken
import com.pelnoro.common.util.HttpNotResult

class WorkerMineActivitySetAssignEnableDataType
    : TypeToken<HttpNotResult>()
