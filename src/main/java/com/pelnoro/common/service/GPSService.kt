package com.pelnoro.common.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.pelnoro.MainApp
import com.pelnoro.common.util.HttpUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

/**
 * The background service the home screen starts once a user is logged in (as a foreground
 * service on O and later). It listens for the "login_change" broadcast and keeps the logged-in
 * user's ids (AES-encoded, as sent) and login token. It follows the app's location service
 * (MainApp.getLocationService) and, while it has a user id, posts each position it reports with
 * those ids and token (userID, areaID, token, latitude, longitude) to worker/location, where the
 * server keeps a worker's position for the boss's map of the worker (WorkerLocalActivity).
 */
class GPSService : Service() {

    var userId: String? = null
    var areaId: String? = null
    var token: String? = null

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            userId = intent.getStringExtra("userId")
            areaId = intent.getStringExtra("areaId")
            token = intent.getStringExtra("token")
        }
    }

    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            if (userId.isNullOrEmpty()) return
            val map = HashMap<String, Any?>()
            map["userID"] = userId
            map["areaID"] = areaId
            map["token"] = token
            map["latitude"] = location.latitude
            map["longitude"] = location.longitude
            HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/location", map, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter("login_change")
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(loginReceiver, filter)
        }
        MainApp.getLocationService().registerListener(locationListener)
        MainApp.getLocationService().start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // started with startForegroundService: it must show its notification
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW))
            val notification = Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("蓝桥维保")
                    .setContentText("正在运行")
                    .build()
            startForeground(NOTIFICATION_ID, notification)
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterReceiver(loginReceiver)
        MainApp.getLocationService().unregisterListener(locationListener)
        if (!MainApp.getLocationService().hasListeners()) MainApp.getLocationService().stop()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "gps_service"
        private const val NOTIFICATION_ID = 1
    }
}
