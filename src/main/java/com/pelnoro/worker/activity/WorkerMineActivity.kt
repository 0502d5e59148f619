/*
 * The worker's "mine" page, the same kind of page as BossMineActivity and OtherMineActivity. onStart
 * loads the profile (GetDataCallback fills the name, tag, verification state, avatar, WeChat state
 * and the assign switch, and stores issend), the order counts, the publish counts and the unread
 * message count. The assign switch is flipped only by the server's answer
 * (WorkerMineActivitySetAssignEnableResponseRunnable). Logging out first turns assigning off
 * (setAssignEnable(0, 1)), then stops order receiving (stopOrderListener), and only then clears the
 * stored user and closes the page. Every request answer comes back through the helper callbacks
 * of this package, which post to the UI thread.
 */
package com.pelnoro.worker.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BalanceActivity
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.activity.ChangePasswordActivity
import com.pelnoro.common.activity.ManufacturerAuthActivity
import com.pelnoro.common.activity.MessageRecordActivity
import com.pelnoro.common.activity.MyPublishActivity
import com.pelnoro.common.activity.MyRecruitActivity
import com.pelnoro.common.bean.WeChatLoginEvent
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.util.UpgradeUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.common.wxshare.WeixinShareDialog
import com.pelnoro.home.activity.WebViewActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 技师个人中心
 */
class WorkerMineActivity : BaseActivity() {

    /**
     * 是否接受指派：1 接受，0 不接受（GetDataCallback 从用户信息中读取）
     */
    var issend = 0
    /**
     * This guards against handling the same WeChat bind answer twice. The WeChat button resets it
     * to "" before each auth request, and onMessageEvent sets it to "worker_bind" on the first
     * matching event, so later events of that type are ignored until the next tap.
     */
    var login_type: String = ""

    /**
     * Registering with EventBus here lets WeChatLoginEvent reach onMessageEvent while the page
     * exists. onDestroy undoes the registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_mine)
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     * The version row shows "v" followed by the version name, so a version name "1.0" reads
     * "v1.0".
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "个人中心"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        //版本号
        findViewById<TextView>(R.id.tv_system).text = "v" + UpgradeUtil.getAppVersionName2(this)
        initClick()
    }

    /**
     * Each row either opens another screen or starts a request whose answer is handled by a
     * callback object that receives this activity.
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        //头像上传
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(WorkerMineActivityAvatarClickListener(this))

        //接受指派：勾选状态只在服务器确认后翻转
        findViewById<CheckBox>(R.id.cb_assign).setOnClickListener {
            // By the time this listener runs, the click has already toggled the box.
            val cb = it as CheckBox
            // The click has already toggled the box; put it back and let the answer flip it.
            cb.isChecked = !cb.isChecked
            // After the revert, isChecked is the state from before the tap. For example, if the
            // box was checked, the tap unchecks it, the revert checks it again and issend 0 is
            // sent. state 0 marks an ordinary toggle, not a logout.
            setAssignEnable(if (cb.isChecked) 0 else 1, 0)
        }

        //消息记录
        findViewById<LinearLayout>(R.id.layout_message).setOnClickListener {
            startActivity(Intent(this, MessageRecordActivity::class.java))
        }

        //订单
        findViewById<LinearLayout>(R.id.layout_all_order).setOnClickListener { getLastStateOrder() }
        // The four rows open WorkerOrderActivity with state 0, 1, 2 and 4, and no row here passes
        // 3. The all-orders row instead asks the server for the latest order state through
        // getLastStateOrder.
        findViewById<LinearLayout>(R.id.layout_got).setOnClickListener { toOrder(0) }
        findViewById<LinearLayout>(R.id.layout_repair_confirm).setOnClickListener { toOrder(1) }
        findViewById<LinearLayout>(R.id.layout_doing).setOnClickListener { toOrder(2) }
        findViewById<LinearLayout>(R.id.layout_finish).setOnClickListener { toOrder(4) }

        //实名认证
        findViewById<TextView>(R.id.tv_info).setOnClickListener {
            startActivity(Intent(this, WorkerInfoActivity::class.java))
        }

        //账户余额
        findViewById<TextView>(R.id.tv_balance).setOnClickListener {
            startActivity(Intent(this, BalanceActivity::class.java))
        }

        //修改密码
        findViewById<TextView>(R.id.tv_password).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        //绑定微信
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            // The state "worker_bind" is the type that onMessageEvent later requires on the
            // WeChatLoginEvent.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "worker_bind"
            // Clearing login_type before sending lets the answer to this request pass the
            // duplicate check in onMessageEvent.
            login_type = ""
            MainApp.getIWXAPI().sendReq(req)
        }

        //解除微信绑定
        findViewById<TextView>(R.id.tv_wechat_nobind).setOnClickListener(WorkerMineActivityUnbindWeChatClickListener(this))

        //分享好友
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            WeixinShareDialog(this, MainApp.getIWXAPI()).show()
        }

        //招工发布
        findViewById<LinearLayout>(R.id.layout_recruit_publish).setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java))
        }
        //我的招工
        findViewById<TextView>(R.id.tv_my_recruit).setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java).putExtra("index", 0))
        }
        //我的求职
        findViewById<TextView>(R.id.tv_my_job_wanted).setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java).putExtra("index", 1))
        }

        //速电发布
        findViewById<LinearLayout>(R.id.layout_publish).setOnClickListener {
            startActivity(Intent(this, MyPublishActivity::class.java))
        }

        //厂家备案管理
        findViewById<TextView>(R.id.tv_manufacturer).setOnClickListener {
            startActivity(Intent(this, ManufacturerAuthActivity::class.java))
        }

        //联系我们
        findViewById<TextView>(R.id.tv_call_us).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with MainApp.phone filled in and leaves placing the
            // call to the user.
            intent.data = Uri.parse("tel:" + MainApp.phone)
            startActivity(intent)
        }

        //用户协议
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            // WebViewActivity receives the screen title and the page address as the "title" and
            // "webUrl" extras.
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("title", "用户协议与隐私政策")
                    .putExtra("webUrl", "http://api.example/website/site/index.php/index/userprot"))
        }

        //免责声明
        findViewById<TextView>(R.id.tv_exemption).setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("title", "免责声明")
                    .putExtra("webUrl", "http://api.example/website/site/index.php/index/exemption"))
        }

        //退出登录
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(WorkerMineActivityLogoutClickListener(this))
    }

    /**
     * These four requests run every time the page becomes visible, so returning from an opened
     * screen refreshes the profile and the counts. Each has its own callback, so the answers may
     * arrive in any order.
     */
    override fun onStart() {
        super.onStart()
        getData()
        getOrderNum()
        getPublishNum()
        getMessageNum()
    }

