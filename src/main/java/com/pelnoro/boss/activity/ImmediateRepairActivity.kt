/*
 * Presents a repair-order form tied to a Baidu map. The user fills in contact, address and fault
 * fields and sets the site position in one of three ways: tapping the map, searching the typed
 * address in the chosen city, or taking the first device location fix. The position is kept as
 * strings in buildLatitude and buildLongitude. On creation the screen can pre-fill from a
 * parcelable "data" extra and fetches the user's name and the price settings over HTTP; the
 * minimum prices from that second request gate submission. Submitting validates the fields, checks
 * the amount against the minimum for the chosen payment mode and opens OrderDetailActivity for a
 * result, and a RESULT_OK closes this screen. Location starts on a background thread in onStart
 * and stops in onStop, while the map view follows the activity lifecycle.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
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
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean

import java.io.IOException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_immediate_repair.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Implements LocationCallBack so that LocationUtil, built with this activity as both context and
 * callback, delivers fixes through locationAfter.
 */
class ImmediateRepairActivity : BaseActivity(), LocationCallBack {

    private lateinit var mBaiduMap: BaiduMap
    /**
     * Only the first fix with non-empty coordinates is applied; every later fix is ignored once
     * this turns false.
     */
    var isFirstLoc = true // 是否首次定位
    private lateinit var locationUtil: LocationUtil
    /**
     * Formats prices with at least one integer digit and exactly two decimals, e.g. 80.0 becomes
     * "80.00".
     */
    var df = DecimalFormat("#0.00")

    /**
     * Built lazily on the first tap of the city row, so callers check isInitialized before using
     * it.
     */
    lateinit var pvOptions: OptionsPickerView<String>

    /**
     * Base price and per-extra-unit price from the price settings, combined by getMoney.
     */
    var normal_money: Double = 0.00
    var more_money: Double = 0.00
    /**
     * Minimum order prices for pay-now and pay-later; they stay 0.00 until getMoneyData succeeds,
     * so any non-negative amount passes the check before then.
     */
    var low_price_before: Double = 0.00
    var low_price_after: Double = 0.00

    /**
     * Empty means no position has been chosen yet; locationAfter tests isNotEmpty before parsing,
     * and the strings are passed unchanged as extras.
     */
    var buildLongitude: String = "" //经度
    var buildLatitude: String = "" //纬度
    /**
     * Empty until a location fix or a picker choice sets it; getLocalByText refuses to search
     * while it is empty.
     */
    var city = ""

