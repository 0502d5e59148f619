/*
 * Shows one job-seeker posting, using the "id" extra from the launching Intent. getData fetches
 * the detail on start, fills the views, and stores accept_id, phone, name and order_type. The
 * phone and chat buttons read those fields later. Until the response arrives, the fields keep
 * their empty defaults. Both buttons first send a user whose user_id is 0 to LoginActivity.
 * Calling additionally posts the same id to the server and opens the dialer only after a
 * successful reply.
 */
package com.pelnoro.recruitment.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.ChatActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.bean.UserInfo
import com.pelnoro.recruitment.bean.RecruitDeatilInfo
import kotlinx.android.synthetic.main.activity_job_wanted_detail.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class JobWantedDeatilActivity : AppCompatActivity() {

    /**
     * Set from info.uid once the detail loads; passed to ChatActivity as "accept_id".
     */
    var accept_id = ""
    /**
     * Holds info.user_name, which this screen uses both as the number to dial and as the source of
     * the masked fallback name.
     */
    var phone = ""
    /**
     * Chat title: company name, else nickname, else the masked phone; built in getData.
     */
    var name = ""
    /**
     * Copied from info.order_status; the value "2" blocks calling in uploadCallPhone.
     */
    var order_type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_wanted_detail)
        initView()
    }

    private fun initView() {
        this.iv_back.setImageResource(R.drawable.ic_back_white)
        this.iv_back.setOnClickListener { finish() }
        this.tv_center_title.text = "求职详情"

        // A user_id of 0 is treated as not logged in.
        btn_phone.setOnClickListener {
            val user: UserInfo = MainApp.getPreferencesUtil().user
            if(user.user_id == 0){
                startActivity(Intent(this,LoginActivity::class.java))
            }else uploadCallPhone()
        }

        btn_chat.setOnClickListener {
            val user: UserInfo = MainApp.getPreferencesUtil().user
            if(user.user_id == 0) startActivity(Intent(this,LoginActivity::class.java))
            else startActivity(Intent(this,ChatActivity::class.java)
                        .putExtra("type","1")
                        .putExtra("accept_id",accept_id)
                        .putExtra("name",name))
        }

        // Runs after the listeners are set; the request is asynchronous, so the fields above fill
        // in only when its response is handled.
        getData()
    }

    /**
     * desc:拨打电话之前需要上传到服务器
     */
    private fun uploadCallPhone() {
        // Checked before any request, so an expired posting causes no network call.
        if (order_type == "2") {
            ToastUtil.showLong(this@JobWantedDeatilActivity,"信息已过期，无法联系该用户。")
            return
        }
        ProgressDialogUtil.showProgressDialog(this,"正在联系...")
        val params = HashMap<String, String>()
        params["id"] = intent.getStringExtra("id")
        // OkHttp invokes these callbacks on a background thread, so every view or toast call is
        // wrapped in runOnUiThread.
        HttpUtil.sendPostRequest("https://api.recruit.example/website/mobile/index.php/job/add_phonenum",params,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@JobWantedDeatilActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed with Gson on the background thread; only the result
                // is handed to the UI thread.
                val data = GsonUtil.getInstance()
                        .fromJson<HttpNotResult>(response.body().string(),
                                object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if(data.isStatus){
                        // Checked again because getData may have set order_type while this request
                        // was in flight.
                        if (order_type == "2") {
                            ToastUtil.showLong(this@JobWantedDeatilActivity,"信息已过期，无法联系该用户。")
                            return@runOnUiThread
                        }
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:$phone")
                        intent.data = data
                        startActivity(intent)
                    }else ToastUtil.showLong(this@JobWantedDeatilActivity,data.message)
                }
            }
        })

    }

    private fun getData(){
        val params = HashMap<String, String>()
        params["id"] = intent.getStringExtra("id")
        HttpUtil.sendPostRequest("https://api.recruit.example/website/mobile/index.php/job/detail",params,object : Callback{
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@JobWantedDeatilActivity,"网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance()
                        .fromJson<HttpResult<RecruitDeatilInfo>>(response.body().string(),
                                object : TypeToken<HttpResult<RecruitDeatilInfo>>() {}.type)
                runOnUiThread {
                    if(data.isStatus){
                        val info = data.result

                        accept_id = info.uid
                        phone = info.user_name
                        // Example: company_name and nick_name both empty with phone "13812345678"
                        // gives "138****5678".
                        name = if(info.company_name.length > 0) info.company_name else {
                            if(info.nick_name.length > 0) info.nick_name else
                                phone.take(3) + "****" + phone.takeLast(4)
                        }
                        order_type = info.order_status

                        tv_position_name.text = "求职职位：" + info.title
                        // Unlike name, this skips company_name and falls back from nickname
                        // straight to the masked user_name.
                        tv_name.text = if (info.nick_name.length > 0) info.nick_name else info.user_name.take(3) + "****" + info.user_name.takeLast(4)
                        if (info.price_type == "2") tv_price.text = "面议"      //价格类型为2时面议
                        else tv_price.text = info.job_benefits_low + "—" + info.job_benefits_high
                        // An experience value of "无" is shown as a longer phrase; any other value
                        // is shown as received.
                        tv_work_experience.text = if (info.exper_require == "无")  "无工作经验" else info.exper_require    //经验要求

                        tv_work_address.text = "区域要求：" + info.province + " " + info.city + " " + info.area
                        // Same region as above without the label, for the second address view.
                        tv_work_address2.text = "" + info.province + " " + info.city + " " + info.area
                        tv_work_undergo.text = info.work_exper

                        // Same price rule as tv_price, repeated for the second price view.
                        if (info.price_type == "2") tv_price2.text = "面议"      //价格类型为2时面议
                        else tv_price2.text = info.job_benefits_low + "—" + info.job_benefits_high

                        tv_other.text = if (info.other_require.isNotEmpty()) info.other_require else "无"
                        // is_show "0" hides the phone section; any other value, including empty,
                        // shows it.
                        layout_phone.visibility =
                                if(info.is_show == "0") View.GONE else View.VISIBLE

                        // One new ImageView is appended per image URL; existing views are never
                        // cleared, so each call adds more.
                        info.image.forEachIndexed{_,pic ->
                            //////获取屏幕宽度
                            @Suppress("DEPRECATION")
                            windowManager.getDefaultDisplay()
                            @Suppress("DEPRECATION")
                            val wm = windowManager.getDefaultDisplay()
                            //////创建对象
                            val dm = DisplayMetrics()
                            //////获取屏幕信息
                            @Suppress("DEPRECATION")
                            wm.getMetrics(dm)
                            val imageView = ImageView(this@JobWantedDeatilActivity)
                            imageView.scaleType = ImageView.ScaleType.FIT_XY
                            imageView.setPadding(20,0,20,0)
                            imageView.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            //////设置图片的最小高度
                            imageView.minimumHeight = dm.widthPixels * 3 / 4 - 40
                            ImageLoaderUtil.load(this@JobWantedDeatilActivity,pic,imageView)
                            layout_pics.addView(imageView)
                        }
                    }else{
                        // A state of 0 also opens the login flow, and the server message is still
                        // shown afterwards.
                        if(data.state == 0) MainApp.toLogin(this@JobWantedDeatilActivity)
                        ToastUtil.showLong(this@JobWantedDeatilActivity,data.message)
                    }
                }
            }
        })
    }

}
