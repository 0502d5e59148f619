/*
 * Shows one recruitment post, looked up by the "id" intent extra, and lets a signed-in user phone
 * or chat with the person who posted it. onCreate inflates the layout, and initView wires the
 * back, phone and chat buttons before calling getData. getData posts the id to the detail endpoint
 * and, on the UI thread, fills the views and stores accept_id, name, phone and order_type. The
 * phone and chat handlers read those fields, so until that response arrives they still hold empty
 * strings. uploadCallPhone posts the same id to a second endpoint and opens the dialer only when
 * that request succeeds.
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
import com.pelnoro.recruitment.bean.RecruitDeatilInfo
import kotlinx.android.synthetic.main.activity_recruitment_detail.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class RecruitmentDetailActivity : AppCompatActivity() {

    /**
     * These four fields start empty and are set only in getData's success branch. Chat sends
     * accept_id and name, dialing uses phone, and an order_type of "2" blocks calling.
     */
    var accept_id = ""
    var name = ""
    var phone = ""
    var order_type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruitment_detail)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "招聘详情"

        btn_phone.setOnClickListener {
            // A user_id of 0 counts as not signed in, so the login screen opens instead.
            if (MainApp.getPreferencesUtil().user.user_id != 0)
                uploadCallPhone()
            else
                startActivity(Intent(this, LoginActivity::class.java))
        }
        btn_chat.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id != 0)
                // ChatActivity receives type "1" plus the poster's uid and display name as stored
                // by getData.
                startActivity(Intent(this, ChatActivity::class.java)
                        .putExtra("type", "1")
                        .putExtra("accept_id",accept_id)
                        .putExtra("name",name))
            else
                startActivity(Intent(this, LoginActivity::class.java))
        }
        // The detail request starts only after the listeners are attached, so early clicks act on
        // empty fields.
        getData()
    }

    private fun uploadCallPhone() {
        // An expired post is refused before any request is sent. The check is repeated in
        // onResponse because getData's response can set order_type while this request is in
        // flight.
        if (order_type == "2") {
            ToastUtil.showLong(this@RecruitmentDetailActivity, "信息已过期，无法联系该用户。")
            return
        }
        ProgressDialogUtil.showProgressDialog(this, "正在联系...")
        val map = HashMap<String, String>()
        val id = intent.getStringExtra("id")
        // Both requests identify the post by the same "id" extra.
        map["id"] = id
        HttpUtil.sendPostRequest("https://recruit.example/website/mobile/index.php/job/add_phonenum", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp callbacks run off the main thread, so dismissing the dialog and showing
                // toasts are posted with runOnUiThread.
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@RecruitmentDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the background thread, and only the view work
                // moves to the UI thread.
                val json = response.body().string()
                val data = GsonUtil.getInstance().fromJson<HttpNotResult>(json, object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        if(order_type=="2"){
                            ToastUtil.showLong(this@RecruitmentDetailActivity, "信息已过期，无法联系该用户。")
                        }else {
                            // ACTION_DIAL only fills the number into the dialer. It does not place
                            // the call, so no call permission is used.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + phone)
                            startActivity(intent)
                        }
                    } else
                        ToastUtil.showLong(this@RecruitmentDetailActivity, data.message)
                }
            }
        })
    }

    private fun getData() {
        val map = HashMap<String, String>()
        val id = intent.getStringExtra("id")
        map["id"] = id
        HttpUtil.sendPostRequest("https://recruit.example/website/mobile/index.php/job/detail", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@RecruitmentDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = response.body().string()
                val data = GsonUtil.getInstance().fromJson<HttpResult<RecruitDeatilInfo>>(json, object : TypeToken<HttpResult<RecruitDeatilInfo>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        accept_id = data.result.uid
                        // The phone number is taken from the user_name field of the result.
                        phone = data.result.user_name
                        // 显示名称：公司名，其次昵称，否则打码手机号
                        var company_name = data.result.company_name
                        // The display name is the company name, then the nickname, then the masked
                        // phone. For example, "12345678901" becomes "123****8901". With fewer than
                        // seven characters the two parts overlap, so "12345" gives "123****2345".
                        if (company_name.isNotEmpty()) {
                        } else if (data.result.nick_name.isNotEmpty()) {
                            company_name = data.result.nick_name
                        } else {
                            company_name = phone.take(3) + "****" + phone.takeLast(4)
                        }
                        name=company_name
                        order_type=data.result.order_status
                        tv_position_name.text = data.result.title
                        // A price_type of "2" shows 面议 (negotiable) instead of a low—high range.
                        // This header line appends "/月", but tv_price2 below does not.
                        if (data.result.price_type == "2") {
                            tv_price.text = "面议"
                        } else
                            tv_price.text = data.result.job_benefits_low + "—" + data.result.job_benefits_high + "/月"
                        tv_info.text = data.result.recruit_number + "人"
                        // Unlike name, this label skips the nickname and shows "个人" (personal)
                        // when there is no company name.
                        tv_company_name.text = if (data.result.company_name.isNotEmpty()) data.result.company_name else "个人"
                        tv_time.text = data.result.add_time
                        tv_work_address.text = data.result.province + " " + data.result.city + " " + data.result.area
                        tv_warehouse_address.text = data.result.address
                        if (data.result.price_type == "2") {
                            tv_price2.text = "面议"
                        } else
                            tv_price2.text = data.result.job_benefits_low + "—" + data.result.job_benefits_high
                        tv_work_experience.text = data.result.exper_require
                        tv_age.text = data.result.recruit_age
                        tv_other.text = if (data.result.other_require.isNotEmpty()) data.result.other_require else "无"
                        // Only an is_show of "0" hides the phone section. Any other value,
                        // including empty, shows it.
                        if (data.result.is_show == "0") {
                            layout_phone.visibility = View.GONE
                        } else
                            layout_phone.visibility = View.VISIBLE
//                        图片
                        val images = data.result.image
                        // One ImageView is created per image URL and appended to layout_pics in
                        // list order.
                        for (i in 0 until images.size) {
                            val windowPx = windowManager.defaultDisplay
                            val dm = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(dm)
                            val iv = ImageView(this@RecruitmentDetailActivity)
                            iv.scaleType = ImageView.ScaleType.FIT_XY
                            iv.setPadding(20, 0, 20, 0)
                            iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // The minimum height is three quarters of the screen width, less the
                            // 40 px of side padding. For a 1080 px wide screen: 1080 * 3 / 4 − 40
                            // = 770. WRAP_CONTENT still lets the view grow taller.
                            iv.minimumHeight = dm.widthPixels * 3 / 4 - 40
                            ImageLoaderUtil.load(this@RecruitmentDetailActivity, images[i], iv)
                            layout_pics.addView(iv)
                        }
                    } else {
                        // A state of 0 on failure also sends the user to login through
                        // MainApp.toLogin. The server message is shown either way.
                        if (data.state == 0) {
                            MainApp.toLogin(this@RecruitmentDetailActivity)
                        }
                        ToastUtil.showLong(this@RecruitmentDetailActivity, data.message)
                    }
                }
            }
        })
    }
}