    private fun toOrder(state: Int) {
        startActivity(Intent(this, WorkerOrderActivity::class.java).putExtra("state", state))
    }

    /**
     * 获取用户信息
     */
    fun getData() {
        // The request sends an empty parameter map. The method is public, so code outside this
        // class can also reload the profile.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/userinfo",
                HashMap<String, Any>(), GetDataCallback(this))
    }

    /**
     * 各状态订单数量
     */
    private fun getOrderNum() {
        val params = HashMap<String, Any>()
        params["type"] = 2
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/ordernum",
                params, OrderNumCallback(this))
    }

    /**
     * 发布状态统计
     */
    private fun getPublishNum() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/sdorder/statistics",
                HashMap<String, Any>(), WorkerMineActivityGetPublishNumCallback(this))
    }

    /**
     * 未读消息数量
     */
    private fun getMessageNum() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/message/messagenum",
                HashMap<String, Any>(), MessageNumCallback(this))
    }

    /**
     * 获取最后状态订单
     */
    private fun getLastStateOrder() {
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/order_newstatus",
                HashMap<String, Any>(), GetLastStateOrderCallback(this))
    }

    /**
     * 设置是否接受指派；state 为 1 时（退出登录）成功后接着解除听单
     */
    fun setAssignEnable(issend: Int, state: Int) {
        // The progress dialog opens before the request. The state argument goes to
        // WorkerMineActivitySetAssignEnableCallback unchanged, and issend goes to the server.
        ProgressDialogUtil.showProgressDialog(this)
        val params = HashMap<String, Any>()
        params["issend"] = issend
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/issend",
                params, WorkerMineActivitySetAssignEnableCallback(this, state))
    }

    /**
     * 停止听单
     */
    fun stopOrderListener() {
        // Unlike setAssignEnable, this shows no progress dialog of its own.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/worker/noreceive",
                HashMap<String, Any>(), WorkerMineActivityStopOrderListenerCallback(this))
    }

    /**
     * 解除微信绑定
     */
    fun deleteWeChatBind() {
        // The dialog text tells the user an unbind is in progress while DeleteWeChatBindCallback
        // waits for the answer.
        ProgressDialogUtil.showProgressDialog(this, "正在解除绑定...")
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/wechatnobind",
                HashMap<String, Any>(), DeleteWeChatBindCallback(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        // Three conditions must all hold: the login succeeded, the type is "worker_bind", and this
        // type has not been handled yet. If two "worker_bind" events arrive, the first sets
        // login_type and the second then equals it and is skipped.
        if (event.isLogin && event.type == "worker_bind" && event.type != login_type) {
            login_type = event.type
            getOpenId(event.code)
        }
    }

    //获取用户openid
    private fun getOpenId(code: String) {
        // This progress dialog stays open across the token request. bindWeChat dismisses it in
        // both of its callbacks.
        ProgressDialogUtil.showProgressDialog(this)
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${MainApp.APP_ID}&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        // The request goes straight to WeChat's OAuth token endpoint as a GET through the shared
        // okHttpClient, not through sendPostRequest.
        val request = Request.Builder().url(url).build()
        HttpUtil.okHttpClient.newCall(request).enqueue(OpenIdCallback(this))
    }

    /**
     * 绑定微信
     */
    fun bindWeChat(openid: String) {
        // The only parameter is the openid. The answer is parsed into HttpNotResult, which has a
        // status, a state and a message.
        val params = HashMap<String, Any>()
        params["openid"] = openid
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/user/wechatbind", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    Toast.makeText(this@WorkerMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpNotResult = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    // On success, the bind row is hidden and the unbind row is shown. A failed
                    // status whose state is 0 sends the user to the login screen.
                    if (result.isStatus) {
                        findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                    } else if (result.state == 0) {
                        MainApp.toLogin(this@WorkerMineActivity)
                    }
                    // The server message is shown for every parsed answer, success or failure.
                    ToastUtil.showLong(this@WorkerMineActivity, result.message)
                }
            }
        })
    }

    /**
     * 上传头像：选择一张图片，裁剪压缩后在 onActivityResult 中上传
     */
    fun uploadAvatar() {
        // The request code 1 passed to forResult is the one onActivityResult checks before
        // uploading.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1) // 最大图片选择数量
                .imageSpanCount(4) // 每行显示个数
                .selectionMode(PictureConfig.SINGLE) // 单选
                .previewImage(true) // 是否可预览图片
                .isCamera(true) // 是否显示拍照按钮
                .enableCrop(true) // 是否裁剪
                .compress(true) // 是否压缩
                .synOrAsy(true) // 同步压缩
                .glideOverride(160, 160)
                .withAspectRatio(1, 1) // 裁剪比例 1:1
                .freeStyleCropEnabled(true) // 裁剪框支持拖动
                .circleDimmedLayer(true) // 是否圆形裁剪
                .showCropFrame(false) // 圆形裁剪时不显示矩形边框
                .showCropGrid(false) // 圆形裁剪时不显示矩形网格
                .isDragFrame(true) // 是否可拖动裁剪框
                .minimumCompressSize(300) // 小于300kb的图片不压缩
                .scaleEnabled(true) // 裁剪是否可放大缩小图片
                .forResult(1) //结果回调 onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {// 图片选择
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used. The compressed file is preferred, and the
            // original path is taken when the selector reports no compression.
            val file = if (selectList[0].isCompressed) selectList[0].compressPath else selectList[0].path
            uploadImg(file)
        }
    }

    private fun uploadImg(file: String) {
        val params = HashMap<String, Any>()
        // The upload sends "type" as the string "1", together with the file, and
        // WorkerMineActivityUploadImgCallback handles the answer.
        params["type"] = "1"
        HttpUtil.sendImgRequest("https://api.example/website/mobile/index.php/user/upload",
                params, file, WorkerMineActivityUploadImgCallback(this))
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 after super.finish turns off the exit animation for every close of this
        // page, the back icon included.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Unregistering stops EventBus from keeping a reference to the destroyed activity and from
        // delivering later WeChatLoginEvents to it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
