/*
 * Shows the supply-and-demand listing screen: three PublishFragment tabs in a pager, a
 * message-count badge, and a province/city filter picker. The picker is built lazily on the first
 * tap of the title from a bundled "city" JSON asset, and each choice is broadcast as a
 * CityChangeEvent over EventBus. The badge is refreshed by a POST request on every onStart and on
 * every ChatEventBean event. The EventBus registration made in onCreate is undone in onDestroy, so
 * that delivery stops once the activity is destroyed.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import cn.jiguang.dy.Protocol
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.bean.ChatEventBean
import com.pelnoro.common.bean.CityChangeEvent
import com.pelnoro.common.bean.MessageNumInfo
import com.pelnoro.common.fragment.PublishFragment
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxPermissionsTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.wxshare.PublishMoreDialog
import com.pelnoro.home.activity.LoginActivity
import java.io.IOException
import kotlinx.android.synthetic.main.activity_publish_list.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 发布
 */
class PublishListActivity : BaseActivity() {
    /**
     * Parsed root of the city asset; it is assigned in initJsonData before initJsonDatas reads it,
     * and reading it earlier would throw.
     */
    private lateinit var mJsonObj: JSONObject
    /**
     * Picker column one; index 0 is the "全部" entry and the rest are province names in asset order.
     */
    private val mListProvince = ArrayList<String>()
    /**
     * Picker column two, index-aligned with mListProvince: entry i holds the city names of
     * province i, and entry 0 holds one empty string to match "全部".
     */
    private val mListCity = ArrayList<MutableList<String>>()
    private val mListArea = ArrayList<MutableList<MutableList<String>>>()
    /**
     * Built only after the asset parses, so every use is guarded by isInitialized.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    var fragments = ArrayList<Fragment>()
    var tabTitle = arrayOf("承租信息", "出租信息", "安装拆卸")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_list)
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        tv_title.text = "全部"
        tv_title.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(R.drawable.ic_down_city),
            null
        )

        tv_center_title.text = "供求信息"

        tv_title.setOnClickListener {
            // The first tap parses the asset, builds the picker and shows it; later taps reuse the
            // built picker. If parsing throws, the field stays uninitialized and the next tap
            // tries again.
            if (this::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initJsonData()
            }
        }

        tv_home.setOnClickListener { finish() }

        tv_publish.setOnClickListener {
            //发布
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            PublishMoreDialog(this).show()
        }


        tv_mine.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                // The user_type is matched as a string; any value other than 1, 2 or 3 opens
                // nothing.
                when (MainApp.getPreferencesUtil().user.user_type.toString()) {
                    "1" -> {
                        startActivity(Intent(this, BossMineActivity::class.java))
                    }
                    "2" -> {
                        startActivity(Intent(this, com.pelnoro.worker.activity.WorkerMineActivity::class.java))
                    }
                    "3" -> {
                        startActivity(Intent(this, OtherMineActivity::class.java))
                    }
                }
            }
        }

        btn_close.setOnClickListener {
            layout_retry.visibility = View.GONE
        }

        layout_message_num.setOnClickListener {
            if (MainApp.getPreferencesUtil().user.user_id == 0) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            //消息
            startActivity(Intent(this, MessageRecordActivity::class.java))
        }
        // Empty id and title mean the tabs start with no city filter applied.
        initTablayout("", "")
    }

    private fun initTablayout(mID: String, title: String) {
        for ((index, string) in tabTitle.withIndex()) {
            // Each tab gets its 1-based position as its type, so the tabs receive "1", "2" and
            // "3".
            fragments.add(PublishFragment.newInstance((index + 1).toString(), mID, title))
        }
        viewPager.adapter =
                TabPagerAdapter(supportFragmentManager, fragments, tabTitle)
        tabLayout.setViewPager(viewPager)
        // With three pages and a limit of 3, every tab stays alive while the user swipes, instead
        // of being torn down and rebuilt.
        viewPager.offscreenPageLimit = 3
    }


    override fun onStart() {
        super.onStart()
        //获取消息
        getMessageNum()
    }

    /**
     * Runs on the main thread whenever a chat event is posted, so the badge refreshes without
     * waiting for onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatEventBean) {
        //获取消息
        getMessageNum()
    }

    private fun getMessageNum() {
        val builder = HashMap<String, String>()
        HttpUtil.sendPostRequest(
            "https://service.example/website/mobile/index.php/message/messagenumnew",
            builder,
            object : Callback {
                // OkHttp calls back on a background thread, so every view or toast change is
                // posted through runOnUiThread.
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ToastUtil.showLong(this@PublishListActivity, "网络错误")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // A missing body, malformed JSON or a parse exception all become null, and the
                    // method returns without touching the badge.
                    val dataBean = try {
                        GsonUtil.getInstance().fromJson<HttpResult<MessageNumInfo>>(
                            response.body()?.string(),
                            object : TypeToken<HttpResult<MessageNumInfo>>() {
                            }.type
                        )
                    } catch (e: Exception) {
                        null
                    } ?: return
                    runOnUiThread {
                        //更新Message
                        if (!dataBean.isStatus) {
                            return@runOnUiThread
                        }
                        // For example, a count of 5 shows the badge with "5", while a count of 0
                        // or below hides it.
                        if (dataBean.result.count > 0) {
                            tv_message_num.visibility = View.VISIBLE
                            tv_message_num.text = dataBean.result.count.toString()

                        } else {
                            tv_message_num.visibility = View.GONE
                        }
                    }
                }
            })
    }

    private fun getPermissions() {
        RxPermissionsTool.Builder(this)
            .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .initPermission()
    }

    // 读取json文件
    private fun initJsonData() {
        val assetManager = Protocol.mContext.assets
        try {
            val inputStream = assetManager.open("city")

            //InputStream转换
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            val json = String(buffer, charset("UTF-8"))
            mJsonObj = JSONObject(json)
            inputStream.close()
            initJsonDatas()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 初始化列表数据
    private fun initJsonDatas() {
        try {
            // The expected shape is citylist[] of {name, city[] of {name, area[]}}; a missing key
            // throws JSONException, which is caught below.
            val citylist = mJsonObj.getJSONArray("citylist")
            // 添加省份视图
            mListProvince.add("全部")
            val tempa = ArrayList<String>()
            // This placeholder city keeps the "全部" province index-aligned with its city list, so
            // lookups at index 0 stay in range.
            tempa.add("")
            mListCity.add(tempa)
            for (i in 0 until citylist.length()) {
                val cit = citylist.getJSONObject(i)
                val name = cit.getString("name")

                val tempb = ArrayList<String>()
                val city = cit.getJSONArray("city")
                for (j in 0 until city.length()) {
                    val img = city.getJSONObject(j)
                    val namea = img.getString("name")
                    // 遍历某个省里面的的城市列表
                    tempb.add(namea)

                    val tempc = ArrayList<String>()
                    val area = img.getJSONArray("area")
                    for (a in 0 until area.length()) {
                        val areaa = area.getString(a)
                        tempc.add(areaa)
                    }
                }
                // 遍历出省名称
                mListProvince.add(name)
                // Province i+1 and its city list are appended together, which keeps the two lists
                // at the same length.
                mListCity.add(tempb)
            }

            pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    // 给省份视图赋值
                    val provinede = mListProvince[options1]
                    val cityde = mListCity[options1][option2]
                    // Choosing "全部" resets the title; any other choice shows the chosen city with
                    // "市" appended.
                    tv_title.text = if (provinede == "全部") "全部" else cityde + "市"
                    // Posts empty province and city values, which subscribers receive as the
                    // no-filter choice.
                    if (provinede == "全部") {
                        EventBus.getDefault().post(CityChangeEvent("", ""))
                        return@OnOptionsSelectListener
                    }
                    // When a province entry has the same name as its only city, both values get
                    // "市"; for example a province "A" with city "A" posts ("A市", "A市"), while
                    // province "B" with city "C" posts ("B省", "C市").
                    if (provinede == cityde) {
                        EventBus.getDefault().post(CityChangeEvent(mListProvince[options1] + "市", mListCity[options1][option2] + "市"))
                    } else {
                        EventBus.getDefault().post(CityChangeEvent(mListProvince[options1] + "省", mListCity[options1][option2] + "市"))
                    }
                }).build()

            // Passing null as the third level gives a picker with two columns, province and city.
            pvOptions.setPicker(mListProvince, mListCity, null)
            pvOptions.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
