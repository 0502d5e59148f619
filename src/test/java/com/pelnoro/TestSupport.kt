package com.pelnoro

import android.os.Looper
import com.pelnoro.stubserver.StubServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Test plumbing: one stand-in server per test JVM, and waiting for the app's background requests. */
object TestSupport {
    private var server: StubServer? = null

    /** Starts the stand-in server on a free port (once) and points the app at it. */
    fun server(): StubServer {
        val running = server ?: StubServer.start(0).also { server = it }
        System.setProperty("pelnoro.server", "http://127.0.0.1:" + running.port())
        return running
    }

    /** Runs the main looper for [ms] milliseconds, letting the screen's requests come back. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [done] holds: the app's HTTP callbacks come back on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
