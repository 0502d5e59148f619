package com.pelnoro.boss

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.pelnoro.MainApp
import com.pelnoro.TestSupport
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the boss tests share: the worker's side through the server, positions, following starts. */
object BossSteps {
    fun server(): StubServer = TestSupport.server()

    fun users(): Map<String, StubServer.Row> = ServerPeek.table(server(), "users")

    fun orders(): Map<String, StubServer.Row> = ServerPeek.table(server(), "orders")

    /** The logged-in user's row on the server. */
    fun me(): StubServer.Row = users()[MainApp.getPreferencesUtil().user.user_id.toString()]!!

    /** The newest order of the logged-in boss. */
    fun myLastOrder(): StubServer.Row =
        orders().values.last { it.s("boss_id") == MainApp.getPreferencesUtil().user.user_id.toString() }

    /** Registers a verified worker and logs them in on the server; returns (phone, token). */
    fun worker(): Pair<String, String> = user(2)

    /** Registers a verified user of [type] and logs them in on the server; returns (phone, token). */
    fun user(type: Int): Pair<String, String> {
        val phone = TestSupport.register(type)
        val answer = TestSupport.post("index/login", mapOf("username" to AESCryptUtil.encrypt(phone)!!,
            "password" to AESCryptUtil.encrypt("secret1")!!))
        val token = JsonParser().parse(answer).asJsonObject["user_info"].asJsonObject["token"].asString
        val row = users().values.first { it.s("user_name") == phone }
        row.put("is_check", "1")
        row.put("true_name", "技师" + phone.takeLast(4))
        return phone to token
    }

    fun userId(phone: String): String = users().values.first { it.s("user_name") == phone }.s("user_id")

    /** The device's last known position, which the Baidu location stand-in reports. */
    fun setLocation(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val loc = Location(LocationManager.GPS_PROVIDER)
        loc.latitude = lat
        loc.longitude = lng
        loc.time = System.currentTimeMillis()
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc)
    }

    /** The next screen [from] started, checked to be [cls], built and set up. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("nothing started from " + from.javaClass.simpleName)
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The rows a list shows, laid out on a phone-wide screen. */
    fun rows(rv: android.support.v7.widget.RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Clicks a button of the alert dialog shown last; its answer runs on the main looper. */
    fun confirm(button: Int) {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Clicks the view showing [text] under [root]. */
    fun clickText(root: View, text: String) {
        val v = findText(root, text) ?: throw AssertionError("no view shows $text")
        v.performClick()
    }

    fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
