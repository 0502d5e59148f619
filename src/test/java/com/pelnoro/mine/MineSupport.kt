package com.pelnoro.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.home.activity.NewHomeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** Plumbing for the mine-page tests: the logged-in user's server record, picking an image, following a start. */
object MineSupport {
    fun token(): String = MainApp.getPreferencesUtil().user.login_token

    /** The logged-in user as the server now holds it (user/userinfo). */
    fun me(token: String = token()): JsonObject =
        JsonParser().parse(TestSupport.post("user/userinfo", mapOf("token" to token))).asJsonObject.getAsJsonObject("result")

    fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Answers the picker [activity] just opened with a small PNG file, as the platform picker would. */
    fun answerPicker(activity: Activity, name: String = "pick.png") {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val file = File(activity.cacheDir, name)
        file.writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Builds the activity [from] started last, checking it is a [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens the launcher and taps its "mine" tile; returns the page it opens. */
    fun <T : Activity> openMine(cls: Class<T>): T {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_mine).performClick()
        return follow(home, cls)
    }

    /** Publishes a repair order for the logged-in boss through the server; returns its id. */
    fun publishOrder(money: String = "200"): String {
        val answer = JsonParser().parse(TestSupport.post("order/add", mapOf("token" to token(), "money" to money,
            "address" to "测试大厦", "equipment" to "1", "contacts" to "张三", "c_phone" to "13900000000",
            "longitude" to "116.4", "latitude" to "39.9"))).asJsonObject
        return answer.get("order_id").asString
    }
}
