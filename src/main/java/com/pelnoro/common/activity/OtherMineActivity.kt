/*
 * Shows a personal-center screen. onCreate wires click handlers, most of which open other screens.
 * onStart reloads the profile, publish counts and unread message count from the server each time
 * the screen becomes visible. Replies arrive in OkHttp callbacks and are parsed with Gson into
 * HttpResult or HttpNotResult, and every UI change is posted through runOnUiThread. WeChat binding
 * runs as a chain: the bind tap sends an auth request through iwxapi, a WeChatLoginEvent delivered
 * by EventBus carries the code, getOpenId exchanges it for an openid, and bindWeChat posts that
 * openid. Avatar changes go from a permission check to the picture selector, then
 * onActivityResult, then an upload that reloads the profile on success.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.app.Activity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.BossInfoActivity
import com.pelnoro.common.bean.PublishStateNumInfo
import com.pelnoro.common.bean.WeChatLoginEvent
import com.pelnoro.common.bean.WeChatUserInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.util.UpgradeUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.common.wxshare.WeixinShareDialog
import com.pelnoro.home.activity.WebViewActivity
import com.pelnoro.home.bean.UserInfoBean
import com.pelnoro.worker.activity.WorkerInfoActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtherMineActivity : BaseActivity() {

    /**
     * Type of the last WeChatLoginEvent acted on. onMessageEvent skips an event whose type equals
     * this value, so a repeated "other_bind" event is ignored until the bind tap resets it to "".
     */
    var login_type: String = ""
    /**
     * Assigned in initView during onCreate. The bind and share handlers read it, so they depend on
     * initView having run first.
     */
    private lateinit var iwxapi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_mine)
        // Paired with the unregister in onDestroy. onMessageEvent receives WeChat events only
        // while the activity stays registered.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "个人中心"

        //用户协议
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "用户协议与隐私政策")
            intent.putExtra("webUrl", "http://service.example/website/web/index.php/index/userprot")
            startActivity(intent)
        }

        //微信接口
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // The same app id given to createWXAPI is registered before any request is sent through
        // iwxapi.
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")

        var tv_system = findViewById<TextView>(R.id.tv_system)
        // Prefixes the version name with "v", so a version name of 1.2.0 displays as v1.2.0.
        tv_system.text = "v" + UpgradeUtil.getAppVersionName2(this)

        // Runs after iwxapi is assigned, so the handlers that use it never see an uninitialised
        // lateinit field.
        initClick()
    }

    private fun initClick() {
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        //消息记录
        findViewById<LinearLayout>(R.id.layout_message).setOnClickListener {
            startActivity(Intent(this, MessageRecordActivity::class.java))
        }

        //修改头像
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            val rxPremission = RxPermissions(this)
            // requestEach emits one result per requested permission. Only one permission is asked
            // for here, so the subscriber runs once per tap and either opens the picker or shows a
            // refusal toast.
            rxPremission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it.granted) {
                    uploadAvatar() // 用户已经同意该权限
                } else {
                    ToastUtil.showLong(this, "拒绝权限")
                }
            }
        }

        //修改密码
        findViewById<TextView>(R.id.tv_password).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        //免责声明
        findViewById<TextView>(R.id.tv_exemption).setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("title", "免责声明")
                    .putExtra("webUrl", "http://service.example/website/web/index.php/index/exemption"))
        }

        //联系我们
        findViewById<TextView>(R.id.tv_call_us).setOnClickListener {
            var intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with MainApp.phone filled in. The user still has to
            // place the call.
            val data = Uri.parse("tel:" + MainApp.phone)
            intent.data = data
            startActivity(intent)
        }

        //账户余额
        findViewById<TextView>(R.id.tv_balance).setOnClickListener {
            startActivity(Intent(this, BalanceActivity::class.java))
        }

        //老板信息
        findViewById<TextView>(R.id.tv_info).setOnClickListener {
            // Opens BossInfoActivity with type "1", the same screen and extra used by the status
            // label in getData.
            startActivity(Intent(this, BossInfoActivity::class.java)
                    .putExtra("type", "1"))
        }

        //工人实名认证
        findViewById<TextView>(R.id.tv_authentication).setOnClickListener {
            startActivity(Intent(this, WorkerInfoActivity::class.java))
        }

        //退出登录
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Logout runs only after confirmation. It sets the JPush alias, clears the stored
            // preferences, returns RESULT_OK to the caller and closes this screen. The alias
            // callback only logs the returned code and message.
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确认要退出当前登录吗？")
                    .setPositiveButton("确认") { _, _ ->
                        JPushInterface.setAlias(this, "",
                                TagAliasCallback { i, s, _ -> Log.d("TAG", "gotResult: i=" + i + ",s=" + s) })
                        MainApp.preferencesUtil.clean()
                        // intent here is the intent that launched this activity, handed back
                        // unchanged as the result data.
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    .setNegativeButton("取消", null)
                    .create().show()
        }

        //绑定微信
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            val req = SendAuth.Req()
            // The state "other_bind" matches the type that onMessageEvent accepts, which ties the
            // returned code to this bind flow.
            req.scope = "snsapi_userinfo"
            req.state = "other_bind"
            // Clearing login_type lets the next "other_bind" event pass the duplicate check in
            // onMessageEvent, so every new tap can complete a bind.
            login_type = ""
            iwxapi.sendReq(req)
        }

        //解绑微信
        findViewById<TextView>(R.id.tv_wechat_nobind).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确认要解除微信绑定吗？")
                    .setPositiveButton("确定") { _, _ ->
                        deleteWeChatBind()
                    }
                    .setNegativeButton("取消", null)
                    .create().show()
        }

        //分享好友
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // The share dialog gets the same iwxapi instance that was registered in initView.
            WeixinShareDialog(this, iwxapi).show()
        }

        //=================================== 招工发布 ==========================================
        //招工发布
        findViewById<LinearLayout>(R.id.layout_recruit_publish).setOnClickListener {
            // Opens MyRecruitActivity with no index extra. The two entries below open it with
            // index 0 or 1.
            startActivity(Intent(this, MyRecruitActivity::class.java))
        }

        //我的招工
        findViewById<TextView>(R.id.tv_my_recruit).setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java)
                    .putExtra("index", 0))
        }

        //我的求职
        findViewById<TextView>(R.id.tv_my_job_wanted).setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java)
                    .putExtra("index", 1))
        }

        //=================================== 速电发布 ==========================================
        //速电发布
        findViewById<LinearLayout>(R.id.layout_publish).setOnClickListener {
            startActivity(Intent(this, MyPublishActivity::class.java))
        }

        //厂家备案管理
        findViewById<TextView>(R.id.tv_manufacturer).setOnClickListener {
            startActivity(Intent(this, ManufacturerAuthActivity::class.java))
        }
    }

    /**
     * Asks the server to remove the WeChat binding, sending an empty parameter map. The progress
     * dialog shown here is dismissed in both callbacks. On success the bind entry is shown again
     * and the unbind entry hidden, the reverse of bindWeChat.
     */
    internal fun deleteWeChatBind() {
        ProgressDialogUtil.showProgressDialog(this, "正在解除绑定...")
        val hashMap = HashMap<String, String>()
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/wechatnobind",
                hashMap, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                this@OtherMineActivity.runOnUiThread {
                    ProgressDialogUtil.dismiss() // 隐藏进度条
                    Toast.makeText(this@OtherMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed before switching threads. Only the UI changes are posted
                // through runOnUiThread.
                val result: HttpNotResult = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss() // 隐藏进度条
                    if (result.isStatus) {
                        findViewById<TextView>(R.id.tv_wechat).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.GONE
                    } else {
                        // A failed reply with state 0 sends the user to the login screen. Any
                        // other failure only shows the server message.
                        if (result.state == 0) {
                            MainApp.toLogin(this@OtherMineActivity)
                        }
                    }
                    // Runs after either branch, so the server message is shown on success and on
                    // failure alike.
                    ToastUtil.showLong(this@OtherMineActivity, result.message)
                }
            }
        })
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so getOpenId can show its progress
     * dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        // All three conditions must hold: a successful login event, the "other_bind" type, and a
        // type different from the last one handled. A second identical event after the first is
        // dropped.
        if (event.isLogin && event.type == "other_bind" && event.type != this.login_type) {
            this.login_type = event.type
            getOpenId(event.code)
        }
    }

    //获取用户openid
    private fun getOpenId(code: String) {
        // This dialog stays open when an openid comes back, because bindWeChat dismisses it at the
        // end of the chain. It is closed here only on network failure or an empty openid.
        ProgressDialogUtil.showProgressDialog(this)
        // The query is built by concatenation and carries the authorization code from the event
        // with the authorization_code grant type.
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=YOUR_WECHAT_APP_ID" +
                "&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code"

        val request = Request.Builder().url(url).build()

        // OkHttp's enqueue runs these callbacks on a background thread, so every view and toast
        // call is wrapped in runOnUiThread.
        HttpUtil.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss() // 隐藏进度条
                    ToastUtil.showLong(this@OtherMineActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = Gson().fromJson(response.body().string(), WeChatUserInfo::class.java)
                runOnUiThread {
                    val openid = result.openid
                    // A non-empty openid continues the chain in bindWeChat. An empty one ends it
                    // here with an authorisation-failed toast.
                    if (openid.isNotEmpty()) {
                        bindWeChat(openid)
                    } else {
                        ProgressDialogUtil.dismiss() // 隐藏进度条
                        ToastUtil.showLong(this@OtherMineActivity, "微信授权失败")
                    }
                }
            }
        })
    }

    /**
     * Posts the openid to the server. On success it hides the bind entry and shows the unbind
     * entry. It also dismisses the progress dialog that getOpenId opened.
     */
    internal fun bindWeChat(openid: String) {
        val hashMap = HashMap<String, String>()
        hashMap["openid"] = openid
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/wechatbind", hashMap, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss() // 隐藏进度条
                    Toast.makeText(this@OtherMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpNotResult = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss() // 隐藏进度条
                    if (result.isStatus) {
                        findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                    } else {
                        // As in deleteWeChatBind, state 0 on a failed reply redirects to login
                        // before the message toast.
                        if (result.state == 0) {
                            MainApp.toLogin(this@OtherMineActivity)
                        }
                    }
                    ToastUtil.showLong(this@OtherMineActivity, result.message)
                }
            }
        })
    }

    /**
     * Runs on every return to the foreground, for example after BossInfoActivity or
     * MyRecruitActivity closes. The three requests are independent, so their replies can arrive in
     * any order.
     */
    override fun onStart() {
        super.onStart()
        getData()
        getPublishNum()
        getMessageNum()
    }

    //获取消息记录
    private fun getMessageNum() {
        // Sends an empty parameter map and expects an integer count in result.
        val hashMap = HashMap<String, String>()
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/message/messagenum",
                hashMap, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ToastUtil.showLong(this@OtherMineActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpResult<Int> = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpResult<Int>>() {}.type)
                runOnUiThread {
                    // A failed status leaves the badge exactly as it was, and no toast is shown.
                    if (result.isStatus) {
                        // Counts of 0 or below hide the badge. Counts from 1 to 99 are shown as
                        // they are, and 100 or more show "99", so 150 displays as 99.
                        if (result.result > 0) {
                            findViewById<TextView>(R.id.tv_message_num).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_message_num).text = if (result.result < 100) result.result.toString() else "99"
                        } else {
                            findViewById<TextView>(R.id.tv_message_num).visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    //获取发布状态统计
    private fun getPublishNum() {
        val hashMap = HashMap<String, String>()
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/sdorder/statistics",
                hashMap, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@OtherMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpResult<PublishStateNumInfo> = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpResult<PublishStateNumInfo>>() {}.type)
                // The status is checked before posting to the UI thread. A failed reply changes
                // nothing, and the four counters keep their previous text.
                if (result.isStatus) {
                    runOnUiThread {
                        // Each counter comes from a differently named field of
                        // PublishStateNumInfo.
                        findViewById<TextView>(R.id.tv_publish_all).text = result.result.`_$4`.count //全部
                        findViewById<TextView>(R.id.tv_publish_finish).text = result.result.`_$2`.count //已完成
                        findViewById<TextView>(R.id.tv_publish_show).text = result.result.`_$1`.count //发布中
                        findViewById<TextView>(R.id.tv_publish_outtime).text = result.result.`_$3`.count //已失效
                    }
                }
            }
        })
    }

    /**
     * Loads the profile and fills the certification label, name, tag, WeChat entries and avatar.
     * uploadImg also calls it after a successful upload, so the new avatar shows.
     */
    internal fun getData() {
        HttpUtil.sendPostRequest("https://service.example/website/mobile/index.php/user/userinfo",
                HashMap(), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { Toast.makeText(this@OtherMineActivity, "网络错误", Toast.LENGTH_LONG).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpResult<UserInfoBean> = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpResult<UserInfoBean>>() {}.type)
                runOnUiThread {
                    if (result.isStatus) {
                        val tv_state = findViewById<TextView>(R.id.tv_state)
                        // Each known is_check value sets text, colour and background together. Any
                        // value outside "0" to "3" leaves the label as the layout or an earlier
                        // call left it.
                        when (result.result.is_check) {
                            "0" -> {
                                tv_state.text = "未认证"
                                tv_state.setTextColor(resources.getColor(R.color.colorGray2))
                                tv_state.setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                            }
                            "1" -> {
                                tv_state.text = "已认证"
                                tv_state.setTextColor(resources.getColor(R.color.colorPrimary))
                                tv_state.setBackgroundResource(R.drawable.bg_primary_radius_stroke)
                            }
                            "2" -> {
                                tv_state.text = "审核中"
                                tv_state.setTextColor(resources.getColor(R.color.colorGray2))
                                tv_state.setBackgroundResource(R.drawable.bg_gray_radius_stroke2)
                            }
                            "3" -> {
                                tv_state.text = "认证失败"
                                tv_state.setTextColor(resources.getColor(R.color.colorRed))
                                tv_state.setBackgroundResource(R.drawable.bg_red_radius_stroke)
                            }
                        }

                        // Only users who are not yet certified get a click handler that opens
                        // BossInfoActivity with type "1".
                        if (result.result.is_check != "1") {
                            tv_state.setOnClickListener {
                                startActivity(Intent(this@OtherMineActivity, BossInfoActivity::class.java)
                                        .putExtra("type", "1"))
                            }
                        }

                        val tv_name = findViewById<TextView>(R.id.tv_name)
                        // An empty true_name shows a not-yet-set placeholder instead of a blank.
                        if (result.result.true_name.isEmpty())
                            tv_name.text = "暂未设置"
                        else
                            tv_name.text = result.result.true_name

                        val tv_tag = findViewById<TextView>(R.id.tv_tag)
                        // Only user_type "1" and "2" have labels. Any other value hides the tag
                        // view entirely.
                        when (result.result.user_type) {
                            "1" -> tv_tag.text = "租赁公司"
                            "2" -> tv_tag.text = "维修技师"
                            else -> tv_tag.visibility = View.GONE
                        }


                        //微信绑定
                        if (result.result.openid.isNotEmpty()) {
                            // Only a non-empty openid changes the two WeChat entries. An empty one
                            // leaves them as they already are.
                            findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                        }

                        // The avatar URL from the profile is loaded into iv_avatar. This is also
                        // how a newly uploaded avatar appears, via getData.
                        ImageLoaderUtil.loadCorners(this@OtherMineActivity, result.result.avatar,
                                findViewById<ImageView>(R.id.iv_avatar), -1, R.drawable.ic_default_avatar)
                    } else {
                        // State 0 redirects to login. The server message is toasted on every
                        // failed reply.
                        if (result.state == 0) {
                            MainApp.toLogin(this@OtherMineActivity)
                        }
                        ToastUtil.showLong(this@OtherMineActivity, result.message)
                    }
                }
            }
        })
    }

    /**
     * Opens the gallery for a single image, with a camera option and a 1:1 crop under a circular
     * dimmed layer, plus compression. The request code 1 passed to forResult must match the check
     * in onActivityResult.
     */
    internal fun uploadAvatar() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1) // 最大图片选择数量
                .imageSpanCount(4) // 每行显示个数
                .selectionMode(1) // 单选
                .previewImage(true) // 是否可预览图片
                .isCamera(true) // 是否显示拍照按钮
                .enableCrop(true)
                .compress(true) // 是否压缩
                .synOrAsy(true) // 同步压缩
                .glideOverride(160, 160)
                .withAspectRatio(1, 1) // 裁剪比例 1:1
                .freeStyleCropEnabled(true) // 裁剪框支持拖动
                .circleDimmedLayer(true) // 是否圆形裁剪
                .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isDragFrame(true) // 是否可拖动裁剪框(固定)
                .minimumCompressSize(300) // 小于多大不压缩
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(1) //结果回调 onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 1 is handled. A cancelled pick returns another result
        // code and does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {// 图片选择
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Uses the compressed file when the selector produced one, and the original path
                // otherwise.
                val file = if (selectList[0].isCompressed) selectList[0].compressPath else selectList[0].path
                uploadImg(file)
            }
        }
    }

    /**
     * Uploads the file with type "1". A successful reply calls getData so the profile, including
     * the avatar, is reloaded. The server message is toasted in both cases.
     */
    private fun uploadImg(file: String) {
        val hashMap = HashMap<String, String>()
        hashMap["type"] = "1"
        HttpUtil.sendImgRequest("https://service.example/website/mobile/index.php/user/upload",
                hashMap, file, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@OtherMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: HttpNotResult = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                // Logs the server message before the UI update, whether or not the upload
                // succeeded.
                Log.d("上传头像", result.message)
                runOnUiThread {
                    if (result.isStatus) {
                        getData()
                    }
                    Toast.makeText(this@OtherMineActivity, result.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        // Called after super.finish, so every close of this screen has no transition animation,
        // including back, logout and the back arrow.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so EventBus no longer holds this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
