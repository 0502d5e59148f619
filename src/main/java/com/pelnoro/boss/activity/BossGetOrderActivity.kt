/*
 * Shows orders a boss can accept, both as a list and as markers on a Baidu map, and lets the user
 * accept an order or open its details. Setup builds the filter popup, the list and the click
 * handlers, asks for permissions, centres the map on a fixed point and creates the location
 * helper. onStart then starts location on a background thread. The first location fix stores the
 * user's coordinates, moves the map there and fetches orders. Every later fetch, from a filter tap
 * or a successful accept, reuses those stored coordinates. Each fetch replaces orderList,
 * refreshes the adapter and draws one marker per order; each marker carries its list index and a
 * distance label, which the marker click handler reads to fill the accept dialog.
 */
package com.pelnoro.boss.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.map.LocationCallBack
import com.pelnoro.common.map.LocationUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.adapter.WorkerGetOrderAdapter
import com.pelnoro.worker.bean.GetOrderInfo
import com.pelnoro.worker.widget.AcceptDialog
import com.zyyoona7.popup.EasyPopup

import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_new_worker_home.*

import okhttp3.Call
import okhttp3.Response

class BossGetOrderActivity : BaseActivity() ,LocationCallBack{

    private lateinit var mBaiduMap: BaiduMap
    private lateinit var locationUtil:LocationUtil//定位工具类
    private val locationLock = Any()
    private var locationGeneration = 0
    private var locationLooper: Looper? = null
    /**
     * These stay 0.0 until the first location fix arrives. A filter tap before then sends "0.0" to
     * the server, and distances are measured from 0,0.
     */
    var myLatitude: Double = 0.0
    var myLongitude: Double = 0.0
    /**
     * Only the first usable fix is applied. Later fixes are ignored by locationAfter, so the
     * stored position is not updated after that.
     */
    var isFirstLoc = true//标志，是否是首次定位
    var isreceive="0"//是否可接单
    private lateinit var adapter : WorkerGetOrderAdapter
    /**
     * Each successful fetch replaces this list. Adapter positions and marker indexes both point
     * into it, so both must come from the same fetch.
     */
    private var orderList=ArrayList<GetOrderInfo>()
    lateinit var mCirclePop: EasyPopup//弹窗
    /**
     * Created on the first marker click and reused for later clicks; the isInitialized check
     * guards this.
     */
    lateinit var dialog: AcceptDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_worker_home)
        initView()
    }

    private fun initView() {

        tv_title.text="老板接单"
        iv_back.setImageResource(R.drawable.ic_back_white)
        tv_title.setOnClickListener {
            finish()
        }
        iv_back.setOnClickListener {
            finish()
        }
        layout_top_img.visibility = View.GONE
        layout_button.visibility = View.GONE//隐藏按钮栏

        initPopContent()
        initRecyclerView()
        initClick()
        //动态获取权限
        getPersimmions()

        //获取地图控件引用
        mBaiduMap = mapView.map
        // This fixed centre at zoom 16 is shown until the first location fix animates the map to
        // the user at zoom 15.
        val targetLatLng = LatLng(36.663049, 117.122752);
        val builder = MapStatus.Builder().target(targetLatLng).zoom(16f).build();
        val statusU = MapStatusUpdateFactory.newMapStatus(builder);
        mBaiduMap.setMapStatus(statusU);
        mBaiduMap.setMyLocationEnabled(true);//开启定位图层,显示我的位置
        //定位
        locationUtil= LocationUtil(this,this)
    }

    //初始化订单列表
    private fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter= WorkerGetOrderAdapter(orderList)
        recyclerView.adapter=adapter
        // The position given here indexes orderList. The adapter is given that same list object,
        // so the two stay aligned.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.btn_get_order ->{
                    //接单
                    acceptOrder(orderList[position].order_id)
                }
                R.id.llDetail ->{
                    // Opens the detail screen with the same extras as the map dialog: type 3 and
                    // the order id.
                    startActivity(Intent(this@BossGetOrderActivity,OrderDetailActivity::class.java).putExtra("type",3).putExtra("order_id",orderList[position].order_id))
                }
            }
        }
    }

    /**
     * Posts the order id. On success it reloads the full list (type "") with the stored
     * coordinates, whatever filter label tv_type shows. When status is false and state is 0, it
     * sends the user to login and shows the server message. For any other failing state, it only
     * dismisses the progress dialog.
     */
    fun acceptOrder(order_id : String){
        ProgressDialogUtil.showProgressDialog(this)
        val params= HashMap<String,String>()
        params.put("order_id",order_id)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/accept",params,object : okhttp3.Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@BossGetOrderActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the OkHttp callback thread. Only the view updates
                // are moved to the UI thread.
                val data= GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(),object : TypeToken<HttpNotResult>(){}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus){
                        requestOrderList(myLongitude.toString(),myLatitude.toString(),"")
                        ToastUtil.showLong(this@BossGetOrderActivity,"接单成功")
                    }else{
                        if (data.state==0){
                            MainApp.toLogin(this@BossGetOrderActivity)
                            ToastUtil.showLong(this@BossGetOrderActivity,data.message)
                        }
                    }
                }
            }
        })
    }

    //初始化点击事件弹窗
    private fun initPopContent() {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the popup spans the screen
        // width.
        mCirclePop = EasyPopup.create()
                .setContentView(this, R.layout.pop_screen, -1, -2)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setFocusAndOutsideEnable(true)
                .apply()                //允许外部点击取消,点击外部不取消改为false
        // Each option sets the label, shows progress and fetches with its own type code: "" for
        // all, "1" for repair, "2" for appointment. drawOrderInfoMarker checks type against the
        // same "1" code.
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tv_type.text="全部"
                ProgressDialogUtil.showProgressDialog(this@BossGetOrderActivity)
                requestOrderList(myLongitude.toString(),myLatitude.toString(),"")
                mCirclePop.dismiss()
            }
        })
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_repair).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tv_type.text="吊篮维修"
                ProgressDialogUtil.showProgressDialog(this@BossGetOrderActivity)
                requestOrderList(myLongitude.toString(),myLatitude.toString(),"1")
                mCirclePop.dismiss()
            }
        })
        mCirclePop.getContentView().findViewById<TextView>(R.id.tv_appointment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tv_type.text="预约调试"
                ProgressDialogUtil.showProgressDialog(this@BossGetOrderActivity)
                requestOrderList(myLongitude.toString(),myLatitude.toString(),"2")
                mCirclePop.dismiss()
            }
        })
    }

    //初始化点击事件
    private fun initClick(){
        //地图列表切换
        cb_switch.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked){
                // When checked, the map is hidden and only the list shows. The button text names
                // the view that the next tap switches to.
                cb_switch.setText("切换地图")
                mapView.visibility=View.GONE
            }else{
                cb_switch.setText("切换列表")
                mapView.visibility=View.VISIBLE
            }
        }
        tv_type.setOnClickListener {
            // The filter popup opens directly below the type label.
            mCirclePop.showAsDropDown(tv_type)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1 with RESULT_OK also closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            finish()
        }
    }


    /**
     * 动态申请权限
     */
    @SuppressLint("CheckResult")
    private fun getPersimmions() {
        // Requests fine location and external storage write. The result is not awaited: location
        // setup continues whether or not the user grants them.
        RxPermissionsTool.Builder(this)
                //添加定位权限
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                //添加写入权限
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                //初始化
                .initPermission()
    }

    override fun locationAfter(locType: Int, locTypeDes: String?, longitude: String, latitude: String, cityCode: String?, cityName: String?, address: String?, describe: String?, bradius: Float, direction: Float) {
        // When a coordinate is empty, the method returns before isFirstLoc is cleared, so the next
        // non-empty fix is still treated as the first.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) return
        if (isFirstLoc) {
            isFirstLoc = false
            myLongitude=longitude.toDouble()
            myLatitude=latitude.toDouble()
            //构造定位数据
            val locData = MyLocationData.Builder()
                    .accuracy(bradius * 10)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(direction).latitude(myLatitude)
                    .longitude(myLongitude).build()
            // Custom icon for the user's own position. In NORMAL mode the map does not follow the
            // user, and false turns off the direction arrow.
            val mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_home_local)
            val config = MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, false,
                    mCurrentMarker)
            mBaiduMap.setMyLocationConfiguration(config)
            //设置定位数据
            mBaiduMap.setMyLocationData(locData)

            //将地图移动到当前定位的位置
            val cenpt  = LatLng(latitude.toDouble(), longitude.toDouble())
            val mMapStatu = MapStatus.Builder().target(cenpt).zoom(15f)
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatu.build()))
            // Either callback of requestOrderList dismisses this progress dialog.
            ProgressDialogUtil.showProgressDialog(this)
            requestOrderList(longitude,latitude,"")
        }
    }

    /**
     * Sends the coordinates and type code as strings. On success it replaces the list, clears the
     * map overlays and draws markers in list order, so marker i always carries index i. On a
     * network failure it only dismisses the dialog, and the list and markers keep their previous
     * contents.
     */
    fun requestOrderList(longitude : String,latitude : String,type:String){
        val params= HashMap<String,String>()
        params.put("longitude",longitude)
        params.put("latitude",latitude)
        params.put("type",type)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/index",params,object : okhttp3.Callback{
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data= GsonUtil.getInstance().fromJson<HttpResultList<GetOrderInfo>>(response.body()?.string(),object : TypeToken<HttpResultList<GetOrderInfo>>(){}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus){
                        // The adapter receives this same object, so adapter positions and marker
                        // indexes refer to the same entries.
                        orderList=data.result as ArrayList<GetOrderInfo>
                        adapter.setNewData(orderList)
                        //地图操作
                        mBaiduMap.clear()
                        for (i in  0 until orderList.size){
                            drawOrderInfoMarker(i,orderList[i])
                        }
                    }else{
                        if (data.state==0){
                            MainApp.toLogin(this@BossGetOrderActivity)
                            ToastUtil.showLong(this@BossGetOrderActivity,data.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Type "1" gets the repair icon; any other type gets the appointment icon. The distance from
     * the stored position is floored to whole metres, and exactly 0 becomes 1. Above 1000 it is
     * shown in kilometres with two decimals: 1534 m gives 1.534 and then "1.53千米". Exactly 1000 m
     * stays "1000米".
     */
    fun drawOrderInfoMarker(i : Int,temp : GetOrderInfo){
        val dotLatitude = java.lang.Double.parseDouble(temp.latitude)
        val dotLongitude = java.lang.Double.parseDouble(temp.longitude)
        // 添加地图标志
        val latLng = LatLng(dotLatitude, dotLongitude)
        val bitmapDescriptor : BitmapDescriptor
        if (temp.type=="1"){
            bitmapDescriptor =  BitmapDescriptorFactory.fromResource(R.drawable.ic_home_repair)
        }else{
            bitmapDescriptor =  BitmapDescriptorFactory.fromResource(R.drawable.ic_home_appointment)
        }
        val option = MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor)//设置覆盖物图标
                .draggable(false)//设置覆盖物不可拖动
                .animateType(MarkerOptions.MarkerAnimateType.jump)//设置覆盖物添加到地图中时的动画效果

        // The bundle set on this marker is the only link from a clicked marker back to its order.
        val overLay = mBaiduMap.addOverlay(option) as Marker
        val distance=DistanceUtil.getDistance(LatLng(myLatitude, myLongitude),latLng)
        val meters= Math.floor(if (distance ==0.0){
            1.0
        }else{
            distance
        }).toInt()
        var distanceStr=""
        if (meters>1000){
            var dec=meters/1000.0
            //创建小数点格式
            val df = DecimalFormat("#.00")
            //四舍五入
            distanceStr = df.format(dec)+"千米"
        }else{
            distanceStr=meters.toString()+"米"
        }
        var bundle = Bundle()
        //添加key,value
        bundle.putSerializable("order_index", i)
        bundle.putSerializable("order_distance",distanceStr)
        overLay.setExtraInfo(bundle)
        // The handler holds no state and reads orderList at click time, so any instance that
        // receives the click uses the current list.
        mBaiduMap!!.setOnMarkerClickListener(OrderInfoMarkerClickHandler())
    }

    /**
     * Reads the index and distance label from the marker's bundle and looks up the order. The map
     * is cleared before each redraw, so every visible marker's index matches the current list.
     * Type "1" hides the reservation-time row and shows red text. Other types show reserve_time in
     * blue.
     */
    inner class OrderInfoMarkerClickHandler : BaiduMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker): Boolean {
            val extraInfo = marker.getExtraInfo()
            val index = extraInfo.getSerializable("order_index") as Int
            val distance = extraInfo.getSerializable("order_distance") as String

            val temp = orderList[index]
            if (!::dialog.isInitialized){
                dialog = AcceptDialog(this@BossGetOrderActivity)
            }
            dialog.tv_publish_time.text=temp.add_time
            dialog.tv_name.text="工地地址："+temp.address
            if (temp.type=="1"){
                dialog.layout_time.visibility=View.GONE
                dialog.tv_type.text="吊篮维修"
                dialog.tv_type.setTextColor(resources.getColor(R.color.colorRed1))
            }else{
                dialog.layout_time.visibility=View.VISIBLE
                dialog.tv_time.text=temp.reserve_time
                dialog.tv_type.text="预约调试"
                dialog.tv_type.setTextColor(resources.getColor(R.color.colorBlue1))
            }
            dialog.tv_distance.text="距离："+distance
            dialog.tv_money.text="¥"+temp.order_money
            // Accepting dismisses the dialog first, then posts the accept request. A success
            // reloads the markers.
            dialog.setAccpteListener(View.OnClickListener {
                dialog.dismiss()
                //发送接单请求
                acceptOrder(temp.order_id)
            })
            dialog.setDetailListener(View.OnClickListener {
                startActivity(Intent(this@BossGetOrderActivity,OrderDetailActivity::class.java).putExtra("type",3).putExtra("order_id",temp.order_id))
                dialog.dismiss()
            })
            dialog.show()
            return false
        }
    }

    override fun onResume() {
        super.onResume()
        // The map view needs these lifecycle calls forwarded to keep its rendering in step with
        // the activity.
        mapView.onResume()

    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // 开启定位
        val generation = synchronized(locationLock) { ++locationGeneration }
        val thread = Thread {
            //这个线程中没有Looper，因此需要使用Looper.prepare（）语句来一个Looper
            Looper.prepare()
            // Start is delayed one second after each onStart, on a new thread. Looper.loop then
            // keeps that thread running to deliver the location client's messages.
            Thread.sleep(1000.toLong())
            synchronized(locationLock) {
                if (generation != locationGeneration) return@Thread
                locationLooper = Looper.myLooper()
                locationUtil.start()
            }
            Looper.loop()
        }
        thread.start()
    }

    override fun onStop() {
        // 停止定位
        synchronized(locationLock) {
            locationGeneration++
            locationUtil.stop()
            locationLooper?.quit()
            locationLooper = null
        }
        // Location stops before the activity stops. The next onStart starts it again on a fresh
        // thread.
        super.onStop()
    }
}
