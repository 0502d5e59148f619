package com.pelnoro.account

import android.content.Intent
import android.widget.EditText
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.home.activity.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account tests' calls to the stand-in server (as another user or a check of what it stored). */
internal object Api {
    fun login(phone: String, password: String = "secret1"): JsonObject = JsonParser().parse(TestSupport.post("index/login",
        mapOf("username" to AESCryptUtil.encrypt(phone)!!, "password" to AESCryptUtil.encrypt(password)!!))).asJsonObject

    fun token(phone: String, password: String = "secret1"): String =
        login(phone, password).getAsJsonObject("user_info").get("login_token").asString

    fun call(path: String, token: String, params: Map<String, String> = emptyMap()): JsonObject =
        JsonParser().parse(TestSupport.post(path, params + ("token" to token))).asJsonObject

    fun userInfo(token: String): JsonObject = call("user/userinfo", token).getAsJsonObject("result")

    /** Logs [phone] in through the app's LoginActivity; returns the screen. */
    fun logIn(phone: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_username).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    /** Forgets the screens started so far, so the next one read is the one a click starts. */
    fun drainStarts() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) {
        }
    }

    /**
     * A new default EventBus: screens of earlier tests (never destroyed) stay registered on the old
     * one and would answer this test's events too.
     */
    fun freshEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun nextStarted(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
