/*
 * Shows the app's home screen: a banner carousel and a news ticker loaded from the server, plus
 * entry panels whose visibility depends on the stored user's type. Each network call runs through
 * HttpUtil with an OkHttp callback, parses the body with Gson on the worker thread, then switches
 * to the main thread with runOnUiThread before touching views. onStart re-reads the stored user
 * every time the screen becomes visible; for user type "2" it also starts GPSService and checks
 * assigned orders once per activity instance. The activity is registered with EventBus from
 * onCreate to onDestroy. While registered, a "publish" ShareBean triggers a server check before a
 * publish screen opens, and a getPushOrder event pops an order dialog.
 */
package com.pelnoro.home.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.BossRankingActivity
import com.pelnoro.common.activity.NewPartsListActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.activity.OtherMineActivity
import com.pelnoro.common.activity.OtherPublishActivity
import com.pelnoro.common.activity.PartsPublishActivity
import com.pelnoro.common.activity.PublishListActivity
import com.pelnoro.common.activity.WorkerRankingActivity
import com.pelnoro.common.bean.ShareBean
import com.pelnoro.common.bean.getPushOrder
import com.pelnoro.common.service.GPSService
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.NetLocalImageHolderView
import com.pelnoro.common.util.ServiceAliveUtil
import com.pelnoro.common.util.TextViewVerticalMore
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.common.wxshare.PublishMoreDialog
import com.pelnoro.home.bean.BannerInfo
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerMineActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import com.pelnoro.worker.bean.OrderNumInfo

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lifecycle callbacks, EventBus handlers and click listeners share the fields below, so their
 * values carry over between calls.
 */
class NewHomeActivity2 : BaseActivity() {

    /**
     * Stays true until the first onStart that sees user type "2". After that, getOrderNum is not
     * called again by this instance.
     */
    var isFirstTime = true
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press is always more than 2000 ms later, so it only shows the toast.
     */
    private var firstTime: Long = 0

    /**
     * One Intent with action "login_change" is kept for the activity's lifetime. Each
     * startGPSService call rewrites the same extras on it and sends it again.
     */
    private val login_change = Intent("login_change")

