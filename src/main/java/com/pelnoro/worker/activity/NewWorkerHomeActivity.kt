/*
 * Runs a technician's home screen that shows nearby orders as Baidu map markers or in a list,
 * toggles order listening and links a WeChat account. Location fixes arrive in locationAfter. The
 * first usable fix centers the map, stores myLatitude/myLongitude and calls requestOrderList,
 * whose response goes to RequestOrderListCallback. Every refresh path (pull-to-refresh, the filter
 * popup, the sort radio group, the refresh button and the list/map switch) reposts that request
 * from the shared coordinates, sort_type and type. Marker taps look up allOrderList by the index
 * stored on each marker and fill one reused AcceptDialog, with a countdown timer shared across
 * taps.
 */
package com.pelnoro.worker.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.bean.WeChatLoginEvent
import com.pelnoro.common.map.LocationCallBack
import com.pelnoro.common.map.LocationUtil
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.Voice_Utils
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.adapter.WorkerGetOrderAdapter
import com.pelnoro.worker.bean.GetOrderInfo
import com.pelnoro.worker.widget.AcceptDialog
import com.zyyoona7.popup.EasyPopup

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_new_worker_home.*

import okhttp3.Request

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements LocationCallBack because LocationUtil is built with this activity as both context and
 * callback, so its fixes land in locationAfter.
 */
class NewWorkerHomeActivity : BaseActivity(), LocationCallBack {

    /**
     * locationAfter acts on a fix only while this is true. onStart, btn_move, the permission
     * result and a fix with non-positive coordinates set it back to true.
     */
    var isFirstLoc = true // 是否首次定位
    /**
     * Stays 0.0 until the first fix. btn_move treats a non-positive value as no location yet.
     */
    var myLongitude = 0.0
    var myLatitude = 0.0
    internal lateinit var mBaiduMap: BaiduMap
    private lateinit var locationUtil: LocationUtil
    lateinit var dialog: AcceptDialog
    /**
     * Lateinit, so the marker handler checks isInitialized before cancelling it.
     */
    lateinit var timer: CountDownTimer
    private lateinit var adapter: WorkerGetOrderAdapter
    lateinit var mCirclePop: EasyPopup
    internal var views: ArrayList<View> = ArrayList()
    /**
     * Sent as "sort". The radio group sets 2 for rb_distance and 1 for rb_time.
     */
    var sort_type = 1 // 1早安排 2近距离
    /**
     * Read by startPromptTone: "0" plays the stop sound, "1" plays the start sound.
     */
    var isreceive = "0"
    /**
     * isCheck passes only on "1". "0", "2" and "3" pick the message of the blocking dialog.
     */
    var is_check = "0"
    /**
     * Base time in milliseconds for the accept countdown computed in onMarkerClick.
     */
    internal var localTime: Long = 0
    private var firstTime: Long = 0
    @Volatile
    private var locationLooper: Looper? = null
    /**
     * Remembers the event type already handled, so a repeated WeChat login event does not start a
     * second openid exchange.
     */
    var login_type = ""

