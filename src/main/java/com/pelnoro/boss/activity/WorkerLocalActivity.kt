/*
 * Shows where the worker for one order is on a Baidu map. The order_id extra is posted to the
 * order detail endpoint, and a successful reply centres the map on the worker's coordinates. The
 * reply's own latitude and longitude become the my-location dot, and a worker marker is added
 * carrying avatar, name, location time and distance. mBaiduMap is assigned only inside that
 * successful reply, so setlocData and drawOrderInfoMarker must run after it. Tapping the marker
 * opens a WorderDialog whose call button dials the worker_phone extra.
 */
package com.pelnoro.boss.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.widget.WorderDialog
import java.io.IOException
import java.text.DecimalFormat
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerLocalActivity : BaseActivity() {
    /**
     * Order coordinates from the reply, used for the my-location dot and as the distance origin;
     * they stay 0.0 until a successful reply.
     */
    var myLatitude: Double = 0.0
    var myLongitude: Double = 0.0
    /**
     * Assigned only on a successful reply, so onDestroy must check isInitialized when the request
     * failed or never returned.
     */
    private lateinit var mBaiduMap: BaiduMap
    /**
     * Created on the first marker tap and reused, so each tap overwrites the previous fields.
     */
    private lateinit var dialog: WorderDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_local)
        initView()
    }

    /**
     * MapView needs each lifecycle call forwarded by hand; onPause forwards before super,
     * onDestroy after disabling the location layer.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (this::mBaiduMap.isInitialized) mBaiduMap.isMyLocationEnabled = false
        findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroy()
    }

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_center_title)
        tvTitle.text = "技师位置"
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.drawable.ic_default_avatar)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            finish()
        }
        getData()
    }

    private fun getData() {
        val map= HashMap<String,String>()
        val orderId=intent.getStringExtra("order_id")
        map.put("order_id",orderId)
        // OkHttp calls back on a background thread, so every view change is wrapped in
        // runOnUiThread.
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/order/detail",map,object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@WorkerLocalActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson = GsonUtil.getInstance()
                // The JSON body is parsed on the background thread, before switching to the UI
                // thread.
                val data = gson.fromJson<HttpResult<OrderDetailInfo>>(response.body()?.string(), object : TypeToken<HttpResult<OrderDetailInfo>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        myLatitude=data.result.latitude.toDouble()
                        myLongitude=data.result.longitude.toDouble()
                        var mapView=findViewById<MapView>(R.id.mapView)
                        mBaiduMap = mapView.getMap()
                        var latitude = data.result.w_latitude.toDouble()
                        var longitude = data.result.w_longitude.toDouble()
                        val point = LatLng(latitude, longitude)
                        // Centres on the worker rather than the order, at zoom 16.
                        val msu = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder()
                                .target(point).zoom(16f).build())
                        mBaiduMap.setMapStatus(msu)
                        // Enables the location layer so the data set by setlocData is drawn.
                        mBaiduMap.isMyLocationEnabled = true
                        setlocData()
                        drawOrderInfoMarker(data.result)
                    } else {
                        // A state of 0 also opens login; the failure toast is shown either way.
                        if (data.state == 0) {
                            MainApp.toLogin(this@WorkerLocalActivity)
                        }
                        ToastUtil.showLong(this@WorkerLocalActivity, "获取数据失败")
                    }
                }
            }

        })
    }
    fun setlocData() {
        val locData = MyLocationData.Builder()
                .accuracy(500f)
                .latitude(myLatitude)
                .longitude(myLongitude)
                .build()
        mBaiduMap.setMyLocationData(locData)
    }
    //转换完信息  绘制订单信息
    fun drawOrderInfoMarker(temp: OrderDetailInfo): Unit {
        val lng = LatLng(temp.w_latitude.toDouble(), temp.w_longitude.toDouble())
        val bit1 = BitmapDescriptorFactory.fromResource(R.drawable.ic_worker_logo)
        val options2 = MarkerOptions().position(lng).icon(bit1).draggable(false).animateType(MarkerOptions.MarkerAnimateType.jump)
        val marker = mBaiduMap.addOverlay(options2) as Marker
        // Straight-line distance in metres from the order point to the worker.
        var distance: Double = DistanceUtil.getDistance(LatLng(myLatitude, myLongitude), LatLng(temp.w_latitude.toDouble(), temp.w_longitude.toDouble()))

        // Rounds down and lifts 0 to 1, giving 0.0 → "1.0米", 850.6 → "850.0米", and 1234.7 →
        // 1234.0, shown below as "1.23千米"; exactly 1000 stays in metres.
        distance = Math.floor(if (distance == 0.0) 1.0 else distance)
        val kmDistance = if (distance > 1000) {
            val df = DecimalFormat("#.00")
            val r = df.format(distance / 1000)

            "${r}千米"
        } else {
            "${distance}米"
        }

        val bundle = Bundle()
        bundle.putString("worker_avatar", temp.avatar)
        // The nick name is shown unless it is empty; then the worker name is used.
        bundle.putString("worker_name", if (temp.nick_name.isEmpty()) temp.worker_name else temp.nick_name)
        bundle.putString("location_time", temp.w_location_time)
        bundle.putSerializable("order_distance", kmDistance)
        marker.extraInfo = bundle;
        // Sets the map-wide click listener; it is replaced each time a marker is drawn.
        mBaiduMap.setOnMarkerClickListener(OrderInfoMarkerClickHandler())
    }

    inner class OrderInfoMarkerClickHandler : BaiduMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker): Boolean {
            val extraInfo = marker.extraInfo
            // The distance was stored with putSerializable, so it is read back the same way and
            // turned into text.
            var distance = extraInfo.getSerializable("order_distance").toString()

            //展示信息
            if (!this@WorkerLocalActivity::dialog.isInitialized)
                dialog = WorderDialog(this@WorkerLocalActivity)
            ImageLoaderUtil.loadCorners(this@WorkerLocalActivity,extraInfo.getString("worker_avatar"), dialog.iv_avatar, -1, R.drawable.ic_default_avatar)
            dialog.tv_name.text = extraInfo.getString("worker_name")
            dialog.tv_distance.text = "距您" + distance
            dialog.tv_time.text = extraInfo.getString("location_time")

            dialog.btn_call.setOnClickListener {
                //打电话
                val intent = Intent(Intent.ACTION_DIAL)
                // The number comes from the launching intent's worker_phone extra, not from the
                // order detail reply.
                val uri = Uri.parse("tel:" + this@WorkerLocalActivity.intent.getStringExtra("worker_phone"))
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            }
            dialog.show()
            return false
        }
    }
}
