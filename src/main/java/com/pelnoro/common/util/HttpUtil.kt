package com.pelnoro.common.util

import android.text.TextUtils
import com.luck.picture.lib.entity.LocalMedia
import com.pelnoro.MainApp
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File

/**
 * All requests to the server go through one OkHttpClient. Every request carries the stored
 * user's login token as the "token" parameter; callers never send it themselves. When the system
 * property "pelnoro.server" (for example http://127.0.0.1:8700) is set, each request is sent to
 * that server instead, with its path and query kept.
 *
 * The parameter maps are Map<String, Any?> so that Kotlin callers can pass a bare HashMap() and
 * Java callers any HashMap<String, ...>.
 */
object HttpUtil {

    @JvmField
    val MEDIA_TYPE_PNG: MediaType = MediaType.get("image/png")

    @JvmField
    val MEDIA_TYPE_VIDEO: MediaType = MediaType.get("video/mp4")

    /** Name of the file part(s) in an upload. */
    private const val FILE_FIELD = "file"

    @JvmField
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ServerInterceptor())
        .build()

    @JvmStatic
    fun sendPostRequest(url: String, params: Map<String, Any?>, callback: Callback) {
        val body = FormBody.Builder()
        for ((key, value) in params) {
            if (value != null) body.add(key, value.toString())
        }
        val token = token()
        if (token != null && !params.containsKey("token")) body.add("token", token)
        enqueue(Request.Builder().url(url).post(body.build()).build(), callback)
    }

    @JvmStatic
    fun sendGetRequest(url: String, params: Map<String, Any?>, callback: Callback) {
        val builder = HttpUrl.get(url).newBuilder()
        for ((key, value) in params) {
            if (value != null) builder.addQueryParameter(key, value.toString())
        }
        val token = token()
        if (token != null && !params.containsKey("token")) builder.addQueryParameter("token", token)
        enqueue(Request.Builder().url(builder.build()).get().build(), callback)
    }

    /** Uploads one image file (a local path) with the given form fields. */
    @JvmStatic
    fun sendImgRequest(url: String, params: Map<String, Any?>, file: String?, callback: Callback) {
        val body = multipart(params)
        addFile(body, file!!, MEDIA_TYPE_PNG)
        enqueue(Request.Builder().url(url).post(body.build()).build(), callback)
    }

    /** Uploads several picked files (images or videos) with the given form fields. */
    @JvmStatic
    fun sendImgRequest(url: String, params: Map<String, Any?>, files: List<LocalMedia>,
                       mediaType: MediaType, callback: Callback) {
        val body = multipart(params)
        for (media in files) {
            addFile(body, if (media.isCompressed) media.compressPath else media.path, mediaType)
        }
        enqueue(Request.Builder().url(url).post(body.build()).build(), callback)
    }

    /** Uploads one video file (a local path) with the given form fields. */
    @JvmStatic
    fun sendVideoRequest(url: String, params: Map<String, Any?>, file: String, callback: Callback) {
        val body = multipart(params)
        addFile(body, file, MEDIA_TYPE_VIDEO)
        enqueue(Request.Builder().url(url).post(body.build()).build(), callback)
    }

    private fun multipart(params: Map<String, Any?>): MultipartBody.Builder {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params) {
            if (value != null) body.addFormDataPart(key, value.toString())
        }
        val token = token()
        if (token != null && !params.containsKey("token")) body.addFormDataPart("token", token)
        return body
    }

    private fun addFile(body: MultipartBody.Builder, path: String, mediaType: MediaType) {
        val file = File(path)
        body.addFormDataPart(FILE_FIELD, file.name, RequestBody.create(mediaType, file))
    }

    private fun enqueue(request: Request, callback: Callback) {
        okHttpClient.newCall(request).enqueue(callback)
    }

    /** The stored user's login token, or null when nobody is logged in. */
    private fun token(): String? {
        val token = MainApp.getPreferencesUtil()?.user?.login_token
        return if (TextUtils.isEmpty(token)) null else token
    }

    /** Sends every request to the server named by the system property "pelnoro.server", if set. */
    private class ServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val server = System.getProperty("pelnoro.server")
            if (!server.isNullOrEmpty()) {
                val target = HttpUrl.get(server)
                val url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build()
                request = request.newBuilder().url(url).build()
            }
            return chain.proceed(request)
        }
    }
}