    internal var orderList = ArrayList<GetOrderInfo>() // 订单列表
    /**
     * Indexed by the "order_index" stored on each marker, so marker indexes must match positions
     * in this list.
     */
    internal var allOrderList = ArrayList<GetOrderInfo>()
    /**
     * Order filter sent as "type": "" for all, "1" for basket repair, "2" for appointment
     * debugging.
     */
    var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_worker_home)
        // Registered before any request starts and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        tv_title.text = "维修技师"
        tv_right.text = "首页"
        iv_right.setImageResource(R.drawable.ic_default_avatar)// 头像

        initPopContent()
        initRecyclerView()
        initClick()
        // Asks for location and storage permissions. onRequestPermissionsResult starts location
        // for request code 1 when the first result is granted.
        getPersimmions()
        mBaiduMap = mapView.map// 初始化地图
        // Fixed starting center at zoom 11, kept until the first fix animates the map to the
        // device position.
        val latlng = LatLng(36.663049, 117.122752)
        val factory = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latlng).zoom(11f).build())
        mBaiduMap.setMapStatus(factory)
        mBaiduMap.isMyLocationEnabled = true
        // Must be created here, because onStart calls stop and start on it and it is lateinit.
        locationUtil = LocationUtil(this, this)


        // First loads. onStart repeats getNews and getReceiveState each time the screen becomes
        // visible.
        getNews()
        getReceiveState()
        getOrderNum()
    }

    private fun getOrderNum() {
        val params = HashMap<String, Any>()
        params["type"] = 2
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/ordernum", params, GetOrderNumCallback(this))
    }

    private fun getNews() {
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/worker/dynamic", HashMap(), GetNewsCallback(this))
    }

    private fun getReceiveState() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/userinfo", HashMap(), ReceiveStateCallback(this))
    }

    // 微信登录成功，获取到Code
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        // Handles only the "worker_home_message" type. After the first one, login_type equals that
        // type, so later identical events on this instance are ignored.
        if (event.isLogin && event.type == "worker_home_message" && event.type != login_type) {
            login_type = event.type
            getOpenId(event.code)
        }
    }

    private fun getOpenId(code: String) {
        // Exchanges the login code at WeChat's OAuth access_token endpoint. The response goes to
        // GetOpenIdCallback.
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        val request = Request.Builder().url(url).build()
        // enqueue is asynchronous, and OkHttp runs the callback on a background thread, not the
        // main thread.
        HttpUtil.okHttpClient.newCall(request).enqueue(GetOpenIdCallback(this))
    }

    internal fun bindWeChat(openid: String) {
        val map = HashMap<String, Any>()
        map["openid"] = openid
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/wechatbind", map, BindWeChatCallback(this))
    }

    /**
     * Any value other than "0" or "1" leaves the button unchanged.
     */
    fun changeBtnState(state: String) {
        when (state) {
            "0" -> {
                btn_get_order.text = "开始听单"
                btn_get_order.setBackgroundResource(R.color.colorPrimary)
                // 当前关闭
            }
            "1" -> {// 当前开启
                btn_get_order.text = "暂停听单"
                btn_get_order.setBackgroundResource(R.color.colorGray2)
            }
        }

    }

    internal fun initRecyclerView() {
        // Pull-to-refresh reuses the stored coordinates and current filter.
        refreshLayout.setOnRefreshListener { requestOrderList(myLongitude.toString(), myLatitude.toString(), type) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter wraps orderList itself, so the list shown is whatever that list holds when
        // the adapter is refreshed.
        adapter = WorkerGetOrderAdapter(orderList)
        recyclerView.adapter = adapter
        // 设置添加recyclerView底部
        adapter.addFooterView(layoutInflater.inflate(R.layout.common_footer, null))

        // Clicks on child views inside a row go to OrderItemChildClickListener with this activity.
        adapter.setOnItemChildClickListener(OrderItemChildClickListener(this))
    }

    internal fun acceptOrder(order_id: String) {
        // Shown before the request. Nothing in this method dismisses it.
        ProgressDialogUtil.showProgressDialog(this)
        val map = HashMap<String, Any>()
        map["order_id"] = order_id
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/accept", map, AcceptOrderCallback(this))
    }

    private fun initPopContent() {
        // The popup's three entries each set the tv_type label and type, refetch the list and
        // dismiss the popup.
        mCirclePop = EasyPopup.create().setContentView(this, R.layout.pop_screen, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // 设置动画
                .setAnimationStyle(R.style.BottomPopAnim)
                // 是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true).apply()
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_all).setOnClickListener {
            tv_type.text = "全部"
            type = ""
            requestOrderList(myLongitude.toString(), myLatitude.toString(), type)
            mCirclePop.dismiss()
        }
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_repair).setOnClickListener {
            tv_type.text = "吊篮维修"
            type = "1"
            requestOrderList(myLongitude.toString(), myLatitude.toString(), type)
            mCirclePop.dismiss()
        }
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_appointment).setOnClickListener {
            tv_type.text = "预约调试"
            type = "2"
            requestOrderList(myLongitude.toString(), myLatitude.toString(), type)
            mCirclePop.dismiss()
        }
    }

    private fun initClick() {
        tv_assign.setOnClickListener { startActivity(Intent(this, WorkerMineActivity::class.java)) }
        iv_assign_close.setOnClickListener { layout_assign.visibility = View.GONE }
        // Changing the sort refetches at once with the current filter and coordinates.
        rg_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_distance -> sort_type = 2
                R.id.rb_time -> sort_type = 1
            }
            requestOrderList(myLongitude.toString(), myLatitude.toString(), type)
        }
        btn_get_order.setOnClickListener(OrderToggleListener(this))
        btn_move.setOnClickListener {
            // Only positive coordinates count as a known position. Otherwise isFirstLoc is reset,
            // so the next fix recenters the map and reloads orders.
            if (myLatitude > 0 && myLongitude > 0) {
                moveToMyLocaltion()// 移动到自己位置
            } else {
                // 为0时重新定位
                isFirstLoc = true
                locationUtil.start()
            }
        }
        btn_refresh.setOnClickListener { requestOrderList(myLongitude.toString(), myLatitude.toString(), type) }
        // Checked means list mode with the map hidden. The back key unchecks it before leaving.
        cb_switch.setOnCheckedChangeListener { _, isChecked ->
            requestOrderList(myLongitude.toString(), myLatitude.toString(), type)
            if (isChecked) {
                cb_switch.text = "切换地图"
                layout_map.visibility = View.GONE
            } else {
                cb_switch.text = "切换列表"
                layout_map.visibility = View.VISIBLE
            }
        }
        tv_type.setOnClickListener { mCirclePop.showAsDropDown(tv_type) }
        layout_right.setOnClickListener { finish() }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child screen started with request code 1 that returns RESULT_OK also closes this
        // screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    internal fun startOrderListener() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/receive", HashMap(), StartOrderListenerCallback(this))
    }

    internal fun stopOrderListener() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/noreceive", HashMap(), NewWorkerHomeStopOrderListener(this))
    }

    internal fun startPromptTone() {// 开始提示音
        // Any other state plays nothing.
        when (isreceive) {
            "0" -> Voice_Utils.getInstance().getMediaPlayer(this, R.raw.worker_stop_get_order).start()
            "1" -> Voice_Utils.getInstance().getMediaPlayer(this, R.raw.worker_start_get_order).start()
        }
    }


    private fun getPersimmions() {
        RxPermissionsTool.Builder(this)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .initPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 授予成功
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isFirstLoc = true
            locationUtil.start()// 开始定位
        } else if (requestCode == 1) {
            // 授予失败
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("提示")
                    .setMessage("您拒绝了定位授权！平台无法为您推送附近订单信息，将影响您的接单。是否前往授权？")
                    .setPositiveButton("是") { _, _ ->
                        //跳转到手机原生设置页面
                        val intent = Intent()
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // API 9 and above open the app details settings page. Older versions use
                        // the InstalledAppDetails activity with the package as an extra.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.action = Intent.ACTION_VIEW
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                        }
                        startActivity(intent)
                    }
                    .setNegativeButton("否", null)
                    .create()
                    .show()
        } else {

            // Results for other request codes also start location.
            isFirstLoc = true
            locationUtil.start()// 开始定位
        }

    }

    // 百度地图定位回调
    override fun locationAfter(locType: Int, locTypeDes: String?, longitude: String, latitude: String, cityCode: String?, cityName: String?, address: String?, describe: String?, bradius: Float, direction: Float) {

        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            if (isFirstLoc) {
                isFirstLoc = false
                myLongitude = longitude.toDouble()
                myLatitude = latitude.toDouble()
                // A non-positive value re-arms isFirstLoc so a later fix is used, but this fix is
                // still drawn and used for the request below.
                if (myLatitude <= 0 || myLongitude <= 0) isFirstLoc = true // 为0时重新定位

                // The accuracy circle is five times the reported radius, so for example 20 m
                // becomes 100.
                val locData = MyLocationData.Builder().accuracy(bradius * 5).direction(direction).latitude(myLatitude).longitude(myLongitude).build()
                val myIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_local)//定位点图标
                val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, myIcon)
                mBaiduMap.setMyLocationConfiguration(config)
                mBaiduMap.setMyLocationData(locData)

                // 移动到当前位置
                val ll = LatLng(latitude.toDouble(), longitude.toDouble())
                val builder = MapStatus.Builder()
                builder.target(ll).zoom(11.0f)
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                btn_move.isClickable = true
                // The first fix always loads with type "", not the current filter.
                requestOrderList(longitude, latitude, "")
            }
        }
    }

    // 获取订单数据
    internal fun requestOrderList(longitude: String, latitude: String, type: String) {
        val map = HashMap<String, Any>()
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["sort"] = sort_type
        map["type"] = type
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/index", map, RequestOrderListCallback(this))
    }

    // 画订单信息锚点
    fun drawOrderInfoMarker(i: Int, temp: GetOrderInfo) {
        val longitude = temp.longitude
        val latitude = temp.latitude
        val latlng = LatLng(latitude.toDouble(), longitude.toDouble())
        val view = View.inflate(applicationContext, R.layout.marker_order, null)
        val iv: ImageView = view.findViewById(R.id.iv_icon)
        val tv: TextView = view.findViewById(R.id.tv_text)
        iv.setImageResource(if (temp.type == "1") R.drawable.ic_home_repair else R.drawable.ic_home_appointment)
        // The "维修中" (under repair) label shows for any status other than "0" and "1".
        tv.text = if (temp.order_status != "1" && temp.order_status != "0") "维修中" else ""

        val bitmap = BitmapDescriptorFactory.fromView(view)
        val options = MarkerOptions().position(latlng).icon(bitmap).draggable(false).animateType(MarkerOptions.MarkerAnimateType.jump)
        val marker = mBaiduMap.addOverlay(options) as Marker
        // Distance in meters from the stored device position.
        var distance = DistanceUtil.getDistance(LatLng(myLatitude, myLongitude), latlng)
        // A zero distance becomes 1, then the value is floored. For example 850.7 becomes "850.0米"
        // through Double.toString.
        distance = if (distance == 0.0) 1.0 else distance
        distance = Math.floor(distance)
        // Only values above 1000 switch to kilometers with two decimals. For example 2346.7 floors
        // to 2346, then 2.346 formats as "2.35千米". Exactly 1000 stays "1000.0米".
        val distanceText = if (distance > 1000) {
            val decimalFormat = DecimalFormat("#.00")
            decimalFormat.format((distance / 1000).toDouble()) + "千米"
        } else distance.toString() + "米"

        val bundle = Bundle()
        // i must be the order's position in allOrderList, because the click handler reads
        // allOrderList[i].
        bundle.putSerializable("order_index", i)// 索引
        bundle.putSerializable("order_distance", distanceText)// 面展示距离
        marker.extraInfo = bundle
        // The map holds one marker listener, so each call replaces it with a fresh handler.
        mBaiduMap.setOnMarkerClickListener(OrderInfoMarkerClickHandler())// 订单信息锚点点击

    }

    // 订单信息锚点点击
    inner class OrderInfoMarkerClickHandler : BaiduMap.OnMarkerClickListener {
        val activity get() = this@NewWorkerHomeActivity
        @SuppressLint("SetTextI18n")
        override fun onMarkerClick(marker: Marker): Boolean {
            // A countdown from a previous tap is cancelled and its onFinish runs at once before
            // the dialog is reused.
            if (this@NewWorkerHomeActivity::timer.isInitialized) {
                timer.cancel()
                timer.onFinish()
            }
            val extraInfo = marker.extraInfo
            val intValue = extraInfo.getSerializable("order_index") as Int// 获取索引
            val strValue = extraInfo.getSerializable("order_distance") as String
            // An index outside allOrderList throws here.
            val temp = allOrderList[intValue]
            // Only statuses "0", "1" and "2" open the dialog. Status "2" shows it without the
            // accept button.
            if (temp.order_status == "0" || temp.order_status == "1" || temp.order_status == "2") {
                // One dialog is created lazily and reused for every tap.
                if (!this@NewWorkerHomeActivity::dialog.isInitialized) {
                    dialog = AcceptDialog(this@NewWorkerHomeActivity)
                }
                if (temp.order_status == "2") dialog.btn_get_order.visibility = View.GONE
                else dialog.btn_get_order.visibility = View.VISIBLE
                dialog.tv_pay_type.text = if (temp.pay_before_after == "1") "先付款" else "后付款"
                dialog.tv_publish_time.text = temp.add_time
                dialog.tv_name.text = "工地地址：${temp.address}"

                when (temp.type) {
                    "1" -> {
                        dialog.layout_time.visibility = View.GONE
                        dialog.tv_type.text = "吊篮维修"
                        dialog.tv_type.setTextColor(resources.getColor(R.color.colorRed1))
                    }
                    else -> {
                        dialog.layout_time.visibility = View.VISIBLE
                        dialog.tv_time.text = temp.reserve_time
                        dialog.tv_type.text = "预约调试"
                        dialog.tv_type.setTextColor(resources.getColor(R.color.colorBlue1))
                    }
                }
                dialog.tv_distance.text = "距离：${temp.distance}千米"
                // Uses Double.toBigDecimal, which goes through the decimal string, so "0.1" plus
                // "0.2" shows ¥0.3 rather than a binary rounding tail.
                dialog.tv_money.text = "¥${(temp.worker_money.toDouble().toBigDecimal() + temp.add_money.toDouble().toBigDecimal()).toPlainString()}"

                // The deadline is localTime plus (down − remain_time) seconds. For example down 60
                // and remain_time 20 give localTime + 40000 ms. The countdown starts only if that
                // moment is still in the future.
                if (localTime + (temp.down - temp.remain_time) * 1000 > System.currentTimeMillis()) {
                    startTime(localTime + (temp.down - temp.remain_time) * 1000 - System.currentTimeMillis(), dialog.btn_get_order)
                }
                dialog.setAccpteListener(AcceptClickListener(this, temp))
                dialog.setDetailListener(DetailClickListener(this, temp))
                dialog.show()
            }
            // Returning false leaves the event unconsumed.
            return false
        }
    }

    private fun startTime(time: Long, btn_submit: Button) {
        // The remaining milliseconds go in as both time arguments, with 1000 ms ticks.
        timer = StartTimeCountDownTimer(btn_submit, time, time, 1000)
        timer.start()
    }

    fun moveToMyLocaltion() {
        val ll = LatLng(myLatitude, myLongitude)
        val builder = MapStatus.Builder()
        builder.target(ll).zoom(11.0f)
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    /**
     * Any value other than "0", "2" or "3" still shows the dialog, with no message and the "去认证"
     * (go to verify) button.
     */
    fun isCheck(): Boolean {
        return if (is_check == "1") true
        else {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("提示")
            var buttonText = "去认证"
            when (is_check) {
                "0" -> {
                    alertDialog.setMessage("您的账号暂未实名认证，无法接单。是否前往认证？")
                    buttonText = "去认证"
                }
                "2" -> {
                    alertDialog.setMessage("您提交的认证信息正在审核中，无法接单。是否查看认证信息？")
                    buttonText = "查看"
                }
                "3" -> {
                    alertDialog.setMessage("您提交的认证信息审核失败，无法接单。是否重新提交认证？")
                    buttonText = "重新提交"
                }
            }
            // The negative button opens WorkerInfoActivity, and the positive button only cancels.
            alertDialog.setNegativeButton(buttonText) { _, _ ->
                startActivity(Intent(this, WorkerInfoActivity::class.java))
            }.setPositiveButton("取消", null).create().show()
            false
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // Unregistered first, so no event is delivered during teardown.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Stops any running location and re-arms the first-fix logic, so returning to the screen
        // recenters and reloads.
        isFirstLoc = true
        locationUtil.stop()
        getNews()
        getReceiveState()
        // Location runs on its own Looper thread, which keeps looping until onStop quits it.
        Thread(Runnable {
            Looper.prepare()
            locationLooper = Looper.myLooper()
            Thread.sleep(1000)
            // After a 1 s delay, the thread exits without starting location if onStop cleared
            // locationLooper or a newer onStart replaced it.
            if (locationLooper != Looper.myLooper()) return@Runnable
            locationUtil.start()
            Looper.loop()
        }).start()
    }

    override fun onStop() {
        locationUtil.stop()
        // Ends the background thread's loop. Clearing the field also stops a thread still in its
        // delay.
        locationLooper?.quit()
        locationLooper = null
        super.onStop()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In list mode, back returns to the map and consumes the key. Otherwise the activity
            // finishes.
            if (cb_switch.isChecked) {
                cb_switch.isChecked = false
                return true
            }
            finish()
        }
        return super.onKeyUp(keyCode, event)
    }

}
