package com.pelnoro.worker

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnoro.MainApp
import com.pelnoro.TestSupport
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The worker's jobs need a boss's orders on the server, a verified worker and a device position. */
object WorkerFlow {
    fun json(s: String): JsonObject = JsonParser().parse(s).asJsonObject

    /** Logs in on the server (not through the app) and returns the login token. */
    fun tokenOf(phone: String, password: String = "secret1"): String =
        json(TestSupport.post("index/login", mapOf("username" to AESCryptUtil.encrypt(phone)!!,
            "password" to AESCryptUtil.encrypt(password)!!))).getAsJsonObject("user_info").get("login_token").asString

    fun bossToken(): String = tokenOf(TestSupport.register(1))

    /** A boss publishes an order as OrderDetailActivity sends it (order/add, or order/appoint for type 2). */
    fun order(boss: String, lat: Double, lng: Double, type: Int = 1, payBeforeAfter: String = "2"): String {
        val params = mutableMapOf("token" to boss, "equipment" to "2", "money" to "300", "contacts" to "王工",
            "c_phone" to "13900000001", "pay_before_after" to payBeforeAfter, "a_phone" to "13900000002",
            "detail" to "钢丝绳断股", "address" to "工地$lat", "longitude" to "$lng", "latitude" to "$lat")
        if (type == 2) params["reserve"] = "2026-12-30 09:00"
        return json(TestSupport.post(if (type == 2) "order/appoint" else "order/add", params)).get("order_id").asString
    }

    fun myToken(): String = MainApp.getPreferencesUtil().user.login_token
    fun myId(): String = MainApp.getPreferencesUtil().user.user_id.toString()

    /** The worker's identity check, as WorkerInfoActivity submits it (the stand-in passes it at once). */
    fun verify() {
        TestSupport.post("user/edituser", mapOf("token" to myToken(), "true_name" to "李师傅"))
        TestSupport.post("user/identity", mapOf("token" to myToken(), "identity_zheng" to "/u/z.jpg", "identity_fan" to "/u/f.jpg"))
    }

    fun user(id: String): StubServer.Row = ServerPeek.table(TestSupport.server(), "users")[id]!!

    fun orders(): Map<String, StubServer.Row> = ServerPeek.table(TestSupport.server(), "orders")

    /** The device's last known position (what the Baidu stand-in reports). */
    fun place(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication() as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val l = Location(LocationManager.GPS_PROVIDER)
        l.latitude = lat
        l.longitude = lng
        l.time = System.currentTimeMillis()
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l)
    }

    /** Lays the whole screen out (a ViewPager makes its pages on layout). */
    fun layout(activity: android.app.Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** Lays a list out so its rows exist, and returns row [position]'s view. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
