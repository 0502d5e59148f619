/*
 * Shows one service order with a map and submits or accepts it, picking its mode from the integer
 * "type" extra. Types 1 and 2 take every field from intent extras, post them as a new order (the
 * reservation endpoint for type 2 also sends "reserve"), then call getData with the returned id to
 * open payment or the order list. Type 3 fills the screen from the order-detail response and, on
 * submit, checks the user's verification status before the accept request. Network callbacks run
 * off the main thread and switch back with runOnUiThread before touching views. The fields type,
 * pay_type, orderType and mBaiduMap are shared by all these paths.
 */
package com.pelnoro.common.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.AssignListActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.boss.activity.BossPublishPayActivity
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.worker.activity.WorkerInfoActivity
import com.pelnoro.worker.activity.WorkerOrderActivity

import java.io.IOException
import java.text.DecimalFormat
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_order_detail.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OrderDetailActivity : BaseActivity() {

    //1：维修，2：调试，3：抢单
    var type = 1
    /**
     * "1" means pay first and any other value pay after. It is set in initView for types 1 and 2
     * and only in getData for type 3, so the submit listener tests isInitialized to turn an early
     * click into a wait toast instead of an exception.
     */
    lateinit var pay_type: String
    /**
     * Assigned from mapView.map in initView (types 1 and 2) or getData (type 3); moveToMyLocaltion
     * and showMyPositionMarker both read it, so they only work after one of those assignments.
     */
    private lateinit var mBaiduMap: BaiduMap
    /**
     * Set only in getData's type 3 branch, just before pay_type, so whenever the type 3 pay-after
     * dialog can run this is already set.
     */
    lateinit var orderType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "订单详情"
        iv_back.setImageResource(R.drawable.ic_back_white)
        map_layout.setScrollView(scrollView)
        // A missing extra gives 0, which hides the submit button and matches neither branch below,
        // so the screen stays unfilled.
        type = intent.getIntExtra("type", 0)
        // For types 1 and 2 this label is overwritten below from pay_type; only type 3 keeps it.
        when (type) {
            1 -> btn_submit.text = "提交订单"
            2 -> btn_submit.text = "提交订单"
            3 -> btn_submit.text = "抢单"
            else -> btn_submit.visibility = View.GONE
        }
        initClick()
        if (type == 1 || type == 2) {
            if (type == 1) {
                tv_type.text = "吊篮维修"
                tv_type.setTextColor(resources.getColor(R.color.colorRed1))
            } else {
                tv_type.text = "预约调试"
                tv_type.setTextColor(resources.getColor(R.color.colorBlue1))
                layout_time.visibility = View.VISIBLE
                tv_time.text = intent.getStringExtra("reserve")
            }

            pay_type = intent.getStringExtra("pay_before_after")
            // Example: pay_before_after "1" gives the pay-first label and the confirm-order button
            // text; "2" or any other value gives the pay-after label and the publish-now text.
            tv_pay_type.text = if (pay_type == "1") "先付款" else "后付款"
            btn_submit.text = if (pay_type == "1") "确认订单" else "立即发单"
            tv_equipment_num.text = intent.getStringExtra("equipment")
            tv_money.text = intent.getStringExtra("money") + "元"
            tv_name.text = intent.getStringExtra("contacts") + "    " + intent.getStringExtra("c_phone")
            tv_boss_phone.text = intent.getStringExtra("a_phone")
            tv_call.visibility = View.GONE
            tv_call_boss.visibility = View.GONE
            tv_address.text = intent.getStringExtra("address")
            tv_info.text = intent.getStringExtra("info")

            // The map is first set at once to the order point at zoom 16; showMyPositionMarker
            // then animates to the same point and draws the single marker, with the icon chosen by
            // the type string.
            mBaiduMap = mapView.map
            val latitude = intent.getStringExtra("latitude").toDouble()
            val longitude = intent.getStringExtra("longitude").toDouble()
            val main = LatLng(latitude, longitude)
            val builder = MapStatus.Builder().target(main).zoom(16f)
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            showMyPositionMarker(intent.getStringExtra("latitude").toDouble(), intent.getStringExtra("longitude").toDouble(), type.toString())
            // The re-center button parses the extras again on each click instead of reusing the
            // values above.
            btn_move.setOnClickListener {
                val latitude = intent.getStringExtra("latitude").toDouble()
                val longitude = intent.getStringExtra("longitude").toDouble()
                moveToMyLocaltion(latitude, longitude)
            }
        } else if (type == 3) {
            // For type 3 everything, including pay_type, arrives later in the getData response.
            getData(intent.getStringExtra("order_id"))
        }
    }

    /**
     * Animates instead of jumping and always resets the zoom to 16, whatever zoom the user had
     * chosen.
     */
    fun moveToMyLocaltion(myLatitude: Double, myLongitude: Double) {
        val main = LatLng(myLatitude, myLongitude)
        val builder = MapStatus.Builder().target(main).zoom(16f)
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    /**
     * Posts with no parameters and reads is_check from the response. The progress dialog opened
     * here stays up through acceptOrder on success; isCheck, the error branch or acceptOrder's
     * callbacks close it.
     */
    private fun getReceiveState() {
        ProgressDialogUtil.showProgressDialog(this@OrderDetailActivity, "提交中")
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/user/userinfo", HashMap<String, String>(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    Toast.makeText(this@OrderDetailActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resultData = response.body()?.string()
                val httpResult = GsonUtil.getInstance().fromJson<HttpResult<UserInfoBean>>(resultData, object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    // A failed status with state 0 sends the user to login first; the server
                    // message is toasted in every failure case.
                    if (httpResult.isStatus) {
                        is_check = httpResult.result.is_check
                        if (isCheck()) {
                            acceptOrder()
                        }
                    } else {
                        ProgressDialogUtil.dismiss()
                        if (httpResult.state == 0) {
                            MainApp.toLogin(this@OrderDetailActivity)
                        }
                        ToastUtil.showLong(this@OrderDetailActivity, httpResult.message)
                    }
                }
            }
        })
    }

    private fun initClick() {
        iv_back.setOnClickListener { finish() }
        // Creates the order with flag 1, so uploadData opens the assign list with the new id.
        btn_assign.setOnClickListener {
            uploadData(1)
        }
        btn_submit.setOnClickListener {
            // pay_type is only initialized once its data exists, immediately for types 1 and 2 and
            // after getData for type 3.
            if (::pay_type.isInitialized) {
                if (pay_type == "1") {
                    val builder = AlertDialog.Builder(this@OrderDetailActivity)
                    builder.setTitle("提示")
                    // For a pay-first order of type 3 no dialog is shown and the accept flow
                    // starts at once.
                    when (type) {
                        1 -> {
                            builder.setMessage("您选择的是先付款订单，请提交订单后及时支付。订单支付成功后，平台将第一时间安排维修技师进行维修，100%接单率。")
                        }
                        2 -> {
                            builder.setMessage("您选择的是先付款订单，请提交订单后及时支付。订单支付成功后，平台将第一时间安排维修技师进行调试，100%接单率。")
                        }
                        3 -> {
                            sendUpload()
                            return@setOnClickListener
                        }
                    }
                    // The negative button carries the acknowledgement and is the one that submits;
                    // the positive "cancel" button has a null listener and only closes the dialog.
                    builder.setNegativeButton("好的，我知道了") { dialog, which ->
                        sendUpload()
                    }
                    builder.setPositiveButton("取消", null)
                    builder.create().show()
                } else {
                    val builder = AlertDialog.Builder(this@OrderDetailActivity)
                    builder.setTitle("提示")
                    when (type) {
                        1 -> {
                            builder.setMessage("先发布维修订单，技师接单后付款。")
                        }
                        2 -> {
                            builder.setMessage("先发布调试订单，技师接单后付款。")
                        }
                        3 -> {
                            // orderType "1" selects the repair wording; any other value selects
                            // the reservation wording.
                            builder.setMessage("此订单尚未支付，抢单成功后请及时联系发单方进行支付。请在发单方支付成功后，提供${if (orderType == "1") "维修" else "预约调试"}服务")
                        }
                    }
                    builder.setNegativeButton("好的，我知道了") { dialog, which ->
                        sendUpload()
                    }
                    builder.setPositiveButton("取消", null)
                    builder.create().show()
                }
            } else {
                ToastUtil.showLong(this@OrderDetailActivity, "正在获取数据，请稍候再试...")
            }
        }
    }

    /**
     * Routes by the activity's type: 1 creates an order, 2 creates a reservation, 3 checks
     * verification then accepts. Any other value does nothing.
     */
    fun sendUpload() {
        when (type) {
            1 -> {
                uploadData(0)
            }
            2 -> {
                uploadDataReserve()
            }
            3 -> {
                getReceiveState()
            }
        }
    }


    /**
     * "1" means verified. The default "0" makes isCheck fail until getReceiveState stores the
     * server value.
     */
    var is_check = "0"
    /**
     * On failure it also closes the progress dialog, toasts a prompt and opens WorkerInfoActivity,
     * so callers only need to act on true.
     */
    fun isCheck(): Boolean {
        return if (is_check == "1") {
            true
        } else {
            ProgressDialogUtil.dismiss()
            ToastUtil.showLong(this@OrderDetailActivity, "请实名认证后，再接单")
            startActivity(Intent(this@OrderDetailActivity, WorkerInfoActivity::class.java))
            false
        }
    }

    /**
     * The order id comes from the intent extra used to open type 3. On success the worker's order
     * list opens and this screen finishes.
     */
    fun acceptOrder() {
        val params = HashMap<String, String>()
        params["order_id"] = intent.getStringExtra("order_id")
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/worker/accept", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OrderDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resultData = response.body()?.string()
                val httpResult = GsonUtil.getInstance().fromJson<HttpNotResult>(resultData, object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (httpResult.isStatus) {
                        ToastUtil.showLong(this@OrderDetailActivity, "接单成功")
                        startActivity(Intent(this@OrderDetailActivity, WorkerOrderActivity::class.java))
                        finish()
                    } else {
                        if (httpResult.state == 0) {
                            MainApp.toLogin(this@OrderDetailActivity)
                        }
                        ToastUtil.showLong(this@OrderDetailActivity, httpResult.message)
                    }
                }
            }
        })
    }


    /**
     * The parameter type shadows the activity's type field, so inside the callback it is this
     * flag: 1 opens the assign list for result, 0 goes on to getData.
     */
    private fun uploadData(type: Int) {
        ProgressDialogUtil.showProgressDialog(this@OrderDetailActivity, "提交中")
        val params = HashMap<String, String>()
        params["equipment"] = intent.getStringExtra("equipment")
        params["money"] = intent.getStringExtra("money")
        params["contacts"] = intent.getStringExtra("contacts")
        params["c_phone"] = intent.getStringExtra("c_phone")
        params["pay_before_after"] = pay_type
        params["a_phone"] = intent.getStringExtra("a_phone")
        params["detail"] = intent.getStringExtra("info")
        params["address"] = intent.getStringExtra("address")
        params["longitude"] = intent.getStringExtra("longitude")
        params["latitude"] = intent.getStringExtra("latitude")
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/order/add", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OrderDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                val resultData = response.body()?.string()
                // The result is the new order's id as an Int, converted to a string for the next
                // screen or request.
                val httpResult = GsonUtil.getInstance().fromJson<HttpResult<Int>>(resultData, object : TypeToken<HttpResult<Int>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (httpResult.isStatus) {
                        if (type == 1) {
                            // Request code 1 is matched in onActivityResult, which closes this
                            // screen when the assign list returns RESULT_OK.
                            startActivityForResult(Intent(this@OrderDetailActivity, AssignListActivity::class.java)
                                    .putExtra("order_id", httpResult.result.toString())
                                    .putExtra("order_money", intent.getStringExtra("money")), 1)
                        } else {
                            getData(httpResult.result.toString())
                        }
                    } else {
                        if (httpResult.state == 0) {
                            MainApp.toLogin(this@OrderDetailActivity)
                        }
                        ToastUtil.showLong(this@OrderDetailActivity, httpResult.message)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the assign-list launch uses request code 1; other results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Sends the same fields as uploadData plus "reserve" to the reservation endpoint, and on
     * success always continues to getData with the new id.
     */
    private fun uploadDataReserve() {
        ProgressDialogUtil.showProgressDialog(this@OrderDetailActivity, "提交中")
        val params = HashMap<String, String>()
        params["equipment"] = intent.getStringExtra("equipment")
        params["money"] = intent.getStringExtra("money")
        params["contacts"] = intent.getStringExtra("contacts")
        params["c_phone"] = intent.getStringExtra("c_phone")
        params["pay_before_after"] = pay_type
        params["a_phone"] = intent.getStringExtra("a_phone")
        params["detail"] = intent.getStringExtra("info")
        params["address"] = intent.getStringExtra("address")
        params["longitude"] = intent.getStringExtra("longitude")
        params["latitude"] = intent.getStringExtra("latitude")
        params["reserve"] = intent.getStringExtra("reserve")
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/order/appoint", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OrderDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                val resultData = response.body()?.string()
                val httpResult = GsonUtil.getInstance().fromJson<HttpResult<Int>>(resultData, object : TypeToken<HttpResult<Int>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (httpResult.isStatus) {
                        getData(httpResult.result.toString())
                    } else {
                        if (httpResult.state == 0) {
                            MainApp.toLogin(this@OrderDetailActivity)
                        }
                        ToastUtil.showLong(this@OrderDetailActivity, httpResult.message)
                    }
                }
            }
        })
    }

    /**
     * Serves two roles by the activity's type: for 3 it fills the screen and enables the accept
     * flow; for 1 and 2 it runs after creation and only navigates away.
     */
    fun getData(order_id: String) {
        val params = HashMap<String, String>()
        params["order_id"] = order_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/order/detail", params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@OrderDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resultData = response.body()?.string()
                val httpResult = GsonUtil.getInstance().fromJson<HttpResult<OrderDetailInfo>>(resultData, object : TypeToken<HttpResult<OrderDetailInfo>>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (httpResult.isStatus) {
                        if (type == 3) {
                            val result = httpResult.result
                            // result is force-unwrapped, so a successful status with no result
                            // throws here.
                            tv_order_id.text = result!!.order_id.toString()
                            orderType = result.type
                            // Type "1" is red and "2" blue; any other value keeps the layout's
                            // color.
                            when (result.type) {
                                "1" -> tv_type.setTextColor(resources.getColor(R.color.colorRed1))
                                "2" -> tv_type.setTextColor(resources.getColor(R.color.colorBlue1))
                            }
                            pay_type = result.pay_before_after
                            tv_pay_type.text = if (pay_type == "1") "先付款" else "后付款"
                            tv_type.text = result.type_desc
                            tv_company.text = result.boss_name
                            tv_time.text = result.add_time
                            tv_equipment_num.text = result.equipment
                            // The amount shown is worker_money plus add_money parsed as doubles,
                            // so "100" and "20" give 120.0 and the label reads "120.0元".
                            tv_money.text = (result.worker_money.toDouble() + result.add_money.toDouble()).toString() + "元"
                            tv_name.text = result.contacts
                            tv_info.text = result.detail
                            // ACTION_DIAL only opens the dialer with the number filled in; no call
                            // is placed.
                            tv_call.setOnClickListener {
                                var intent = Intent(Intent.ACTION_DIAL)
                                val url = "tel:" + result.c_phone
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                            }
                            tv_call_boss.setOnClickListener {
                                var intent = Intent(Intent.ACTION_DIAL)
                                val url = "tel:" + result.a_phone
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                            }
                            tv_info.text = result.detail
                            tv_address.text = result.address
                            // The countdown runs only when remain_time is below down, and the
                            // difference is passed as seconds; for example down 300 and
                            // remain_time 180 start a 120-second timer showing 02:00.
                            if (result.remain_time < result.down) {
                                startTime(result.down - result.remain_time)
                            }

                            mBaiduMap = mapView.map
                            val main = LatLng(result.latitude!!.toDouble(), result.longitude!!.toDouble())
                            val builder = MapStatus.Builder().target(main).zoom(16f)
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                            // The activity's type is 3 here, so the string "3" always selects the
                            // appointment icon, whatever orderType says.
                            showMyPositionMarker(result.latitude!!.toDouble(), result.longitude!!.toDouble(), type.toString())

                            btn_move.setOnClickListener {
                                val latitude = result.latitude!!.toDouble()
                                val longitude = result.longitude!!.toDouble()
                                moveToMyLocaltion(latitude, longitude)
                            }
                        } else {
                            //先付款
                            if (pay_type == "1") {
                                // The pay type is saved as 0 before the payment screen opens; the
                                // order id is sent as an Int and the amount as a Double.
                                MainApp.getPreferencesUtil().savePayType(0)
                                startActivity(Intent(this@OrderDetailActivity, BossPublishPayActivity::class.java)
                                        .putExtra("order_id", order_id.toInt())
                                        .putExtra("order_money", httpResult.result!!.order_money.toDouble()))
                            } else {
                                startActivity(Intent(this@OrderDetailActivity, BossOrderActivity::class.java).putExtra("state", 1))
                            }
                            // Reports RESULT_OK, with this activity's own intent as data, to
                            // whichever screen started it for result, then closes.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        if (httpResult.state == 0) {
                            MainApp.toLogin(this@OrderDetailActivity)
                        }
                        ToastUtil.showLong(this@OrderDetailActivity, httpResult.message)
                    }
                }
            }
        })
    }

    /**
     * Created only by startTime, which only the type 3 path calls; onDestroy checks isInitialized
     * before cancelling.
     */
    private lateinit var timer: CountDownTimer
    fun startTime(time: Long) {
        // The timer lasts time seconds and ticks every second, rewriting the submit button label.
        timer = object : CountDownTimer(time * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // The "#00" pattern pads to at least two digits, so 5 prints as "05" and larger
                // values are not cut.
                val df = DecimalFormat("#00")
                // Above one minute it shows minutes and seconds, with minutes uncapped: 3,725,000
                // ms prints 62:05. Otherwise it shows 00 plus the seconds, so 45,000 ms prints
                // 00:45.
                if (millisUntilFinished > 60 * 1000) {
                    val minute = df.format(millisUntilFinished / (60 * 1000))
                    val second = df.format(millisUntilFinished % (60 * 1000) / 1000)
                    btn_submit.text = "抢单($minute:$second)"
                } else {
                    val second = df.format(millisUntilFinished % (60 * 1000) / 1000)
                    btn_submit.text = "抢单(00:$second)"
                }
            }

            override fun onFinish() {
                // Restores the plain grab label once the countdown ends; the button stays
                // clickable throughout.
                btn_submit.text = "抢单"
            }
        }
        timer.start()
    }

    override fun onDestroy() {
        // Cancelling stops ticks that would otherwise keep writing to the destroyed activity's
        // button.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

    /**
     * Turns off the my-location layer, moves the center to the point over 500 ms at the current
     * zoom, then clears every overlay before adding one marker, so repeat calls leave a single
     * marker. The type string "1" picks the repair icon and any other value the appointment icon.
     */
    fun showMyPositionMarker(myLatitude: Double, myLongitude: Double, type: String) {
        mBaiduMap.isMyLocationEnabled = false
        val latLng = LatLng(myLatitude, myLongitude)
        val u = MapStatusUpdateFactory.newLatLng(latLng)
        mBaiduMap.animateMapStatus(u, 500)
        val descriptor: BitmapDescriptor
        if (type == "1") {
            descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_repair)
        } else {
            descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_appointment)
        }
        val option = MarkerOptions().position(latLng).icon(descriptor).zIndex(9).draggable(true)
        mBaiduMap.clear()
        val marker = mBaiduMap.addOverlay(option) as Marker
        // An anchor of 0.5, 0.5 centers the icon on the coordinate instead of placing its bottom
        // edge there.
        marker.setAnchor(0.5f, 0.5f)
    }
}