    /**
     * String form of the stored user_type. onStart sets it only when a user is logged in, and the
     * click handlers compare it against "1", "2" and "3".
     */
    var userType: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_home2)
        // Registering here, before any event can arrive, lets both @Subscribe methods run on the
        // main thread until onDestroy unregisters.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // The banner request is asynchronous, so the click listeners are wired right away without
        // waiting for it.
        getBanners()
        initClick()
    }

    /**
     * Posts an empty parameter map. Failures are ignored, so on a network error the banner simply
     * stays empty.
     */
    private fun getBanners() {
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/index/roll", HashMap(), object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call?, e: IOException?) {
            }

            // Runs on an OkHttp thread, so only parsing happens here; all view work is posted to
            // the main thread below.
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                // 通过Gson常见对象
                val bannerBean = GsonUtil.getInstance().fromJson<HttpResultList<BannerInfo>>(
                    response.body()?.string(),
                    object : TypeToken<HttpResultList<BannerInfo>>() {

                    }.type
                )

                runOnUiThread {
                    // Stops if the parse gave nothing or the result list is null. An empty list
                    // still continues and produces a banner with zero pages.
                    if (bannerBean?.result == null) return@runOnUiThread
                    // Collects each item's img_url in server order. The element type is nullable
                    // because img_url may be null.
                    val image_urls = ArrayList<String?>()
                    for (i in bannerBean.result!!.indices) {
                        image_urls.add(bannerBean.result!![i].img_url)
                    }
                    val convenientBanner = findViewById<ConvenientBanner<String?>>(R.id.convenientBanner)
                    // Every page is inflated from item_banner and bound by NetLocalImageHolderView
                    // to one URL from image_urls. The chain then sets the two indicator drawables,
                    // looping and auto-turning.
                    convenientBanner.setPages(object : CBViewHolderCreator {
                        override fun createHolder(itemView: View): Holder<*> {
                            return NetLocalImageHolderView(itemView, this@NewHomeActivity2)
                        }

                        override fun getLayoutId(): Int {
                            return R.layout.item_banner
                        }
                    }, image_urls)
                        .setPageIndicator(
                            intArrayOf(
                                R.drawable.ic_indicator_white,
                                R.drawable.ic_indicator_primary
                            )
                        )
                        .setPointViewVisible(true)
                        .setCanLoop(true)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .setPointViewVisible(true)
                        .setOnItemClickListener {

                        }
                        .startTurning()
                }
            }
        })
    }

    /**
     * Only the "publish" action is handled; a ShareBean with any other action is ignored.
     * ThreadMode.MAIN lets setPublishState show its progress dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShareBean) {
        when (event.action) {
            "publish" -> setPublishState(event.type)

        }
    }

    /**
     * Receives a pushed order and shows it in the accept dialog on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: getPushOrder) {
        val order_info = event.info
        showOrderDialog(order_info)

    }

    /**
     * Created lazily on the first push and reused afterwards. Each push inflates a new layout and
     * replaces the dialog's content, so a second push replaces the order shown instead of stacking
     * a second dialog.
     */
    lateinit var accept_dialog: Dialog
    private fun showOrderDialog(info: OrderDetailInfo) {
        // isInitialized is the only way to test a lateinit property without it throwing.
        if (!this::accept_dialog.isInitialized) {
            accept_dialog = Dialog(this, R.style.circular_dialog)
        }

        val view = LayoutInflater.from(applicationContext)
            .inflate(R.layout.dialog_accept_order, null)

        // extra_money is parsed as a number to decide whether the extra-money row appears. For
        // example, "5" shows "¥5", while "0" hides the row.
        if (info.extra_money!!.toDouble() > 0) {
            val layout_add_money = view.findViewById<LinearLayout>(R.id.layout_add_money)
            layout_add_money.visibility = View.VISIBLE
            val tv_add_money = view.findViewById<TextView>(R.id.tv_add_money)
            tv_add_money.text = "¥" + info.extra_money

        } else {
            val layout_add_money = view.findViewById<LinearLayout>(R.id.layout_add_money)
            layout_add_money.visibility = View.GONE
        }
        val tv_publish_time = view.findViewById<TextView>(R.id.tv_publish_time)
        tv_publish_time.text = info.add_time
        val tv_address_name = view.findViewById<TextView>(R.id.tv_name)
        tv_address_name.text = "工地地址：" + info.address
        // Type "1" hides the time row and draws the type label in red. Every other type shows the
        // time row, filled from add_time, with a blue label.
        if (info.type == "1") {
            val layout_time = view.findViewById<LinearLayout>(R.id.layout_time)
            layout_time.visibility = View.GONE
            val tv_type = view.findViewById<TextView>(R.id.tv_type)
            tv_type.text = "吊篮维修"
            view.findViewById<TextView>(R.id.tv_type)
                .setTextColor(resources.getColor(R.color.colorRed1))
        } else {
            val layout_time = view.findViewById<LinearLayout>(R.id.layout_time)
            layout_time.visibility = View.VISIBLE
            val tv_time = view.findViewById<TextView>(R.id.tv_time)
            tv_time.text = info.add_time
            val tv_type = view.findViewById<TextView>(R.id.tv_type)
            tv_type.text = "预约调试"
            view.findViewById<TextView>(R.id.tv_type)
                .setTextColor(resources.getColor(R.color.colorBlue1))
        }
        // The distance and get-order controls are hidden, so the only action the dialog offers is
        // opening the details.
        val tv_distance = view.findViewById<TextView>(R.id.tv_distance)
        tv_distance.visibility = View.GONE

        val tv_money = view.findViewById<TextView>(R.id.tv_money)
        tv_money.text = "¥" + info.worker_money
        val btn_get_order = view.findViewById<Button>(R.id.btn_get_order)
        btn_get_order.visibility = View.GONE
        // Opens OrderDetailActivity with extra type 3 and the order id, then cancels the dialog so
        // it does not stay behind the new screen.
        view.findViewById<Button>(R.id.btn_detail).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    OrderDetailActivity::class.java
                ).putExtra("type", 3).putExtra("order_id", info.order_id)
            )
            accept_dialog.cancel()
        }

        // The content must be set before show so the freshly built view is what appears.
        accept_dialog.setContentView(view)
        accept_dialog.show()
    }

    /**
     * Asks the server (empty parameters) before opening a publish screen. The progress dialog
     * shown here is dismissed on both the failure and response paths.
     */
    private fun setPublishState(type: Int) {
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/sdorder/update_num", HashMap(),
            object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call?, e: IOException?) {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                    // 通过Gson常见对象
                    val orderBean = GsonUtil.getInstance().fromJson<HttpNotResult>(
                        response.body()?.string(),
                        object : TypeToken<HttpNotResult>() {
                        }.type
                    )
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        // When status is false, state 0 first sends the user to login. The server
                        // message is then toasted and no publish screen opens.
                        if (!orderBean.isStatus) {
                            if (orderBean.state == 0) MainApp.toLogin(this@NewHomeActivity2)
                            ToastUtil.showLong(this@NewHomeActivity2, orderBean.message)
                            return@runOnUiThread
                        }
                        var intent =
                            Intent(this@NewHomeActivity2, OtherPublishActivity::class.java)
                        // Type 4 opens PartsPublishActivity without extras. Any other type opens
                        // OtherPublishActivity carrying it. For example, type 2 gives
                        // OtherPublishActivity with "type"=2.
                        if (type != 4) {
                            intent.putExtra("type", type)
                        } else {
                            intent = Intent(this@NewHomeActivity2, PartsPublishActivity::class.java)
                        }
                        startActivity(intent)
                    }
                }
            })
    }

    /**
     * Wires the home screen's taps. Panels that act on behalf of a user check login first, while
     * the list screens open for anyone.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_fd_rank).setOnClickListener {
            startActivity(Intent(this, BossRankingActivity::class.java))
        }

        findViewById<TextView>(R.id.tv_jd_rank).setOnClickListener {
            startActivity(Intent(this, WorkerRankingActivity::class.java))
        }
        // user_id 0 is treated as logged out and goes to LoginActivity. A logged-in user opens
        // BossHomeActivity only when userType is "1"; anyone else gets a toast.
        findViewById<LinearLayout>(R.id.layout_boss).setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            val user = preferencesUtil!!.user
            if (user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                if (userType == "1") {
                    startActivity(Intent(this, BossHomeActivity::class.java))
                } else {
                    ToastUtil.showLong(this, "您不是吊篮公司，无法发布吊篮维修订单。")
                }
            }

        }
        // Same login check as the boss panel, but NewWorkerHomeActivity opens only for userType
        // "2".
        findViewById<LinearLayout>(R.id.layout_worker).setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            val user = preferencesUtil!!.user
            if (user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                if (userType == "2") {
                    startActivity(Intent(this, NewWorkerHomeActivity::class.java))
                } else {
                    ToastUtil.showLong(this, "您不是维修技师，无法接单。")
                }
            }
        }
        // Opens without any login check.
        findViewById<LinearLayout>(R.id.layout_message).setOnClickListener {
            startActivity(Intent(this, PublishListActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.layout_parts).setOnClickListener {
            startActivity(Intent(this, NewPartsListActivity::class.java))
        }
        // Logged-out users go to login; logged-in users of any type get the publish choice dialog.
        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            val user = preferencesUtil!!.user
            if (user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                showPublishDialog()
            }
        }
        // Picks the profile screen by userType. A logged-in user whose type is not "1", "2" or "3"
        // gets no response to the tap.
        findViewById<TextView>(R.id.tv_mine).setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            val user = preferencesUtil!!.user
            if (user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                when (userType) {
                    "1" -> startActivity(Intent(this, BossMineActivity::class.java))
                    "2" -> startActivity(Intent(this, WorkerMineActivity::class.java))
                    "3" -> startActivity(Intent(this, OtherMineActivity::class.java))
                }
            }
        }
    }

    /**
     * Called from every onStart, so the ticker is refreshed each time the screen becomes visible.
     */
    private fun getNews() {
        HttpUtil.sendGetRequest("https://server.example/website/mobile/index.php/index/dynamic", HashMap(),
            object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    runOnUiThread {
                        ToastUtil.showLong(this@NewHomeActivity2, "网络错误")
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                    val news =
                        GsonUtil.getInstance().fromJson<HttpResultList<String>>(
                            response.body()?.string(),
                            object : TypeToken<HttpResultList<String>>() {
                            }.type
                        )
                    runOnUiThread {
                        // If status is false, nothing changes and the previous ticker items stay.
                        // Otherwise each string becomes a one-line TextView cut with an ellipsis
                        // at the end, and the whole list is handed to tv_news.
                        if (news.isStatus) {
                            // views is a field reused across onStart calls. Without clearing it,
                            // every refresh would append another copy of the news items.
                            views.clear()
                            for (i in 0 until news.result!!.size) {
                                val view = TextView(this@NewHomeActivity2)
                                view.text = news.result!![i]
                                view.setLines(1)
                                view.ellipsize = TextUtils.TruncateAt.END
                                views.add(view)
                            }
                            findViewById<TextViewVerticalMore>(R.id.tv_news).setViews(views)

                        }
                    }
                }
            })
    }

    /**
     * Runs each time the activity becomes visible, so the panels follow the user currently stored
     * in preferences, including after a login elsewhere.
     */
    override fun onStart() {
        super.onStart()
        Log.d("onStart", "devuser")
        getNews()
        val preferencesUtil = MainApp.getPreferencesUtil()
        val user = preferencesUtil!!.user
        if (user.user_id != 0) {
            // user_type is turned into a string so it can be compared with the "1"/"2"/"3"
            // literals used throughout this class.
            userType = user.user_type.toString()

            findViewById<LinearLayout>(R.id.layout_boss).visibility =
                if (userType == "1") View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.layout_worker).visibility =
                if (userType == "2") View.VISIBLE else View.GONE
            // layout_zp_qz is shown for types "1" and "2", and layout_no_login only for type "3".
            // For example, type "2" shows the worker panel and layout_zp_qz, and hides the boss
            // and no_login panels.
            findViewById<LinearLayout>(R.id.layout_zp_qz).visibility =
                if (userType == "1" || userType == "2") View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.layout_no_login).visibility =
                if (userType == "3") View.VISIBLE else View.GONE
            // Only type "2" starts location tracking and checks assigned orders. The other types
            // just get their panel layout.
            when (userType) {
                "2" -> {
                    startGPSService();
                    if (isFirstTime) {
                        isFirstTime = false
                        getOrderNum()
                    }
                }

            }
        } else {
            // Logged out: every user-specific panel is hidden and only layout_no_login is visible.
            findViewById<LinearLayout>(R.id.layout_boss).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_worker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_zp_qz).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_no_login).visibility = View.VISIBLE
        }


    }

    /**
     * Posts type=2 and reads a list of per-status order counts.
     */
    private fun getOrderNum() {
        val map = HashMap<String, Any>()
        map["type"] = 2
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/order/ordernum", map,
            object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    runOnUiThread {
                        ToastUtil.showLong(this@NewHomeActivity2, "网络错误")
                    }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

                    val orderBean =
                        GsonUtil.getInstance().fromJson<HttpResultList<OrderNumInfo>>(
                            response.body()?.string(),
                            object : TypeToken<HttpResultList<OrderNumInfo>>() {
                            }.type
                        )
                    runOnUiThread {
                        if (orderBean.isStatus) {
                            // Each entry with order_status 7 and a count above 0 opens its own
                            // AlertDialog. "查看" opens WorkerOrderActivity and "取消" just closes it.
                            // For example, an entry {order_status 7, count "3"} produces one
                            // dialog mentioning 3 orders.
                            for (i in orderBean.result!!.indices) {
                                if (orderBean.result!![i].order_status == 7) {
                                    if (orderBean.result!![i].count!!.toDouble() > 0) {
                                        AlertDialog.Builder(this@NewHomeActivity2)
                                            .setTitle("提示")
                                            .setMessage("您有" + orderBean.result!![i].count + "条被指派的订单，请及时处理！")
                                            .setPositiveButton("查看") { _, _ ->
                                                startActivity(
                                                    Intent(
                                                        this@NewHomeActivity2,
                                                        WorkerOrderActivity::class.java
                                                    )
                                                )
                                            }
                                            .setNegativeButton("取消", null).create().show()
                                    }
                                }

                            }

                        }
                    }
                }
            })
    }

    /**
     * Starts GPSService only when ServiceAliveUtil reports it is not running, using
     * startForegroundService from Android O upward. The login broadcast below is sent whether or
     * not the service was already running.
     */
    private fun startGPSService() {
        if (!ServiceAliveUtil.isGPSServiceRunning(this)) {
            val intentGPS = Intent(this, GPSService::class.java)
            intentGPS.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intentGPS);
            } else {
                startService(intentGPS);
            }
        }

        val user = MainApp.getPreferencesUtil().user
        // The user and area ids are encrypted with AESCryptUtil before being added, while the
        // login token is added unchanged.
        login_change.putExtra("userId", AESCryptUtil.encrypt(user.user_id.toString()))
        login_change.putExtra("areaId", AESCryptUtil.encrypt(user.area_id.toString()))
        login_change.putExtra("token", user.login_token)
        // Restricting the broadcast to this package means only receivers inside this app get the
        // login data.
        login_change.setPackage(packageName)
        sendBroadcast(login_change)
    }

    /**
     * Holds the ticker's TextViews between refreshes; getNews clears and refills it.
     */
    var views = ArrayList<View>()

    /**
     * Type 0 gives the boss panel the normal icon and white card background, and 1 gives the gray
     * versions. Any other value changes nothing.
     */
    fun setBossBackground(type: Int) {
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_boss)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_wx,
                        0,
                        0,
                        0
                    )
                findViewById<LinearLayout>(R.id.layout_boss)
                    .setBackgroundResource(R.drawable.bg_rect_white_carview)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_boss)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_wx_gray,
                        0,
                        0,
                        0
                    )
                findViewById<LinearLayout>(R.id.layout_boss)
                    .setBackgroundResource(R.drawable.bg_rect_gray_carview)

            }
        }
    }

    /**
     * Same switch as setBossBackground, applied to the worker panel and its icons.
     */
    fun setWorkerBackground(type: Int) {
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_worker)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_jd,
                        0,
                        0,
                        0
                    )
                findViewById<LinearLayout>(R.id.layout_worker)
                    .setBackgroundResource(R.drawable.bg_rect_white_carview)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_worker)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_jd_gray,
                        0,
                        0,
                        0
                    )
                findViewById<LinearLayout>(R.id.layout_worker)
                    .setBackgroundResource(R.drawable.bg_rect_gray_carview)
            }
        }
    }

    /**
     * The dialog is created anew on every tap rather than kept in a field.
     */
    private fun showPublishDialog() {
        PublishMoreDialog(this).show()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to the activity
        // while it is being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Exits on a second back press within 2000 ms. For example, a press at 10000 ms (firstTime 0)
     * toasts and stores 10000. A press at 11500 gives a gap of 1500, which finishes the activity.
     * A press at 13000 instead gives 3000, which toasts again and stores 13000.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // 判断用户是否点了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - firstTime > 2000) {
                ToastUtil.showShort(this, "再按一次退出程序")
                firstTime = secondTime
                return true
            }
            // After finish, control falls through to super.onKeyUp rather than returning true.
            finish()

        }
        return super.onKeyUp(keyCode, event)
    }


}