    @Volatile
    private var locationLooper: Looper? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_immediate_repair)
        // All setup happens in initView, which runs before the first onStart, so locationUtil is
        // already initialized when onStart checks it.
        initView()
    }


    private fun initView() {
        tv_center_title.text = "报修吊篮"
        tv_city.paint?.flags = (Paint.UNDERLINE_TEXT_FLAG)

        iv_back.setImageResource(R.drawable.ic_back_white)


        // Leaving the address field starts a POI search, so editing the address and moving on
        // relocates the marker.
        et_address.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    getLocalByText()
                }
            }
        })

        //获取权限
        getPersimmions()

        //解决scrollView嵌套地图整个列表滑倒一边的方法
        map_layout.setScrollView(scrollView)

        // The map must be fetched before the status and listeners below are applied to it.
        mBaiduMap = mapView.map

        // When the extra is absent, the null from the platform call fails Kotlin's non-null check
        // on assignment to the lateinit field. The catch absorbs that, leaving data uninitialized,
        // and every later ::data.isInitialized check then treats the screen as a new order rather
        // than an existing site.
        try {
            data = intent.getParcelableExtra("data")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // Pre-fills the form and the stored coordinates from the passed record.
        if (::data.isInitialized) {
            et_name.setText(data.contacts)
            et_phone.setText(data.c_phone)
            et_address.setText(data.address)
            et_info.setText(data.detail)
            //经纬度设置
            buildLatitude = data.latitude
            buildLongitude = data.longitude
        }

        // The camera starts on the record's point, or on a fixed default coordinate when there is
        // none, at zoom 16.
        val latLng = if (::data.isInitialized) {
            LatLng(data.latitude.toDouble(), data.longitude.toDouble())
        } else {
            LatLng(36.663049, 117.122752)
        }

        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder()
                .target(latLng).zoom(16f).build())
        mBaiduMap.setMapStatus(mapStatusUpdate)
        // Tap and long-press both route to mapClick, while taps on map POIs do nothing.
        mBaiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                mapClick(latLng)
            }

            override fun onMapPoiClick(mapPoi: MapPoi) {
            }
        })


        mBaiduMap.setOnMapLongClickListener(object : BaiduMap.OnMapLongClickListener {
            override fun onMapLongClick(latLng: LatLng) {
                mapClick(latLng)
            }
        })

        locationUtil = LocationUtil(this, this)

        initClick()

        // The two requests run at the same time; their callbacks arrive on network threads and
        // touch views only through runOnUiThread.
        getData_2()

        getMoneyData()
    }

    /**
     * Stores the tapped point as the site position, redraws the single marker, recentres, and asks
     * for a reverse geocode whose listener fills the city label and address field.
     */
    fun mapClick(latLng: LatLng) {
        buildLatitude = latLng.latitude.toString()
        buildLongitude = latLng.longitude.toString()
        showMyPositionMarker(latLng.latitude, latLng.longitude)
        val mapStatusBuilder = MapStatus.Builder()
        mapStatusBuilder.target(latLng).zoom(16.0f)
        mBaiduMap.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()))
        // A fresh GeoCoder is created on each click with the inner listener handling its result,
        // and is destroyed once that result arrives.
        val mCoder = GeoCoder.newInstance()
        val mListener = MyOnGetGeoCoderResultListener()
        mCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
                mListener.onGetGeoCodeResult(geoCodeResult)
                mCoder.destroy()
            }

            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                mListener.onGetReverseGeoCodeResult(reverseGeoCodeResult)
                mCoder.destroy()
            }
        })
        mCoder.reverseGeoCode(
                ReverseGeoCodeOption().location(latLng))
    }


    /**
     * Posts an empty parameter map. On success it writes the returned user_name into the
     * reporter-phone field; on failure state 0 sends the user to login with the server message,
     * and any other failure is silent.
     */
    private fun getData_2() {
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/userinfo",
                HashMap<String, String>(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@ImmediateRepairActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the callback thread, and only the view update is
                // posted to the UI thread.
                val result: HttpResult<UserInfoBean> = GsonUtil.getInstance().fromJson(response.body()?.string(),
                        object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (result.isStatus) {
                        et_boss_phone.setText(result.result.user_name)
                    } else {
                        if (result.state == 0) {
                            //token过期
                            MainApp.toLogin(this@ImmediateRepairActivity)
                            ToastUtil.showLong(this@ImmediateRepairActivity, result.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests fine location and external storage write permissions; nothing here waits for the
     * user's answer.
     */
    private fun getPersimmions() {
        RxPermissionsTool.Builder(this)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .initPermission()
    }

    private fun initClick() {
        // Each payment radio rewrites the hint with its own minimum, formatted through df.
        rb_pay_now.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    tv_message.text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于${df.format(low_price_before)}元"
                }
            }
        })
        rb_pay_later.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    tv_message.text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于${df.format(low_price_after)}元"
                }
            }
        })
        // The first tap builds and shows the picker, and later taps reshow the same instance with
        // its previous selection.
        layout_city.setOnClickListener {
            if (::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initOptions()
            }
        }
        tv_local.setOnClickListener {
            getLocalByText()
        }
        iv_back.setOnClickListener {
            finish()
        }

        // Checks run in a fixed order, and the first empty field shows a toast and ends the
        // handler.
        btn_submit.setOnClickListener {

            val contacts = et_name.text.toString().trim()
            val c_phone = et_phone.text.toString().trim()
            val a_name = et_boss_name.text.toString().trim()
            val a_phone = et_boss_phone.text.toString().trim()
            val info = et_info.text.toString().trim()
            val address = et_address.text.toString().trim()
            val hint = et_build_name.text.toString().trim()
            // This is the length of the quantity text, so the check only rejects an empty field;
            // the text itself is what gets sent.
            val equipment = tv_num.text.toString().length
            var price_ok = false //价格是符合条件的

            //数量
            if (equipment == 0) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入报修数量")
                return@setOnClickListener
            }

            if (tv_money.text.toString().isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入订单价格")
                return@setOnClickListener
            }

            if (contacts.isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入工地联系人")
                return@setOnClickListener
            }

            if (c_phone.isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入工地联系人电话")
                return@setOnClickListener
            }
            if (a_phone.isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入报修人电话")
                return@setOnClickListener
            }


            if (info.isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入故障详情")
                return@setOnClickListener
            }

            if (address.isEmpty()) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "请输入工地地址")
                return@setOnClickListener
            }

            //价格符合条件
            if (rb_pay_later.isChecked) {
                if (tv_money.text.toString().toDouble() >= low_price_after) {
                    price_ok = true
                }
            } else {
                if (tv_money.text.toString().toDouble() >= low_price_before) {
                    price_ok = true
                }
            }
            if (price_ok) {
                // Request code 1 is matched in onActivityResult. pay_before_after is "2" for
                // pay-later and "1" otherwise, and type is the Int 1.
                startActivityForResult(Intent(this@ImmediateRepairActivity, OrderDetailActivity::class.java)
                        .putExtra("equipment", tv_num.text.toString())
                        .putExtra("money", tv_money.text.toString())
                        .putExtra("contacts", et_name.text.toString())
                        .putExtra("c_phone", et_phone.text.toString())
                        .putExtra("a_phone", et_boss_phone.text.toString())
                        .putExtra("address", et_address.text.toString())
                        .putExtra("info", et_info.text.toString())
                        .putExtra("pay_before_after", if (rb_pay_later.isChecked) "2" else "1")
                        .putExtra("longitude", buildLongitude)
                        .putExtra("latitude", buildLatitude)
                        .putExtra("type", 1), 1)
            } else {
                val payName = if (rb_pay_later.isChecked) "后付款" else "先付款"
                val finalPrice = if (rb_pay_later.isChecked) low_price_after else low_price_before
                ToastUtil.showLong(this@ImmediateRepairActivity, "${payName}维修费用小于${finalPrice}元,无法发布订单")
            }
        }
    }

    /**
     * Searches POIs in the current city using the address text and moves the marker to the first
     * hit.
     */
    fun getLocalByText() {
        if (city.isEmpty()) {
            ToastUtil.showLong(this@ImmediateRepairActivity, "正在获取当前位置信息，请稍候再试")
        } else {
            val poiSearch = PoiSearch.newInstance()
            poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiDetailResult(p0: PoiDetailResult?) {

                }

                override fun onGetPoiDetailResult(p0: PoiDetailSearchResult) {
                    Log.d("onGetPoi", "onGetPoiDetailResult" + p0.poiDetailInfoList.size)
                }


                override fun onGetPoiIndoorResult(p0: PoiIndoorResult) {
                    Log.d("onGetPoi", "onGetPoiIndoorResult" + p0.poiNum)
                }


                override fun onGetPoiResult(p0: PoiResult) {
                    try {
                        // Only the first result is used; an empty list, or any exception while
                        // reading the result, ends in the not-found toast.
                        if (p0.allPoi.size > 0) {
                            val p_latitude = p0.allPoi[0].location.latitude
                            val p_longitude = p0.allPoi[0].location.longitude
                            buildLatitude = p_latitude.toString()
                            buildLongitude = p_longitude.toString()
                            showMyPositionMarker(p_latitude, p_longitude)
                            ToastUtil.showLong(this@ImmediateRepairActivity, "定位成功")
                        } else {
                            ToastUtil.showLong(this@ImmediateRepairActivity, "没有找到地址信息")
                        }
                    } catch (e: java.lang.Exception) {
                        ToastUtil.showLong(this@ImmediateRepairActivity, "没有找到地址信息")
                    }
                    poiSearch.destroy()
                }

            })
            poiSearch.searchInCity(PoiCitySearchOption()
                    .city(city)
                    .keyword(et_address.text.toString()))
        }
    }

    /**
     * Builds a two-level picker from CityListUtils, calling initData separately for the province
     * and city lists.
     */
    private fun initOptions() {
        var mListProvince = CityListUtils().initData().provinces
        var mListCity = CityListUtils().initData().city
        pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            // options1 indexes the province and p2 the city within it; the third level is passed
            // as null and unused.
            override fun onOptionsSelect(options1: Int, p2: Int, p3: Int, v: View?) {
                val province = mListProvince[options1]

                // The suffix is appended to the picked entry, so entry X becomes "X市".
                city = mListCity[options1][p2] + "市"
                tv_city.text = city

                // The pay-now radio and its label are shown only when the city equals one literal
                // city name, and are hidden otherwise.
                tv_city.text.toString().let {
                    when (it) {
                        "济南市" -> {
                            rb_pay_now.visibility = View.VISIBLE
                            tv_pay_now.visibility = View.VISIBLE
                        }
                        else -> {
                            rb_pay_now.visibility = View.GONE
                            tv_pay_now.visibility = View.GONE
                        }
                    }
                }

            }
        }).build()

        pvOptions.setPicker(mListProvince, mListCity, null)
        pvOptions.show()

    }

    /**
     * Holds the existing site record passed in the intent; it stays uninitialized when creating a
     * fresh order.
     */
    lateinit var data: BuildListInfo.ListBean

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes the form once the order screen launched with request 1 reports success.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. Parsing happens on the callback thread,
     * as in getData_2.
     */
    private fun getMoneyData() {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendGetRequest("https://service.example/website/mobile/index.php/order/set", HashMap(), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                val result: HttpResult<MoneyInfo> = GsonUtil.getInstance().fromJson(response.body()?.string(),
                        object : TypeToken<HttpResult<MoneyInfo>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (result.isStatus) {
                        // Each price is converted through its string form before parsing to
                        // Double.
                        normal_money = result.result.two_in_price.toString().toDouble()
                        more_money = result.result.two_out_price.toString().toDouble()
                        low_price_before = result.result.low_price_order_before.toDouble()
                        low_price_after = result.result.low_price_order_after.toDouble()
                        //设置最低下单价格
                        tv_message.text = "请根据本地市场价格合理填写维修费用,以增加接单率。单笔订单价格不能小于$low_price_after" + "元"
                    } else {
                        if (result.state == 0) {
                            //token过期
                            MainApp.toLogin(this@ImmediateRepairActivity)
                            ToastUtil.showLong(this@ImmediateRepairActivity, result.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Flat base price for up to two units, then more_money for each extra unit. For example, with
     * normal 200 and more 50, num 5 gives 200 + 3 × 50 = 350, and num 0 or below returns the base.
     */
    private fun getMoney(num: Int): Double {
        return if (num <= 2) {
            normal_money
        } else {
            normal_money + (num - 2) * more_money
        }
    }

    /**
     * 根据经纬度添加自定义tag
     *
     * @param myLatitude
     * @param myLongitude
     */
    fun showMyPositionMarker(myLatitude: Double, myLongitude: Double) {
        // Turns off the my-location layer so only the custom marker marks the position.
        mBaiduMap.setMyLocationEnabled(false)
        val location = LatLng(myLatitude, myLongitude)
        val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(location)
        // Pans to the point over 500 ms without changing the zoom.
        mBaiduMap.animateMapStatus(mapStatusUpdate, 500)
        val bitmap: BitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.map_location)
        // 构建MarkerOption，用于在地图上添加Marker
        val option: OverlayOptions = MarkerOptions()
                .position(location)
                .icon(bitmap)
                .zIndex(9)
                .draggable(true)
        // 在地图上添加Marker，并显示
        mBaiduMap.clear()
        // Clearing first keeps exactly one overlay on the map; the marker is centred on the point
        // and made non-draggable after being added as draggable.
        val marker: Marker = mBaiduMap.addOverlay(option) as Marker
        //修改自己位置标记
        marker.setAnchor(0.5f, 0.5f)
        marker.isDraggable = false
    }

    //    实现定位回调LocationAfter
    override fun locationAfter(locType: Int, locTypeDes: String?, longitude: String?, latitude: String?, cityCode: String?, cityName: String, address: String?, describe: String?, bradius: Float, direction: Float) {
        // Fixes without both coordinates are ignored and do not consume the first-fix flag.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            if (isFirstLoc) {
                isFirstLoc = false
                //默认选择定位城市
                city = cityName
                // The fixed city becomes both the search city and the label, and the same pay-now
                // visibility rule used by the picker applies.
                tv_city.text = cityName

                tv_city.text.toString().let {
                    when (it) {
                        "济南市" -> {
                            rb_pay_now.visibility = View.VISIBLE
                            tv_pay_now.visibility = View.VISIBLE
                        }
                        else -> {
                            rb_pay_now.visibility = View.GONE
                            tv_pay_now.visibility = View.GONE
                        }
                    }
                }
                // For a new order the fix supplies the position and an address made of the address
                // followed by the description; an existing record keeps its own values.
                if (!::data.isInitialized) {
                    buildLatitude = latitude.toString()
                    buildLongitude = longitude.toString()
                    et_address.setText(address + describe)
                }

                // An empty coordinate falls back to 0.00 before drawing the marker.
                val markerLatitude = if (buildLatitude.isNotEmpty()) buildLatitude.toDouble() else 0.00
                val markerLongitude = if (buildLongitude.isNotEmpty()) buildLongitude.toDouble() else 0.00

                // An existing record's point takes precedence over the fix.
                if (::data.isInitialized) {
                    showMyPositionMarker(data.latitude.toDouble(), data.longitude.toDouble())
                } else {
                    showMyPositionMarker(markerLatitude, markerLongitude)
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause()
    }

    override fun onDestroy() {
        //    activity 销毁时同时销毁地图控件
        super.onDestroy()
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy()
    }

    /**
     * The thread prepares a Looper, waits one second, starts location and then blocks in
     * Looper.loop, so the thread keeps processing its message queue after start returns, until
     * onStop quits that Looper.
     */
    override fun onStart() {
        super.onStart()
        if (::locationUtil.isInitialized) {
            // 在带Looper的子线程中延迟1秒启动定位
            object : Thread() {
                override fun run() {
                    Looper.prepare()
                    locationLooper = Looper.myLooper()
                    sleep(1000)
                    if (locationLooper != Looper.myLooper()) return
                    locationUtil.start()
                    Looper.loop()
                }
            }.start()
        }
    }

    override fun onStop() {
        if (::locationUtil.isInitialized) {
            // Stops location before the superclass call, so no updates are requested while the
            // activity is stopped.
            locationUtil.stop()
        }
        locationLooper?.quit()
        locationLooper = null
        super.onStop()
    }



    /**
     * Keeps the given marker on the map centre while the map moves; when movement ends it stores
     * the centre as the site position and reverse-geocodes it. The !! throws if marker has been
     * set to null.
     */
    inner class MyOnMapStatusChangeListener(marker: Marker) : BaiduMap.OnMapStatusChangeListener {
        internal var marker: Marker? = marker

        override fun onMapStatusChange(mapStatus: MapStatus) {
            marker!!.position = mapStatus.target
        }

        override fun onMapStatusChangeStart(mapStatus: MapStatus) {
        }

        override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
            val latLng = mapStatus.target
            //位置
            val latitude = latLng.latitude
            val longitude = latLng.longitude
            buildLatitude = latitude.toString()
            buildLongitude = longitude.toString()

            val mCoder = GeoCoder.newInstance()
            mCoder.setOnGetGeoCodeResultListener(MyOnGetGeoCoderResultListener())
            mCoder.reverseGeoCode(ReverseGeoCodeOption()
                    .location(latLng))
            mCoder.destroy()
        }

        override fun onMapStatusChangeStart(mapStatus: MapStatus, i: Int) {

        }

    }


    /**
     * Forward-geocode results are ignored, and only reverse results update the form.
     */
    inner class MyOnGetGeoCoderResultListener : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
            if (geoCodeResult == null || geoCodeResult.error !== SearchResult.ERRORNO.NO_ERROR) { //详细地址没有检索到
                return
            }
        }

        override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
            try {
                // A null result or any error code shows the not-found toast and leaves the form
                // untouched.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.showLong(this@ImmediateRepairActivity, "没有找到地址信息")

                } else {
                    val address = reverseGeoCodeResult.address //获得细化后的地址
                    // Only the label changes; the city field used by getLocalByText keeps its
                    // earlier value.
                    this@ImmediateRepairActivity.tv_city.text = reverseGeoCodeResult.addressDetail.city


                    // Takes the first comma-separated segment, so "A,B" gives "A". An empty
                    // description splits to [""], dropLastWhile removes it, and name[0] then
                    // throws, which the catch turns into the not-found toast.
                    val name = reverseGeoCodeResult.sematicDescription.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val name_text = name[0]

                    if (!TextUtils.isEmpty(name_text)) {
                        this@ImmediateRepairActivity.et_address.setText(name_text)
                    }
                }
            } catch (e: Exception) {
                ToastUtil.showLong(this@ImmediateRepairActivity, "没有找到地址信息")
            }
        }
    }
}
