package com.pelnoro

import android.os.Looper
import android.widget.EditText
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicLong

/** Test plumbing: one stand-in server per test JVM, and waiting for the app's background requests. */
object TestSupport {
    private var server: StubServer? = null

    /** Starts the stand-in server on a free port (once) and points the app at it. */
    fun server(): StubServer {
        val running = server ?: StubServer.start(0).also { server = it }
        System.setProperty("pelnoro.server", "http://127.0.0.1:" + running.port())
        // clients outside HttpUtil (Glide, java.net.URL) reach the code's hosts through it as their proxy
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", running.port().toString())
        return running
    }

    private val phones = AtomicLong(13800000000L)

    /** A phone number no test has used yet. */
    fun newPhone(): String = phones.incrementAndGet().toString()

    /** Posts a form to the stand-in server as the app would (AES values already encrypted). */
    fun post(path: String, params: Map<String, String>): String {
        val form = FormBody.Builder()
        params.forEach { (k, v) -> form.add(k, v) }
        val request = Request.Builder().url("http://127.0.0.1:${server().port()}/website/mobile/index.php/$path")
            .post(form.build()).build()
        OkHttpClient().newCall(request).execute().use { return it.body()!!.string() }
    }

    /** Registers a user of [userType] (1 boss, 2 worker, 3 other) on the server; returns the phone. */
    fun register(userType: Int, password: String = "secret1"): String {
        val phone = newPhone()
        post("index/sms", mapOf("phone" to AESCryptUtil.encrypt(phone)!!, "type" to "1"))
        val code = ServerPeek.smsCode(server(), phone)
        post("index/reg.html", mapOf("usertype" to "$userType", "areaid" to "1", "code" to code,
            "username" to AESCryptUtil.encrypt(phone)!!, "password" to AESCryptUtil.encrypt(password)!!))
        return phone
    }

    /** Registers a user of [userType] and logs in through the app's LoginActivity; returns the phone. */
    fun loginAs(userType: Int, password: String = "secret1"): String {
        // answers to an earlier test's screens (some ask half a second after they open) land first
        settle(600)
        val phone = register(userType, password)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_username).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitFor("log-in") { login.isFinishing }
        assertTrue(MainApp.getPreferencesUtil().user.user_id != 0)
        return phone
    }

    /** Runs the main looper for [ms] milliseconds, letting the screen's requests come back. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until the app has no request in flight and its answers are handled (a user is slower). */
    fun quiet() {
        val calls = com.pelnoro.common.util.HttpUtil.okHttpClient.dispatcher()
        waitFor("the app's requests") { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
    }

    /** Runs the main looper until [done] holds: the app's HTTP callbacks come back on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return settleRequests()
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets the requests still in flight come back (up to 2 s), as they would before a user acts again. */
    private fun settleRequests() {
        val calls = com.pelnoro.common.util.HttpUtil.okHttpClient.dispatcher()
        val end = System.currentTimeMillis() + 2000
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Puts a WeChat api that records what the app hands it (sendReq) into MainApp, in place of the
 * served SDK's, which can't send without the WeChat app; returns the requests as they come.
 */
fun recordWeChat(): MutableList<com.tencent.mm.opensdk.modelbase.BaseReq> {
    val sent = java.util.Collections.synchronizedList(ArrayList<com.tencent.mm.opensdk.modelbase.BaseReq>())
    val type = com.tencent.mm.opensdk.openapi.IWXAPI::class.java
    val api = java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
        if (m.name == "sendReq") sent.add(args[0] as com.tencent.mm.opensdk.modelbase.BaseReq)
        when (m.returnType) {
            java.lang.Boolean.TYPE -> true
            Integer.TYPE -> 0
            else -> null
        }
    }
    MainApp::class.java.getDeclaredField("iwxapi").apply { isAccessible = true }.set(null, api)
    return sent
}
