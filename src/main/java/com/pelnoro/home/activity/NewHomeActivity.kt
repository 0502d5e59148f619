/*
 * Runs the app's home screen. On creation it registers with EventBus, shows the agreement dialog
 * if it has not been accepted, requests the home picture and wires every click listener. Each
 * onStart reloads case visibility, news and the message count, and reads the stored user to set
 * userType. userType then decides which entry cards are visible and where the order, mine and
 * publish clicks lead. Each network request passes this activity to its own callback object.
 * Events posted to EventBus are delivered on the main thread and open the order dialog, start the
 * publish-state request or refresh the message count.
 */
package com.pelnoro.home.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.BossRankingActivity
import com.pelnoro.common.activity.MessageRecordActivity
import com.pelnoro.common.activity.NewDownLoadActivity
import com.pelnoro.common.activity.NewPartsListActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.activity.OtherMineActivity
import com.pelnoro.common.activity.PublishListActivity
import com.pelnoro.common.activity.WorkerRankingActivity
import com.pelnoro.common.bean.ChatEventBean
import com.pelnoro.common.bean.ShareBean
import com.pelnoro.common.bean.getPushOrder
import com.pelnoro.common.service.GPSService
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.PreferencesUtil
import com.pelnoro.common.util.ServiceAliveUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.common.wxshare.PublishMoreDialog
import com.pelnoro.recruitment.activity.RecruitmentHomeActivity
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerMineActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import com.pelnoro.worker.widget.UserAgreementDialog

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_new_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewHomeActivity : BaseActivity() {
    /**
     * A single Intent reused by every startGPSService call; each call writes the same three extra
     * keys again before broadcasting it.
     */
    private val login_change = Intent("login_change")
    /**
     * Created on the first pushed order and then reused; only its content view is replaced for
     * later orders.
     */
    lateinit var accept_dialog: Dialog
    internal var views = ArrayList<View>()
    /**
     * Stays empty until onStart finds a logged-in user, then holds "1", "2" or "3". While it is
     * empty, the order and mine clicks match no branch and do nothing.
     */
    var userType = ""
    /**
     * Makes getOrderNum run only on the first onStart with userType "2" for the life of this
     * activity instance, even though onStart runs again each time the screen returns.
     */
    var isFirstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_home)
        // Paired with the unregister in onDestroy, so events arrive for the whole lifetime of the
        // activity, including while it is stopped.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // 首次打开时弹出用户协议
        if (!PreferencesUtil(this,"firstOpen").getOpenType()) {
            // Only the ok button calls saveOpenType. Cancelling leaves the flag unset, so the
            // dialog shows again on the next launch.
            var userAgreementDialog: UserAgreementDialog = UserAgreementDialog(this)
            userAgreementDialog.tv_cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    userAgreementDialog.cancel()
                    // Declining the agreement closes the home screen.
                    finish()
                }
            })
            userAgreementDialog.tv_ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    PreferencesUtil(this@NewHomeActivity,"firstOpen").saveOpenType()
                    userAgreementDialog.cancel()
                }
            })
            userAgreementDialog.show()
        }

        // Runs whether or not the agreement dialog is showing, because show() does not block.
        getHomePic()
        initClick()
    }

    internal fun getBanners(turningTime: Long) {
        // Sends an empty parameter map; the turningTime value goes to the callback only.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/roll", HashMap<String, Any>(), BannersCallback(this, turningTime))
    }


    private fun getHomePic() {
        val map = HashMap<String, Any>()
        // Sending type 3 is the only difference from getBanners, which posts to the same endpoint
        // with an empty map.
        map["type"] = 3
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/roll", map, HomePicCallback(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShareBean) {
        // Any ShareBean action other than "publish" is ignored.
        if (event.action == "publish") {
            setPublishState(event.type)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: getPushOrder) {
        showOrderDialog(event.info)
    }

    private fun showOrderDialog(info: OrderDetailInfo) {
        // Keeps the dialog from being built twice, since a lateinit property cannot be read before
        // it is assigned.
        if (!::accept_dialog.isInitialized) {
            accept_dialog = Dialog(this, R.style.circular_dialog)
        }
        // A fresh view is inflated for each order, so the detail button's listener captures the
        // current info and not an earlier one.
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_accept_order, null)
        // extra_money must be a numeric string. For example, "0" or "0.00" hides the row, while
        // "5" shows it with text "¥5".
        if (info.extra_money.toDouble() > 0){
            view.findViewById<LinearLayout>(R.id.layout_add_money).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_add_money).text = "¥"+info.extra_money
        }else{
            view.findViewById<LinearLayout>(R.id.layout_add_money).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tv_publish_time).text = info.add_time
        view.findViewById<TextView>(R.id.tv_name).text = "工地地址：" + info.address
        // Type "1" is shown in red with the time row hidden. Any other type is shown in blue with
        // the time row filled from add_time.
        if (info.type == "1") {
            view.findViewById<LinearLayout>(R.id.layout_time).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_type).text = "吊篮维修"
            view.findViewById<TextView>(R.id.tv_type).setTextColor(resources.getColor(R.color.colorRed1))
        } else {
            view.findViewById<LinearLayout>(R.id.layout_time).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_time).text = info.add_time
            view.findViewById<TextView>(R.id.tv_type).text = "预约调试"
            view.findViewById<TextView>(R.id.tv_type).setTextColor(resources.getColor(R.color.colorBlue1))
        }
        // The distance and grab-order controls are hidden, so the detail button is the only action
        // the dialog offers.
        view.findViewById<TextView>(R.id.tv_distance).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_money).text = "¥" + info.worker_money
        view.findViewById<Button>(R.id.btn_get_order).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the detail screen with type 3 and the order id, then closes the dialog.
                startActivity(Intent(applicationContext, OrderDetailActivity::class.java).putExtra("type", 3).putExtra("order_id", info.order_id))
                accept_dialog.cancel()
            }
        })
        accept_dialog.setContentView(view)
        accept_dialog.show()
    }

    private fun setPublishState(type: Int) {
        // The progress dialog is shown before the request is sent; PublishStateCallback receives
        // the event's type.
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/sdorder/update_num", HashMap(), PublishStateCallback(this, type))
    }


    private fun initClick() {
        layout_downLoad.setOnClickListener {
            startActivity(Intent(this@NewHomeActivity, NewDownLoadActivity::class.java))
        }
        tv_fd_rank.setOnClickListener {
            startActivity(Intent(this, BossRankingActivity::class.java))
        }
        tv_jd_rank.setOnClickListener {
            startActivity(Intent(this, WorkerRankingActivity::class.java))
        }
        layout_order.setOnClickListener {
            // layout_order is visible only for types "1" and "2" (see onStart), and only those two
            // have a target here.
            when (userType) {
                "1" -> {
                    startActivity(Intent(this@NewHomeActivity, BossOrderActivity::class.java))
                }
                "2" -> {
                    startActivity(Intent(this@NewHomeActivity, WorkerOrderActivity::class.java))
                }
            }
        }
        layout_boss.setOnClickListener {
            // A user_id of 0 means nobody is logged in. The login check comes first, so a
            // logged-out user never reaches the type check.
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (userType == "1")
                startActivity(Intent(this, BossHomeActivity::class.java))
            else
                ToastUtil.showLong(this, "您不是吊篮公司，无法发布吊篮维修订单。")

        }
        layout_worker.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (userType == "2")
                startActivity(Intent(this, NewWorkerHomeActivity::class.java))
            else
                ToastUtil.showLong(this, "您不是维修技师，无法接单。")

        }
        layout_message.setOnClickListener {
            startActivity(Intent(this, PublishListActivity::class.java))
        }
        layout_parts.setOnClickListener {
            startActivity(Intent(this, NewPartsListActivity::class.java))
        }
        layout_message_num.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                startActivity(Intent(this, MessageRecordActivity::class.java))
            }
        }
        tv_publish.setOnClickListener {
            // Logged-in users of any type can open the publish dialog.
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else
                showPublishDialog()
        }
        tv_mine.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else
                when (userType) {
                    "1" -> {
                        startActivity(Intent(this@NewHomeActivity, BossMineActivity::class.java))
                    }
                    "2" -> {
                        startActivity(Intent(this@NewHomeActivity, WorkerMineActivity::class.java))
                    }
                    "3" -> {
                        startActivity(Intent(this@NewHomeActivity, OtherMineActivity::class.java))
                    }
                }
        }
        iv_recruitment.setOnClickListener {
            // Opens without a login check and passes the stored user_type and is_supply_check as
            // they are.
            startActivity(Intent(this@NewHomeActivity, RecruitmentHomeActivity::class.java)
                    .putExtra("user_type", MainApp.getPreferencesUtil().user.user_type)
                    .putExtra("is_supply_check", MainApp.getPreferencesUtil().user.is_supply_check))
        }
    }

    private fun getCaseVisiable() {
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/index/set", HashMap(), CaseVisiableCallback(this))
    }

    private fun getNews() {
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/index/dynamic", HashMap(), NewsCallback(this))
    }

    override fun onStart() {
        // Everything below runs on every return to this screen, not only the first, so visibility
        // and counts are refreshed each time.
        super.onStart()
        getCaseVisiable()
        getNews()
        val user = MainApp.getPreferencesUtil().user
        if (user.user_id != 0) {
            // user_type is compared as a string from here on.
            userType = user.user_type.toString()
            layout_user_type.visibility = View.VISIBLE
            // For example, type "1" shows the boss card, the left divider and the order card, and
            // hides the worker card and right divider. Type "3" hides all four and the order card.
            layout_boss.visibility = if (userType == "1") View.VISIBLE else View.GONE
            view_left.visibility = if (userType == "1") View.VISIBLE else View.GONE
            layout_worker.visibility = if (userType == "2") View.VISIBLE else View.GONE
            view_right.visibility = if (userType == "2") View.VISIBLE else View.GONE
            layout_order.visibility = if (userType == "1" || userType == "2") View.VISIBLE else View.GONE
            // The GPS service and the login broadcast start only for logged-in users.
            startGPSService()
            when (userType) {
                "1" -> {
                }
                "2" -> {
                    getUserNickName()
                    if (isFirstTime) {
                        isFirstTime = false
                        getOrderNum()
                    }
                }
                "3" -> {
                    getUserNickName()
                }
            }
        } else {
            // When logged out, both cards and the left divider are shown, and the order card is
            // hidden.
            layout_user_type.visibility = View.VISIBLE
            layout_boss.visibility = View.VISIBLE
            layout_worker.visibility = View.VISIBLE
            view_left.visibility = View.VISIBLE
            view_right.visibility = View.GONE
            layout_order.visibility = View.GONE
        }
        // The flag goes to MessageNumCallback: true on start, and false when the refresh comes
        // from a chat event.
        getMessageNum(true)
    }

    private fun getUserNickName() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/userinfo", HashMap(), NickNameCallback(this))
    }

    private fun getOrderNum() {
        val map = HashMap<String, Any>()
        map.put("type", 2)
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/ordernum", map, OrderNumCallback(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatEventBean) {
        getMessageNum(false)
    }

    private fun getMessageNum(showDialog: Boolean) {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/message/messagenumnew", HashMap(), MessageNumCallback(this, showDialog))
    }

    /**
     * 开启GPS服务
     */
    private fun startGPSService() {
        //如果服务没有开启
        if (!ServiceAliveUtil.isGPSServiceRunning(this)) {
            //开启GPS服务
            val intent = Intent(this, GPSService::class.java)
            // Sets FLAG_ACTIVITY_NEW_TASK on the service intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // API 26 and above need startForegroundService to start this service from here; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
        // This runs even when the service is already running. The user id and area id are
        // AES-encrypted, while the token is sent as stored.
        login_change.putExtra("userId", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.user_id.toString()))
        login_change.putExtra("areaId", AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.area_id.toString()))
        login_change.putExtra("token", MainApp.getPreferencesUtil().user.login_token)
        // setPackage restricts delivery of the broadcast to receivers in this app.
        login_change.setPackage(packageName)
        sendBroadcast(login_change)
    }

    fun setBossBackground(type: Int) {
        // 0 sets the white background and normal icon, 1 sets the gray ones, and any other value
        // leaves the card unchanged.
        when (type) {
            0 -> {
                tv_boss.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wx, 0, 0, 0)
                layout_boss.setBackgroundResource(R.drawable.bg_rect_white_carview)
            }
            1 -> {
                tv_boss.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wx_gray, 0, 0, 0)
                layout_boss.setBackgroundResource(R.drawable.bg_rect_gray_carview)
            }
        }
    }

    fun setWorkerBackground(type: Int) {
        // Uses the same 0/1 scheme as setBossBackground, applied to the worker card.
        when (type) {
            0 -> {
                tv_worker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_jd, 0, 0, 0)
                layout_worker.setBackgroundResource(R.drawable.bg_rect_white_carview)
            }
            1 -> {
                tv_worker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_jd_gray, 0, 0, 0)
                layout_worker.setBackgroundResource(R.drawable.bg_rect_gray_carview)
            }
        }
    }


    private fun showPublishDialog(){
        // A new dialog instance is built on each click.
        var dialog = PublishMoreDialog(this@NewHomeActivity)
        dialog.show()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private var firstTime: Long = 0
    // 2秒内连按两次返回键退出
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            // For example, a first press at t sets firstTime to t. A second press at t+1500
            // finishes the activity, while one at t+2500 shows the toast again and resets
            // firstTime.
            if (secondTime - firstTime > 2000) {
                ToastUtil.showShort(this, "再按一次退出程序")
                firstTime = secondTime
                // Returning true consumes the first press, so the system does not handle it as a
                // normal back action.
                return true
            } else {
                finish()
            }
        }
        return super.onKeyUp(keyCode, event)
    }
}
