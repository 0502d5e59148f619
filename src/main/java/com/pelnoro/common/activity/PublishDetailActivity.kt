/*
 * Shows the detail page of one published listing, identified by the "order_id" intent extra. On
 * create it wires the header buttons and then posts that id to a detail endpoint; OkHttp delivers
 * the JSON reply on a background thread, where Gson parses it, and the views are filled on the UI
 * thread. The same reply sets the four fields phone, order_type, store_id and store_name, which
 * the store, chat and call buttons read later. Calling first posts to a second endpoint and opens
 * the dialer only after the server reports success and the listing status isn't "3".
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.bean.BannerTypeBean
import com.pelnoro.common.bean.PublishDeatilInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.NetImageHolderView280
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity
import com.pelnoro.home.bean.UserInfo
import kotlinx.android.synthetic.main.activity_publishdetail.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

class PublishDetailActivity : BaseActivity() {
    /**
     * These four fields are empty until getData's response arrives, so a tap on store, chat or
     * call before then passes empty strings.
     */
    var phone = ""
    var order_type = ""
    var store_id = ""
    var store_name = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publishdetail)

        initView()
    }

    /**
     * Sets up the click listeners before getData runs, so each listener reads the fields at tap
     * time rather than when it is registered.
     */
    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }

        tv_store.setOnClickListener {
            startActivity(Intent(this, ManufacturerActivity::class.java).putExtra("store_id", store_id))
        }
        // A stored user_id of 0 counts as not logged in; such users go to the login screen and no
        // call record is sent.
        tv_call_phone.setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            val user: UserInfo = preferencesUtil.user
            if (user.user_id != 0) {
                uploadCallPhone()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // Opens a chat with type "0", using the publisher's id as accept_id and the possibly
        // masked store_name as the title.
        tv_chat.setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java).putExtra("type", "0")
                    .putExtra("accept_id", store_id).putExtra("name", store_name))
        }
        getData()
    }

    /**
     * Shows a progress dialog and posts store_id under the key "user_id" together with the order
     * id. Both callbacks dismiss the dialog on the UI thread, so it closes on either outcome.
     */
    private fun uploadCallPhone() {
        ProgressDialogUtil.showProgressDialog(this, "加载中...")
        val map = HashMap<String, String>()
        map["user_id"] = store_id
        map["order_id"] = intent.getStringExtra("order_id")
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/parts/add_phonenum", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and parsed on the OkHttp thread; only the view work below is
                // moved to the UI thread.
                val data: HttpNotResult = GsonUtil.getInstance().fromJson(response.body().string(),
                        object : TypeToken<HttpNotResult>() {
                        }.type)

                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        // order_type holds the listing's order_status from getData; "3" blocks
                        // dialing even when the server accepted the call record.
                        if (order_type.equals("3")) {
                            ToastUtil.showLong(this@PublishDetailActivity, "信息已过期，无法联系该用户。")
                        } else {
                            // ACTION_DIAL only fills the number into the dialer, and the user
                            // still presses call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:$phone")
                            intent.data = data
                            startActivity(intent)
                        }
                    } else {
                        ToastUtil.showLong(this@PublishDetailActivity, data.message)
                    }
                }
            }
        })
    }


    /**
     * Loads the listing and fills every view in one UI-thread pass. On a failed status only the
     * server message is shown and the fields stay empty.
     */
    private fun getData() {
        ProgressDialogUtil.showProgressDialog(this, "加载中...")
        val map = HashMap<String, String>()
        map["order_id"] = intent.getStringExtra("order_id")
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/detail", map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@PublishDetailActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResult<PublishDeatilInfo> = GsonUtil.getInstance().fromJson(response.body().string(),
                        object : TypeToken<HttpResult<PublishDeatilInfo>>() {
                        }.type)

                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data.isStatus) {
                        store_id = data.result.user_id
                        phone = data.result.phone
                        order_type = data.result.order_status
                        // With no supply_name, the phone is masked to its first three and last
                        // four digits: "12345678901" becomes "123****8901".
                        store_name = if (data.result.supply_name.length == 0) phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                        else data.result.supply_name

                        // Videos are added first as type 1, then images as type 0. The click
                        // handler depends on this order because it treats any position below the
                        // video count as a video.
                        val banners = ArrayList<BannerTypeBean>()
                        for (i in 0 until data.result.video.size) {
                            val bannerBean = BannerTypeBean()
                            bannerBean.type = 1;
                            bannerBean.url = data.result.video.get(i)
                            banners.add(bannerBean);
                        }
                        for (i in 0 until data.result.image.size) {
                            val bannerBean = BannerTypeBean()
                            bannerBean.type = 0;
                            bannerBean.url = data.result.image.get(i)
                            banners.add(bannerBean);
                        }
                        // With zero or one item in total, looping and the indicator dots are
                        // turned off. For example, one video and no images gives 1, so the banner
                        // stays still.
                        val isSingle = data.result.video.size + data.result.image.size <= 1

                        val convenientBanner = findViewById<ConvenientBanner<BannerTypeBean>>(R.id.convenientBanner)
                        convenientBanner.setPages(object : CBViewHolderCreator {
                            override fun getLayoutId(): Int {
                                return R.layout.item_banner_item280
                            }

                            // Each page is built from the item_banner_item280 layout and bound by
                            // NetImageHolderView280.
                            override fun createHolder(itemView: View): Holder<*> {
                                return NetImageHolderView280(itemView, this@PublishDetailActivity)
                            }
                        }, banners)
                                .setPageIndicator(intArrayOf(R.drawable.ic_indicator_white, R.drawable.ic_indicator_primary))
                                .setPointViewVisible(!isSingle)
                                .setCanLoop(!isSingle)
                                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                                .setPointViewVisible(!isSingle)
                                .setOnItemClickListener {
                                    // With 2 videos and 3 images, positions 0 and 1 open
                                    // VideoInfoActivity and positions 2 to 4 open PicInfoActivity,
                                    // each with that banner's url.
                                    if (it < data.result.video.size) {
                                        val intent = Intent(this@PublishDetailActivity, VideoInfoActivity::class.java).putExtra("title", "视频详情")
                                        startActivity(intent.putExtra("data", banners.get(it).url))
                                    } else {
                                        val intent = Intent(this@PublishDetailActivity, PicInfoActivity::class.java)
                                        startActivity(intent.putExtra("data", banners.get(it).url))
                                    }
                                }
                                .startTurning()
                        convenientBanner.getChildAt(0).tag = "0"

                        // Besides the banner, every image is also added as a full-width ImageView
                        // to layout_pics, in response order.
                        for (j in 0 until data.result.image.size) {
                            val wm = windowManager
                            windowManager.defaultDisplay
                            val metrics = DisplayMetrics()
                            wm.defaultDisplay.getMetrics(metrics)
                            val iv = ImageView(this@PublishDetailActivity)
                            iv.setScaleType(ImageView.ScaleType.FIT_XY)
                            iv.setPadding(20, 0, 20, 0)
                            iv.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT))
                            // The minimum height is three quarters of the screen width minus 40,
                            // the total horizontal padding. A 1080-pixel-wide screen gives 810 -
                            // 40 = 770.
                            iv.minimumHeight = metrics.widthPixels * 3 / 4 - 40
                            ImageLoaderUtil.load(this@PublishDetailActivity, data.result.image[j], iv)
                            layout_pics.addView(iv)
                        }
                        // The type-3 section is shown only for type "3" and hidden for every other
                        // type.
                        if (data.result.type.equals("3")) {
                            layout_type3.visibility = View.VISIBLE
                        } else {
                            layout_type3.visibility = View.GONE
                        }
                        // Type "4" uses the store layout, the goods_province and goods_city
                        // location and its own negotiable-price text. A nationwide flag of "1"
                        // replaces the city text. All other types use province and city and hide
                        // the store layout.
                        if (data.result.type.equals("4")) {
                            tv_center_title.text = "配件详情"
                            tv_address_type.text = "发货地:"
                            layout_store.visibility = View.VISIBLE
                            tv_city.text = data.result.goods_province + "  " + data.result.goods_city
                            if (data.result.is_country.equals("1")) {
                                tv_city.text = "全国多仓发货"
                            }
                            layout_other.visibility = View.GONE
                            // A price_type of "1" shows unit_price per unit, for example "50元/台".
                            // Any other value shows the negotiable text.
                            tv_price.text = if (data.result.price_type.equals("1")) data.result.unit_price + "元/" + data.result.unit else "价格好说，聊聊再定"
                        } else {
                            tv_center_title.text = "供需详情"
                            tv_address_type.text = "所在城市:"
                            layout_store.visibility = View.GONE
                            tv_city.text = data.result.province + "  " + data.result.city
                            layout_other.visibility = View.VISIBLE
                            tv_price.text = if (data.result.price_type.equals("1")) data.result.unit_price + "元/" + data.result.unit else "价格面议"
                        }
                        // Type "4" uses the listing title as the heading; other types use the
                        // address.
                        tv_publish_title.text = if (data.result.type.equals("4")) data.result.title else data.result.address

                        // Loads the avatar with rounded corners and falls back to the default
                        // avatar drawable.
                        ImageLoaderUtil.loadCorners(this@PublishDetailActivity, data.result.avatar, iv_avatar, -1, R.drawable.ic_default_avatar)
                        // Repeats the same masking rule used for store_name above.
                        if (data.result.supply_name.length > 0) {
                            tv_manufacturer_name.text = data.result.supply_name
                        } else {
                            tv_manufacturer_name.text = phone.substring(0, 3) + "****" + phone.substring(phone.length - 4, phone.length)
                        }
                        // An is_supply_check of "1" gives the certified text with the colored
                        // badge; any other value gives the gray badge.
                        tv_auth.text = if (data.result.is_supply_check.equals("1")) "已认证" else "未认证"
                        if (data.result.is_supply_check.equals("1")) {
                            tv_auth.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vip, 0)
                        } else {
                            tv_auth.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vip_gray, 0)
                        }
                        tv_time.text = data.result.add_time
                        tv_look.text = data.result.view_num
                        tv_num.text = data.result.equipment + "台"
                        // A floor_height of "0" clears the text instead of showing zero floors.
                        tv_floor.text = if (!data.result.floor_height.equals("0")) "楼层高度：" + data.result.floor_height + "层" else ""

                        // Types outside "1" to "4" leave the text as the layout set it.
                        when (data.result.type) {
                            "1" -> tv_publish_type.text = "发布类型：承租吊篮"
                            "2" -> tv_publish_type.text = "发布类型：出租吊篮"
                            "3" -> tv_publish_type.text = "发布类型：安装拆卸"
                            "4" -> tv_publish_type.text = "发布类型：配件行情"
                            else -> {
                            }
                        }
                        // For type "3", a sub_type of "1" or "2" overwrites the text set just
                        // above, so this block has to run after the when.
                        if (data.result.type.equals("3")) {
                            when (data.result.sub_type) {
                                "1" -> tv_publish_type.text = "发布类型：吊篮安装"
                                "2" -> tv_publish_type.text = "发布类型：吊篮拆卸"
                                else -> {
                                }
                            }
                        }
                        // Empty content or trans_desc falls back to a no-description placeholder.
                        tv_content.text = if (data.result.content.length > 0) data.result.content else "暂无描述"
                        tv_trans.text = if (data.result.trans_desc.length > 0) data.result.trans_desc else "暂无描述"
                        // A validity_date of "0" shows the long-term label in place of
                        // expire_date.
                        tv_time_type.text = if (data.result.validity_date == "0") "长期" else data.result.expire_date
                        tv_name.text = data.result.contacts
                    } else {
                        // A failed status shows only the server's message; the progress dialog was
                        // already dismissed above.
                        ToastUtil.showLong(this@PublishDetailActivity, data.message)
                    }
                }
            }
        })
    }
}
