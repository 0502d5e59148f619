/*
 * Runs the boss user's personal center screen, which fetches its figures from the server and
 * reacts to taps. Each time the screen starts, onStart fires four independent POST requests (user
 * info, order count, publish count, message count), and each one hands this activity to its own
 * callback class. Most taps open another activity or a confirm dialog, while all six order layouts
 * share onClick. WeChat binding spans several calls: the bind tap sends an auth request,
 * onMessageEvent receives the returned event through EventBus, getOpenId exchanges the code, and
 * bindWeChat posts the openid. Avatar upload goes from the picker, opened with request code 1,
 * through onActivityResult to uploadImg.
 */
package com.pelnoro.boss.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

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
import com.pelnoro.common.util.UserUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.common.wxshare.WeixinShareDialog
import com.pelnoro.home.activity.WebViewActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_boss_mine.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BossMineActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created and registered in initView, then used by the bind tap and the share dialog. Being
     * lateinit, it must not be read before initView runs.
     */
    private lateinit var iwxapi: IWXAPI
    /**
     * Holds the event type already handled for the current bind attempt. The bind tap blanks it so
     * the first matching event gets through and repeats are dropped.
     */
    var login_type: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss_mine)
        // Paired with the unregister in onDestroy, so onMessageEvent only receives events while
        // the activity exists.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        //标题
        tv_title.text = "个人中心"
        // Opens WebViewActivity with a title extra and a page address extra. tv_exemption below
        // does the same with different values.
        tv_user_agreement.setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("title", "用户协议与隐私政策")
                    .putExtra("webUrl", "http://service.example/website/portal/index.php/index/userprot"))
        }
        //微信分享
        iwxapi =
        WXAPIFactory.createWXAPI(this, MainApp.APP_ID, false)
        //将应用的appId注册到微信
        iwxapi.registerApp(MainApp.APP_ID)
        //版本号
        tv_system.text = "v" + UpgradeUtil.getAppVersionName2(this)
        // Wires every remaining click listener once the WeChat API object exists.
        initClick()
    }

    private fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }
        //消息记录
        layout_message.setOnClickListener {
            startActivity(Intent(this, MessageRecordActivity::class.java))
        }
        //头像上传
        iv_avatar.setOnClickListener {
            uploadAvatar()
        }
        // These six layouts all route to this activity's onClick, which ignores the tapped view.
        layout_all_order.setOnClickListener(this)
        layout_to_pay.setOnClickListener(this)
        layout_repair_confirm.setOnClickListener(this)
        layout_finish_confirm.setOnClickListener(this)
        layout_finish.setOnClickListener(this)
        layout_to_get.setOnClickListener(this)
        //免责声明
        tv_exemption.setOnClickListener {
            startActivity(
                    Intent(this, WebViewActivity::class.java).putExtra("title", "免责声明")
                            .putExtra("webUrl", "http://service.example/website/portal/index.php/index/exemption")
            )
        }
        //修改密码
        tv_password.setOnClickListener {
            //唤醒修改密码
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        //联系我们
        tv_call_us.setOnClickListener {
            // ACTION_DIAL only opens the dialer with MainApp.phone filled in, so no call
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:${MainApp.phone}")
            intent.data = data
            startActivity(intent)
        }
        //余额
        tv_balance.setOnClickListener {
            startActivity(Intent(this, BalanceActivity::class.java))
        }
        //个人信息
        tv_info.setOnClickListener {
            startActivity(Intent(this, BossInfoActivity::class.java))
        }
        //登出
        tv_logout.setOnClickListener {
            // Only the positive button logs out, through UserUtil.exitLogin; the negative one just
            // closes the dialog.
            AlertDialog.Builder(this).apply {
                setMessage("您确认退出登录吗？")
                setPositiveButton("确认",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            UserUtil.exitLogin(this@BossMineActivity)
                        })
                setNegativeButton("取消",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                show()
            }
        }
        //绑定微信
        tv_wechat.setOnClickListener {
            // Scope snsapi_userinfo asks WeChat for an auth code. onMessageEvent only acts when
            // the event type equals the "boss_bind" string set here.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "boss_bind"
            // Clearing login_type before each request lets the next "boss_bind" event pass the
            // duplicate check in onMessageEvent.
            login_type = ""
            iwxapi.sendReq(req)
        }
        //解除微信绑定
        tv_wechat_nobind.setOnClickListener {
            // The unbind call happens only after the user confirms; cancelling just dismisses the
            // dialog.
            AlertDialog.Builder(this).apply {
                setMessage("您确定解除微信绑定吗？")
                setPositiveButton("确定",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            deleteWeChatBind()
                        })
                setNegativeButton("取消",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                show()
            }
        }
        //分享
        tv_share.setOnClickListener {
            WeixinShareDialog(this, iwxapi).show()
        }
        //招工发布管理
        layout_recruit_publish.setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java))
        }
        //我的招工
        tv_my_recruit.setOnClickListener {
            // Opens the same activity as layout_recruit_publish, but with an index extra of 0 here
            // and 1 for tv_my_job_wanted, while layout_recruit_publish passes none.
            startActivity(Intent(this, MyRecruitActivity::class.java).putExtra("index", 0))
        }
        //我的求职
        tv_my_job_wanted.setOnClickListener {
            startActivity(Intent(this, MyRecruitActivity::class.java).putExtra("index", 1))
        }
        //发布管理
        layout_publish.setOnClickListener {
            startActivity(Intent(this, MyPublishActivity::class.java))
        }
        //个体户/厂家入驻认证
        tv_manufacturer.setOnClickListener {
            startActivity(Intent(this, ManufacturerAuthActivity::class.java))
        }
    }

    /**
     * Shows a progress dialog, then posts with no parameters. DeleteWeChatBindCallback gets this
     * activity, and its failure and response tasks dismiss the dialog and update the views.
     */
    fun deleteWeChatBind() {
        ProgressDialogUtil.showProgressDialog(this, "正在解除绑定...")
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/user/wechatnobind",
                HashMap<String, Any>(),
                DeleteWeChatBindCallback(this)
        )
    }

    /**
     * Delivered on the main thread. Example: if one tap yields two successful "boss_bind" events,
     * the first sets login_type and calls getOpenId, and the second matches login_type and is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        if (event.isLogin) {
            if (event.type == "boss_bind") {
                if (event.type != login_type) {
                    login_type = event.type
                    getOpenId(event.code)
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then sends an async GET to the WeChat OAuth2 access-token endpoint
     * with the app id, the event's code and grant_type authorization_code. OpenIdCallback receives
     * this activity.
     */
    private fun getOpenId(code: String) {
        ProgressDialogUtil.showProgressDialog(this)
        val url =
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${MainApp.APP_ID}&secret=YOUR_WECHAT_APP_SECRET&code=${code}&grant_type=authorization_code"
        val request = Request.Builder().url(url).build()
        HttpUtil.okHttpClient.newCall(request).enqueue(OpenIdCallback(this))
    }

    /**
     * Posts the openid to the bind endpoint. It dismisses the progress dialog left open by
     * getOpenId, and on success it swaps the two WeChat views the opposite way from
     * DeleteWeChatBindResponseTask.
     */
    fun bindWeChat(openid: String) {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/user/wechatbind",
                HashMap<String, Any>().apply {
                    put("openid", openid)
                },
                object : Callback {
                    // OkHttp calls this off the main thread, so the dialog and toast work is
                    // posted to the UI thread.
                    override fun onFailure(call: Call?, e: IOException?) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                ProgressDialogUtil.dismiss()
                                Toast.makeText(this@BossMineActivity, "网络错误", Toast.LENGTH_LONG).show()
                            }
                        })
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is read and parsed on the network thread, and only the result
                        // is passed into runOnUiThread.
                        val body = response.body()
                        val data = GsonUtil.getInstance()
                                .fromJson<HttpNotResult>(body?.string(),
                                        object : TypeToken<HttpNotResult>() {}.type)
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                ProgressDialogUtil.dismiss()
                                // Success hides the bind entry and shows the unbind entry. A
                                // failure with state 0 opens login, and every outcome toasts the
                                // server message.
                                if (data.isStatus) {
                                    findViewById<TextView>(R.id.tv_wechat).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_wechat_nobind).visibility = View.VISIBLE
                                } else {
                                    if (data.state == 0) {
                                        MainApp.toLogin(this@BossMineActivity)
                                    }
                                }
                                ToastUtil.showLong(this@BossMineActivity, data.message)
                            }
                        })
                    }
                })
    }

    /**
     * Runs on every return to the screen, so the counts refresh each time. The four requests are
     * not ordered, and their callbacks may complete in any order.
     */
    override fun onStart() {
        super.onStart()
        getData()
        // Type 1 goes both in the request and to OrderNumCallback, so the callback knows which
        // count it received.
        getOrderNum(1)
        getPublishNum()
        getMessageNum()
    }

    private fun getMessageNum() {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/message/messagenum",
                HashMap<String, Any>(),
                GetMessageNumCallback(this)
        )
    }

    private fun getPublishNum() {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/sdorder/statistics",
                HashMap<String, Any>(),
                PublishNumCallback(this)
        )
    }

    /**
     * Every order layout ends up here, and every tap sends the same request for the latest-status
     * order.
     */
    override fun onClick(v: View) {
        getLastStateOrder()
    }

    /**
     * 获取最后状态订单
     */
    private fun getLastStateOrder() {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/order/order_newstatus",
                HashMap<String, Any>(),
                GetLastStateOrderCallback(this)
        )
    }

    /**
     * 获取用户信息
     */
    fun getData() {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/user/userinfo",
                HashMap<String, Any>(),
                GetDataCallback(this)
        )
    }

    /**
     * 上传头像
     */
    fun uploadAvatar() {
        // Opens the gallery for a single image with camera, a 1:1 circular crop and compression.
        // Request code 1 must match the branch in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)             // 最大图片选择数量 int
                .imageSpanCount(4)              // 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 MULTIPLE or SINGLE
                .previewImage(true)             // 是否可预览图片 true or false
                .isCamera(true)                 // 是否显示拍照按钮 true or false
                .enableCrop(true)                // 是否裁剪 true or false
                .compress(true)                  // 是否压缩 true or false
                .synOrAsy(true)                 //同步true或异步false 压缩
                .glideOverride(160, 160)        // int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)          // int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)     // 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(true)      // 是否圆形裁剪 true or false
                .showCropFrame(false)           // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)            // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isDragFrame(true)             // 是否可拖动裁剪框(固定)
                .minimumCompressSize(300)       // 小于300kb的图片不压缩
                .scaleEnabled(true)           //裁剪时是否可放大缩小图片 true or false
                .forResult(1)
    }

    /**
     * 图片选择后，上传至服务器
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled. A cancelled picker or any other request
        // does nothing here.
        when (requestCode) {
            1 -> when (resultCode) {
                RESULT_OK -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first item is used, which matches maxSelectNum(1). The compressed
                    // file is preferred when compression ran, otherwise the original path is used.
                    var path = if (selectList[0].isCompressed) {
                        selectList[0].compressPath
                    } else {
                        selectList[0].path
                    }
                    uploadImg(path)
                }
            }
        }
    }

    /**
     * Sends the chosen file path with the parameter type "1"; UploadImgCallback receives this
     * activity to handle the reply.
     */
    private fun uploadImg(file: String) {
        HttpUtil.sendImgRequest(
                "https://service.example/website/mobile/index.php/user/upload",
                HashMap<String, Any>().apply {
                    put("type", "1")
                },
                file,
                UploadImgCallback(this)
        )
    }

    private fun getOrderNum(type: Int) {
        HttpUtil.sendPostRequest(
                "https://service.example/website/mobile/index.php/order/ordernum",
                HashMap<String, Any>().apply {
                    put("type", type)
                },
                OrderNumCallback(this, type)
        )
    }

    /**
     * Passing 0 for both animations removes the exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Unregistering before super.onDestroy stops EventBus from delivering to a destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
