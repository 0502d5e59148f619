/*
 * Runs a booking form for a repair order. It prefills contact and site fields from a parceled
 * record when one is passed, and centres a map on that site or on a fixed fallback point. The user
 * pins the site by tapping the map, by searching the typed address in the chosen city, or through
 * the first location fix; every path overwrites buildLatitude and buildLongitude, which submit
 * forwards. Two network calls fill the reporter phone and the per-payment-mode minimum prices.
 * Submit checks the price against the minimum and opens the order detail screen with request code
 * 1; when that screen returns RESULT_OK, this one finishes too.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.BuildListInfo
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.map.LocationCallBack
import com.pelnoro.common.map.LocationUtil
import com.pelnoro.common.util.CityListUtils
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.MapRelativelayout
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ReservationRepairActivity : BaseActivity(), LocationCallBack{
    /**
     * Lets locationAfter act on only the first fix that has coordinates, so later fixes do not
     * move the pin or overwrite the address field.
     */
    var isFirstLoc = true
    /**
     * Pinned site coordinates, kept as strings. They stay empty until the intent record, a map
     * tap, a POI hit or the first fix sets them, and they are sent unchanged as the longitude and
     * latitude extras.
     */
    var buildLongitude = ""
    var buildLatitude = ""
    /**
     * City used to scope the POI address search. It is set by the first location fix or by the
     * city picker, and getLocalByText refuses to search while it is empty.
     */
    var city = ""
    /**
     * Holds the record passed under the "data" extra. It stays uninitialized when the extra is
     * missing or the cast fails, so every use is guarded with isInitialized.
     */
    lateinit var data: BuildListInfo.ListBean
    /**
     * Created on the first tap of the city row and reused afterwards.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Filled from delay_price by getMoneyData.
     */
    var normal_money = 0.0
    var more_money = 0.0
    /**
     * Minimum order prices for the pay-later and pay-first modes. Both stay 0.0 until getMoneyData
     * succeeds, so before then any price of zero or more passes the submit check.
     */
    var low_price_after = 0.0
    var low_price_before = 0.0

    private lateinit var mBaiduMap: BaiduMap
    private lateinit var locationUtil: LocationUtil
    /**
     * The latest reverse-geocode and POI search objects. Each is destroyed before it is replaced
     * and again in onDestroy, so at most one of each stays alive.
     */
    private var geoCoder: GeoCoder? = null
    private var poiSearch: PoiSearch? = null
    /**
     * Written on the location worker thread and read and quit on the main thread, hence volatile
     * so both threads see the current looper.
     */
    @Volatile
    private var locationLooper: Looper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_repair)
        initView()
    }

    /**
     * Wires the views, reads the intent record, positions the map and hooks map taps. It then
     * starts the user-info and price requests. locationUtil is created here, so onStart, which
     * runs after onCreate, can start it.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "调试吊篮"
        findViewById<TextView>(R.id.tv_city).paint.flags = Paint.UNDERLINE_TEXT_FLAG // 下划线
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        // Leaving the address field triggers the same POI lookup as the locate button, so a typed
        // address is pinned without an extra tap.
        findViewById<EditText>(R.id.et_address).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                getLocalByText()
            }
        }
        getPersimmions()
        // Passes the scroll view to the map container, presumably so drags on the map are not
        // taken by the surrounding scroll.
        findViewById<MapRelativelayout>(R.id.map_layout).setScrollView(findViewById(R.id.scrollView))
        val mMapView = findViewById<MapView>(R.id.mapView)
        mBaiduMap = mMapView.map
        try {
            // A missing extra or a failed cast is only logged, which leaves data uninitialized;
            // the screen then works as a blank form.
            data = intent.getParcelableExtra("data") as BuildListInfo.ListBean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (::data.isInitialized) {
            findViewById<EditText>(R.id.et_name).setText(data.contacts)
            findViewById<EditText>(R.id.et_phone).setText(data.c_phone)
            findViewById<EditText>(R.id.et_address).setText(data.address)
            findViewById<EditText>(R.id.et_info).setText(data.detail)

            buildLatitude = data.latitude
            buildLongitude = data.longitude
        }

        // With a record, the map centres on its stored coordinates parsed as doubles. Without one,
        // it centres on a fixed coordinate until a fix or tap moves it.
        val ll = if (::data.isInitialized) LatLng(data.latitude.toDouble(), data.longitude.toDouble())
        else LatLng(36.663049, 117.122752)
        val mapStatus: MapStatus = MapStatus.Builder()
                .target(ll)
                .zoom(16f)
                .build()
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        val mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus)
        mBaiduMap.setMapStatus(mMapStatusUpdate)
        mBaiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapPoiClick(p0: MapPoi) {

            }

            override fun onMapClick(p0: LatLng) {
                mapClick(p0)
            }
        })

        // Long press and tap both pin through mapClick; POI taps do nothing.
        mBaiduMap.setOnMapLongClickListener { mapClick(it) }
        locationUtil = LocationUtil(this, this)
        initClick()
        getData_2()
        getMoneyData()
    }

    /**
     * Pins a tapped point. It stores the coordinates, redraws the single marker, animates to zoom
     * 16 on the point, and starts a reverse geocode whose listener writes the city label and
     * address field.
     */
    fun mapClick(p0: LatLng) {
        Log.d("onMapClick", "${p0.latitude}:${p0.longitude}")
        buildLatitude = p0.latitude.toString()
        buildLongitude = p0.longitude.toString()
        showMyPositionMarker(p0.latitude, p0.longitude)

        //地图移动
        val builder = MapStatus.Builder()
        builder.target(p0).zoom(16f)
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))

        //经纬度获取地址
        geoCoder?.destroy()
        val mSearch = GeoCoder.newInstance()
        mSearch.setOnGetGeoCodeResultListener(MyOnGetGeoCoderResultListener())
        mSearch.reverseGeoCode(ReverseGeoCodeOption().location(p0))
        geoCoder = mSearch
    }

    /**
     * Fetches the current user and copies its user_name into the reporter phone field. The body is
     * parsed on the callback thread and only the view work runs on the UI thread.
     */
    private fun getData_2() {
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/userinfo", HashMap(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { Toast.makeText(this@ReservationRepairActivity, "网络错误", Toast.LENGTH_LONG).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData: String? = response.body()?.string()
                val data: HttpResult<UserInfoBean> = GsonUtil.getInstance().fromJson(responseData, object : TypeToken<HttpResult<UserInfoBean>>() {}.type)

                runOnUiThread {
                    if (data.isStatus) {
                        findViewById<EditText>(R.id.et_boss_phone).setText(data.result.user_name)
                    } else {
                        // A failed status with state 0 sends the user to the login flow; any other
                        // failure is ignored silently.
                        if (data.state == 0) MainApp.toLogin(this@ReservationRepairActivity)
                    }
                }
            }
        })
    }

    /**
     * Requests fine location, needed for the location fix, and external storage write permissions.
     */
    private fun getPersimmions() {
        RxPermissionsTool.Builder(this)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .initPermission()
    }

    private fun getMoney(num: Int): Double {
        return normal_money * num
    }

    /**
     * Attaches all click handlers. The two payment radio buttons swap the hint text to show the
     * minimum price for the selected mode.
     */
    private fun initClick() {
        findViewById<RadioButton>(R.id.rb_pay_now).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) findViewById<TextView>(R.id.tv_message).text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于${low_price_before}元"
        }
        findViewById<RadioButton>(R.id.rb_pay_later).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) findViewById<TextView>(R.id.tv_message).text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于${low_price_after}元"
        }
        findViewById<TextView>(R.id.tv_local).setOnClickListener { getLocalByText() }
        // The first tap builds and shows the picker; later taps only show it again, keeping the
        // last selection.
        findViewById<LinearLayout>(R.id.layout_city).setOnClickListener {
            if (::pvOptions.isInitialized) pvOptions.show()
            else initOptions()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The keyboard is hidden first so it does not cover the time picker.
        findViewById<LinearLayout>(R.id.layout_time).setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            showTimePicker()
        }
        // Validates in a fixed order: quantity, price, site contact, contact phone, reporter
        // phone, fault details, address, time. Only the first missing field is reported.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {

            val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            val a_name = findViewById<EditText>(R.id.et_boss_name).text.toString().trim()
            val a_phone = findViewById<EditText>(R.id.et_boss_phone).text.toString().trim()
            val info = findViewById<EditText>(R.id.et_info).text.toString().trim()
            val d_address = findViewById<EditText>(R.id.et_address).text.toString().trim()
            val d_name = findViewById<EditText>(R.id.et_build_name).text.toString().trim()
            val time = findViewById<TextView>(R.id.tv_time).text.toString().trim()

            if (findViewById<EditText>(R.id.tv_num).text.toString().isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入报修数量")
            } else if (findViewById<EditText>(R.id.tv_money).text.toString().isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入订单价格")
            } else if (name.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入工地联系人")
            } else if (phone.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入工地联系人电话")
            } else if (a_phone.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入报修人电话")
            } else if (info.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入故障详情")
            } else if (d_address.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请输入工地地址")
            } else if (time.isEmpty()) {
                ToastUtil.showLong(this@ReservationRepairActivity, "请选择预约时间")
            } else {
                val lowPrice: Boolean
                // Compares the entered price with the minimum for the checked mode. Pay-later uses
                // low_price_after; otherwise low_price_before applies. For example, with
                // low_price_after 300, a pay-later price of 250 gives false and shows the refusal
                // toast.
                lowPrice = if (findViewById<RadioButton>(R.id.rb_pay_later).isChecked) {
                    if (findViewById<EditText>(R.id.tv_money).text.toString().toDouble() >= low_price_after) true
                    else false
                } else {
                    if (findViewById<EditText>(R.id.tv_money).text.toString().toDouble() >= low_price_before) true
                    else false
                }

                // Request code 1 matches the check in onActivityResult. pay_before_after is "2"
                // for pay-later and "1" otherwise; type is fixed at 2.
                if (lowPrice) startActivityForResult(Intent(this@ReservationRepairActivity, OrderDetailActivity::class.java)
                        .putExtra("equipment", findViewById<EditText>(R.id.tv_num).text.toString())
                        .putExtra("money", findViewById<EditText>(R.id.tv_money).text.toString())
                        .putExtra("contacts", findViewById<EditText>(R.id.et_name).text.toString())
                        .putExtra("c_phone", findViewById<EditText>(R.id.et_phone).text.toString())
                        .putExtra("a_phone", findViewById<EditText>(R.id.et_boss_phone).text.toString())
                        .putExtra("pay_before_after", if (findViewById<RadioButton>(R.id.rb_pay_later).isChecked) "2" else "1")
                        .putExtra("address", findViewById<EditText>(R.id.et_address).text.toString())
                        .putExtra("info", findViewById<EditText>(R.id.et_info).text.toString())
                        .putExtra("reserve", findViewById<TextView>(R.id.tv_time).text.toString())
                        .putExtra("longitude", buildLongitude)
                        .putExtra("latitude", buildLatitude)
                        .putExtra("type", 2), 1
                )
                else ToastUtil.showLong(this@ReservationRepairActivity,
                        "${if (findViewById<RadioButton>(R.id.rb_pay_later).isChecked) "后付款" else "先付款"}" +
                                "维修费用小于${if (findViewById<RadioButton>(R.id.rb_pay_later).isChecked) low_price_after else low_price_before}元,无法发布订单")
            }
        }
    }

    /**
     * Searches the address text as a keyword inside the current city and pins the first POI found.
     * It needs city to be set, either from the first fix or from the picker.
     */
    fun getLocalByText() {
        if (city.isEmpty()) {
            ToastUtil.showLong(this@ReservationRepairActivity, "正在获取当前位置信息，请稍候再试")
            return
        }
        // Only one POI search is kept alive; the previous one is destroyed before the new one is
        // stored.
        poiSearch?.destroy()
        val mPoiSearch = PoiSearch.newInstance()
        poiSearch = mPoiSearch
        mPoiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiDetailResult(result: PoiDetailResult?) {
            }

            override fun onGetPoiDetailResult(result: PoiDetailSearchResult) {
                Log.d("onGetPoi", "onGetPoiDetailResult${result.poiDetailInfoList.size}")
            }

            override fun onGetPoiIndoorResult(result: PoiIndoorResult) {
                Log.d("onGetPoi", "onGetPoiIndoorResult${result.poiNum}")
            }

            override fun onGetPoiResult(result: PoiResult) {
                // Only the first hit of the result list is used. An empty list, or any exception
                // while reading the result, shows the not-found toast and leaves the previous pin
                // in place.
                try {
                    if (result.allPoi.size > 0) {
                        val lat = result.allPoi[0].location.latitude
                        val lng = result.allPoi[0].location.longitude
                        buildLatitude = lat.toString()
                        buildLongitude = lng.toString()
                        showMyPositionMarker(lat, lng)
                        ToastUtil.showLong(this@ReservationRepairActivity, "定位成功")
                    } else {
                        ToastUtil.showLong(this@ReservationRepairActivity, "没有找到地址信息")
                    }
                } catch (e: Exception) {
                    ToastUtil.showLong(this@ReservationRepairActivity, "没有找到地址信息")
                }

            }
        })
        mPoiSearch.searchInCity(PoiCitySearchOption().city(city).keyword(findViewById<EditText>(R.id.et_address).text.toString()))
    }

    /**
     * Builds the two-level province and city picker from CityListUtils. Index options1 chooses the
     * province and option2 the city within it; no third level is passed.
     */
    private fun initOptions() {
        val mListProvince: List<String> = CityListUtils().initData().provinces
        val mListCity: List<List<String>> = CityListUtils().initData().city
        GsonUtil.getInstance()


        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
            val trId = mListProvince[options1]
            val tcId = mListCity[options1][option2]
            // Appends "市" to the picked name, so both the search scope and the label get the
            // suffixed form. The pay-now check below compares against that suffixed label.
            city = tcId + "市"
            findViewById<TextView>(R.id.tv_city).text = "${tcId}市"

            // The pay-now option is shown only when the chosen city label equals "济南市"; for every
            // other city it is hidden. locationAfter applies the same rule.
            if (findViewById<TextView>(R.id.tv_city).text.toString() == "济南市") {
                findViewById<RadioButton>(R.id.rb_pay_now).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_now).visibility = View.VISIBLE
            } else {
                findViewById<RadioButton>(R.id.rb_pay_now).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pay_now).visibility = View.GONE
            }
        }).build()

        pvOptions.setPicker(mListProvince, mListCity, null)
        pvOptions.show()
    }

    /**
     * Closes this form only when the order screen started from submit (request 1) reports
     * RESULT_OK; a cancel keeps the form filled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) finish()
    }


    /**
     * 时间选择器
     */
    fun showTimePicker() {
        // The flags show year, month, day, hour and minute but hide seconds. The picker opens at
        // the current time and writes the chosen value, formatted by getTime, into tv_time.
        TimePickerBuilder(this, OnTimeSelectListener { date, v -> /*选中事件回调*/
            findViewById<TextView>(R.id.tv_time).text = getTime(date)
        })
                .setType(booleanArrayOf(true, true, true, true, true, false)) //显示年月日时分
                .setTitleText("预约时间")
                .setLabel("年", "月", "日", "时", "分", null)
                .setDate(Calendar.getInstance())
                .build()
                .show()
    }

    /**
     * Formats with pattern "yyyy-MM-dd HH:mm": a four-digit year, two-digit month, day, 24-hour
     * hour and minute. Submit sends that string as the reserve extra.
     */
    private fun getTime(date: Date?): String {
        //可根据需要自行截取数据显示
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * 获取吊篮费用
     */

    private fun getMoneyData() {
        // A progress dialog is shown here; both callbacks dismiss it on the UI thread.
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendGetRequest("https://service.example/website/mobile/index.php/order/set", HashMap(), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                val responseData: String? = response.body()?.string()
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    // Unlike getData_2, the body is parsed on the UI thread inside runOnUiThread.
                    // On a false status the prices stay 0.0.
                    val result: HttpResult<MoneyInfo> = GsonUtil.getInstance().fromJson(responseData, object : TypeToken<HttpResult<MoneyInfo>>() {}.type)

                    if (result.isStatus) {
                        normal_money = result.result.delay_price.toString().toDouble()
                        low_price_after = result.result.low_price_delay_after.toDouble()
                        low_price_before = result.result.low_price_delay_before.toDouble()

                        // The hint starts with the pay-later minimum, matching the message that
                        // the pay-later radio button sets.
                        findViewById<TextView>(R.id.tv_message).text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于${low_price_after}元"
                    }
                }
            }
        })
    }


    /**
     * Handles fixes from locationUtil. Fixes without longitude or latitude are dropped without
     * using up isFirstLoc, so the first usable fix is the one that sets the city, pay-now
     * visibility, and the address and coordinates when no record was passed.
     */
    override fun locationAfter(locType: Int, locTypeDes: String?, longitude: String?, latitude: String?, cityCode: String?, cityName: String, address: String?, describe: String?, bradius: Float, direction: Float) {
        if (longitude.isNullOrEmpty() || latitude.isNullOrEmpty()) return
        if (isFirstLoc) {
            isFirstLoc = false
        } else {
            return
        }
        city = cityName
        findViewById<TextView>(R.id.tv_city).text = cityName

        if (findViewById<TextView>(R.id.tv_city).text.toString() == "济南市") {
            findViewById<RadioButton>(R.id.rb_pay_now).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_now).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.rb_pay_now).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pay_now).visibility = View.GONE
        }

        if (!::data.isInitialized) {
            buildLatitude = latitude.toString()
            buildLongitude = longitude.toString()
            // The address field is filled as address followed by describe, with no separator
            // between them.
            findViewById<EditText>(R.id.et_address).setText(address + describe)
        }

        // An empty coordinate string becomes 0.0 rather than failing to parse.
        val ll = if (buildLatitude.isNotEmpty()) buildLatitude.toDouble()
        else 0.0
        val lo = if (buildLongitude.isNotEmpty()) buildLongitude.toDouble()
        else 0.0

        // With a record, the marker goes on the record's stored coordinates, not the fix, so a
        // passed site is never moved by location.
        if (::data.isInitialized) {
            showMyPositionMarker(data.latitude.toDouble(), data.longitude.toDouble())
        } else {
            showMyPositionMarker(ll, lo)
        }
    }

    /**
     * 显示自己位置
     */
    fun showMyPositionMarker(myLatitude: Double, myLongitude: Double) {
        mBaiduMap.isMyLocationEnabled = false
        val latLng = LatLng(myLatitude, myLongitude)
        val mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng)
        mBaiduMap.animateMapStatus(mMapStatusUpdate, 500)
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_location)
        val options: OverlayOptions = MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true)  //marker覆盖物
        mBaiduMap.clear()
        val marker = mBaiduMap.addOverlay(options) as Marker
        marker.setAnchor(0.5f, 0.5f)
        marker.isDraggable = false
    }

    /**
     * Keeps the given marker on the map centre while the map moves. When the move ends, it stores
     * the centre as the site coordinates and requests a reverse geocode for it.
     */
    inner class MyOnMapStatusChangeListener(marker: Marker) : BaiduMap.OnMapStatusChangeListener {
        internal var marker: Marker? = marker

        override fun onMapStatusChangeStart(mapStatus: MapStatus) { //手势操作地图，设置地图状态等操作导致地图状态开始改变
        }

        override fun onMapStatusChangeStart(mapStatus: MapStatus, i: Int) {}
        override fun onMapStatusChange(mapStatus: MapStatus) {//地图状态变化中
            marker!!.position = mapStatus.target
        }

        override fun onMapStatusChangeFinish(mapStatus: MapStatus) {//地图状态改变结束
            val ll = LatLng(mapStatus.target.latitude, mapStatus.target.longitude)
            buildLatitude = mapStatus.target.latitude.toString()
            buildLongitude = mapStatus.target.longitude.toString()
            //经纬度获取地址
            val mSearch = GeoCoder.newInstance()
            mSearch.setOnGetGeoCodeResultListener(MyOnGetGeoCoderResultListener())
            mSearch.reverseGeoCode(ReverseGeoCodeOption().location(ll))
            mSearch.destroy()
        }
    }

    /**
     * Handles the reverse geocode results started by mapClick and MyOnMapStatusChangeListener.
     */
    inner class MyOnGetGeoCoderResultListener : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(result: GeoCodeResult?) {//地址获取经纬度
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {//经纬度获取地址
            try {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.showLong(this@ReservationRepairActivity, "没有找到地址信息")
                } else {
                    result.address
                    // Only the city label changes here; the city field used for POI search keeps
                    // its old value.
                    findViewById<TextView>(R.id.tv_city).text = result.addressDetail.city

                    val addressDesc = result.sematicDescription
                    // Splits the semantic description on commas and drops empty trailing pieces.
                    // The first piece becomes the address; for "A,B," it is "A". An empty first
                    // piece leaves the field unchanged.
                    val split = addressDesc.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    val s = Arrays.asList(*split)[0]
                    if (!TextUtils.isEmpty(s)) {
                        findViewById<EditText>(R.id.et_address).setText(s)
                    }
                }
            } catch (e: Exception) {
                // Any exception while reading the result, such as an empty split array, is
                // reported as not found.
                ToastUtil.showLong(this@ReservationRepairActivity, "没有找到地址信息")
            }
        }
    }

    /**
     * The map view must receive the activity's resume, pause and destroy calls to manage its
     * rendering.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Releases the search objects that are still held so their listeners stop after the screen
        // is gone.
        geoCoder?.destroy()
        poiSearch?.destroy()
    }

    /**
     * Starts location on a worker thread with its own looper, after a 1 s delay. If onStop has
     * quit or replaced the stored looper during the delay, the check below sees a different looper
     * and the thread ends without starting location. Otherwise, Looper.loop keeps the thread alive
     * to serve location callbacks until onStop quits it.
     */
    override fun onStart() {
        super.onStart()
        if (::locationUtil.isInitialized) {
            Thread {
                Looper.prepare()
                locationLooper = Looper.myLooper()
                Thread.sleep(1000)
                if (locationLooper != Looper.myLooper()) return@Thread
                locationUtil.start()
                Looper.loop()
            }.start()
        }
    }

    /**
     * Stops location, then quits and clears the worker looper. This ends the loop, or makes a
     * thread still sleeping skip its start.
     */
    override fun onStop() {
        if (::locationUtil.isInitialized) locationUtil.stop()
        locationLooper?.quit()
        locationLooper = null
        super.onStop()
    }

}
