/*
 * Shows a paged, filterable list of parts listings in a grid of one or two columns, with a banner
 * and a header row of filter controls above it. Every filter control (category tab, condition
 * popup, certification checkbox, region picker, sort buttons, price toggle) writes its own field
 * and then calls getData(true), which builds the query from all of them at once, so the filters
 * combine. Network callbacks run off the UI thread and post their view work through runOnUiThread.
 * Setup order matters: header_view is inflated in initRecyclerView before initHeaderView and
 * getData read its children. The banner interval is fetched first and then passed on to the banner
 * request.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.adapter.PartsAdapter
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.bean.PartsBannerInfo
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.bean.TabIconBean
import com.pelnoro.common.util.CityListUtils
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.PartsNetImageHolderView
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.LoginActivity
import com.zyyoona7.popup.EasyPopup
import java.io.IOException
import kotlinx.android.synthetic.main.activity_new_parts_list.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class NewPartsListActivity : BaseActivity() {
    lateinit var adapter: PartsAdapter
    lateinit var header_view: View
    lateinit var mCirclePop: EasyPopup
    lateinit var pvOptions: OptionsPickerView<String>
    val mTabEntities = ArrayList<CustomTabEntity>()
    var tab_list = ArrayList<PartsTabInfo>()
    /**
     * Starts as "0" to match the id of the synthetic "全部" tab that getTabs puts at position 0, so
     * the first query is the same as picking that tab.
     */
    var cat_id = "0"
    /**
     * Starts with two columns to match the default list_state of 2; setAdapterType changes
     * spanCount to match the item layout.
     */
    var manager = GridLayoutManager(this, 2)
    /**
     * One-based page index. A refresh resets it to 1 and each load-more increments it before the
     * request, and the response handler uses page == 1 to choose between replacing and appending.
     */
    var page = 1
    /**
     * Row data shown by the adapter; the child-click handler indexes it by adapter position to
     * find the phone number and order_id.
     */
    var list = ArrayList<DemandInfo>()
    /**
     * 1 is default order, 2 is browse order, and 3 and 4 are the two price directions toggled by
     * tv_price; setTextPriceType draws 3 with ic_price_reduce and 4 with ic_price_increase.
     */
    var sort = 1
    /**
     * 0, 1 or 2, set by the tv_all, tv_new and tv_old entries of the condition popup.
     */
    var parts_new_old = 0
    /**
     * An empty province and city mean no region filter; the region picker in initOptions sets
     * both.
     */
    var goods_province = ""
    var goods_city = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_parts_list)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "配件商城"
        tv_more.setOnClickListener {
            startActivity(Intent(this, MoreClassifyActivity::class.java))
        }

        // Returning false leaves the key event unconsumed, so the EditText still gets its default
        // key handling after the search screen is launched.
        et_find.setOnKeyListener { _, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) {
                val keyword = et_find.text.toString()
                RxKeyboardTool.hideKeyboard(this, et_find)
                // CLEAR_TOP brings an existing FindPartsActivity in the task to the front and
                // removes the activities above it, instead of stacking another copy.
                startActivity(Intent(this, FindPartsActivity::class.java)
                        .putExtra("key_word", keyword)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
            false
        }
        initPopContent()
        initRecyclerView()
        getTabs()
    }


    var list_state = 2  //1-表示单列，2-表示双列
    /**
     * Changes the grid span and the adapter's item type together so that the column count and the
     * row layout stay in step; notifyDataSetChanged then rebinds every visible row in the new
     * layout.
     */
    private fun setAdapterType(type: Int) {
        manager.spanCount = type
        adapter.type = type
        adapter.notifyDataSetChanged()
    }

    private fun initPopContent() {
        // The popup is built once and reused; showAsDropDown in initHeaderView anchors it under
        // tv_search.
        mCirclePop = EasyPopup.create()
            .setContentView(this, R.layout.pop_parts_screen, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setAnimationStyle(R.style.BottomPopAnim)
            .setFocusAndOutsideEnable(true)
            .apply()

        // These handlers touch header_view, which is only assigned later in initRecyclerView; they
        // can only fire after the popup is opened from that header, so it is set by then.
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_all).setOnClickListener {
            header_view.findViewById<TextView>(R.id.tv_search).text = "全部"
            parts_new_old = 0
            mCirclePop.dismiss()
            getData(true)
        }
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_new).setOnClickListener {
            header_view.findViewById<TextView>(R.id.tv_search).text = "全新"
            parts_new_old = 1
            mCirclePop.dismiss()
            getData(true)
        }
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_old).setOnClickListener {
            header_view.findViewById<TextView>(R.id.tv_search).text = "二手"
            parts_new_old = 2
            mCirclePop.dismiss()
            getData(true)
        }
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener {
            getData(true)
        }
        // Inflated without a parent because the adapter attaches it as a header; initHeaderView
        // and getData both read its children.
        header_view = layoutInflater.inflate(R.layout.header_new_parts_list, null)
        recyclerView.layoutManager = manager
        adapter = PartsAdapter(list, list_state)
        recyclerView.adapter = adapter
        adapter.addHeaderView(header_view)
        // Reaching the end of the list requests the next page; getData(false) increments page
        // before sending.
        adapter.setOnLoadMoreListener({
            getData(false)
        }, recyclerView)
        // A position indexes list directly, so it has to match the rows the adapter is showing.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_call -> {
                    val user = MainApp.getPreferencesUtil().user
                    // A user_id of 0 is treated as not logged in and sent to LoginActivity instead
                    // of the dialer.
                    if (user.user_id != 0) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:" + list[position].phone)
                        intent.data = data
                        startActivity(intent)
                    } else {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                }
                R.id.btn_purchase -> {
                    startActivity(Intent(this, PublishDetailActivity::class.java).putExtra("order_id", list[position].order_id))
                }
                R.id.layout_new -> {
                    startActivity(Intent(this, PublishDetailActivity::class.java).putExtra("order_id", list[position].order_id))
                }
            }
        }
        // The header listeners must be attached and its views ready before the first getData,
        // which reads the cb_auth checkbox.
        initHeaderView()
        getData(true)
    }

    /**
     * Sends one page request built from the current filters. Example: after page 1 has loaded, a
     * load-more sends page 2, while any filter change sends page 1 again and replaces the list.
     */
    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val requestPage = page

        val parameter = HashMap<String, Any>()
        parameter["type"] = 4
        parameter["page"] = page
        parameter["cat_id"] = cat_id
        parameter["sort"] = sort
        parameter["parts_new_old"] = parts_new_old
        // The certification filter is read from the checkbox at request time, not stored in a
        // field.
        parameter["is_auth"] = if (header_view.findViewById<CheckBox>(R.id.cb_auth).isChecked) 1 else 0
        parameter["goods_province"] = goods_province
        parameter["goods_city"] = goods_city
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/parts/list", parameter, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    if (!isRefresh && page == requestPage) page--
                    complete()
                    ToastUtil.showLong(this@NewPartsListActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed on the OkHttp thread, and only the result is handed to the UI
                // thread.
                val data = GsonUtil.getInstance().fromJson<HttpResultList<DemandInfo>>(response.body().string(), object : TypeToken<HttpResultList<DemandInfo>>() {}.type)
                runOnUiThread {
                    // Ends the refresh and load-more spinners whatever the response status is.
                    complete()
                    if (data.isStatus) {
                        // The first page replaces the data and clears any old empty-state footer;
                        // an empty first page adds footer_nodata with a pull-to-refresh hint.
                        if (page == 1) {
                            list = data.result as ArrayList<DemandInfo>
                            adapter.setNewData(list)
                            adapter.removeAllFooterView()
                            if (list.size < 1) {
                                val footer_view = layoutInflater.inflate(R.layout.footer_nodata, null)
                                footer_view.findViewById<TextView>(R.id.tv_empty).text = "暂无相关信息，下拉刷新"
                                adapter.addFooterView(footer_view)
                            }
                        } else {
                            adapter.addData(data.result)
                        }
                        // Fewer than 10 items is taken as the last page; for example, 7 items on
                        // page 3 makes loadMoreEnd stop further load-more calls until the next
                        // refresh.
                        if (data.result.size < 10)
                            adapter.loadMoreEnd()
                    } else {
                        ToastUtil.showLong(this@NewPartsListActivity, data.message)
                    }
                }
            }

        })
    }

    private fun initHeaderView() {
        // Any change to the checkbox refreshes from page 1; getData reads its checked state
        // directly.
        header_view.findViewById<CheckBox>(R.id.cb_auth).setOnCheckedChangeListener { _, _ ->
            getData(true)
        }
        header_view.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            mCirclePop.showAsDropDown(header_view.findViewById<TextView>(R.id.tv_search))
        }
        header_view.findViewById<LinearLayout>(R.id.layout_city).setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            // The picker is built on the first tap, and initOptions shows it itself; later taps
            // reuse the same picker.
            if (this::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initOptions()
            }
        }
        header_view.findViewById<RadioButton>(R.id.rb_default).setOnCheckedChangeListener { _, b ->
            if (b) {
                sort = 1
                setTextPriceType(sort)
                getData(true)
            }
        }
        header_view.findViewById<RadioButton>(R.id.rb_browse).setOnCheckedChangeListener { _, b ->
            if (b) {
                sort = 2
                setTextPriceType(sort)
                getData(true)
            }
        }
        header_view.findViewById<TextView>(R.id.tv_price).setOnClickListener {
            // Clearing the group unchecks both sort buttons; their listeners get false and do
            // nothing, so only the price request below is sent.
            if (header_view.findViewById<RadioButton>(R.id.rb_browse).isChecked || header_view.findViewById<RadioButton>(R.id.rb_default).isChecked) {
                header_view.findViewById<RadioGroup>(R.id.rg_search).clearCheck()
            }
            // Toggles between 4 and 3, so the first tap from sort 1 or 2 gives 4 and the next tap
            // gives 3.
            sort = if (sort == 4) {
                3
            } else {
                4
            }
            setTextPriceType(sort)
            getData(true)
        }

        header_view.findViewById<CheckBox>(R.id.cb_change).setOnCheckedChangeListener { _, b ->
            list_state = if (b) 2 else 1
            setAdapterType(list_state)
        }
        getTurningTime()
    }

    /**
     * Fetches settings and passes roll_time to getBanners, so the banner only loads when this
     * request succeeds.
     */
    private fun getTurningTime() {
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/index/set", HashMap<String, Any>(), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@NewPartsListActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call?, response: Response) {
                run {
                    val data = GsonUtil.getInstance().fromJson<HttpResult<MoneyInfo>>(response.body()?.string(), object : TypeToken<HttpResult<MoneyInfo>>() {}.type)
                    runOnUiThread {
                        if (data.isStatus) {
                            getBanners(data.result.roll_time.toLong())
                        }
                    }
                }
            }
        })
    }

    /**
     * Loads the banner pages into the header's ConvenientBanner and starts auto-scrolling at the
     * given interval in seconds.
     */
    fun getBanners(turningTime: Long) {
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/parts/roll", HashMap<String, Any>(), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@NewPartsListActivity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = GsonUtil.getInstance().fromJson<HttpResultList<PartsBannerInfo>>(response.body()?.string(), object : TypeToken<HttpResultList<PartsBannerInfo>>() {}.type)
                runOnUiThread {
                    // With zero or one page the banner neither loops nor shows indicator dots.
                    val sigleItem = data.result.size <= 1//轮播个数为一时，不滚动，不显示indicator
                    val banner: ConvenientBanner<PartsBannerInfo> = header_view.findViewById(R.id.convenientBanner)
                    banner.setPages(object : CBViewHolderCreator {
                        override fun getLayoutId(): Int {
                            return R.layout.item_banner_item
                        }

                        override fun createHolder(itemView: View): Holder<PartsBannerInfo> {
                            return PartsNetImageHolderView(itemView, this@NewPartsListActivity)
                        }

                    }, data.result)
                            .setPageIndicator(intArrayOf(R.drawable.ic_indicator_white, R.drawable.ic_indicator_primary))
                            .setPointViewVisible(!sigleItem)//是否显示指示器
                            .setCanLoop(!sigleItem)//是否可以循环
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)//指示器显示位置
                            .setPointViewVisible(!sigleItem)//是否显示指示器
                            .setOnItemClickListener { p0 ->
                                if (data.result[p0].store_id.isNotEmpty()) {
                                    if (data.result[p0].store_id != "0") {
                                        startActivity(Intent(this@NewPartsListActivity, ManufacturerActivity::class.java)
                                                .putExtra("store_id", data.result[p0].store_id))
                                    }
                                }
                            }
                            .startTurning(turningTime * 1000)
                    // An empty result hides the whole banner instead of leaving an empty slot in
                    // the header.
                    if (data.result.size < 1) {
                        banner.visibility = View.GONE
                    } else {
                        banner.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Sorts 3 and 4 highlight the price label with a direction icon; any other sort resets it to
     * black with the neutral icon.
     */
    private fun setTextPriceType(sort: Int) {
        when (sort) {
            3 -> {
                header_view.findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.colorPrimary))
                header_view.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_reduce, 0)
            }
            4 -> {
                header_view.findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.colorPrimary))
                header_view.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_increase, 0)
            }
            else -> {
                header_view.findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.colorBlack))
                header_view.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_defult, 0)
            }
        }
    }

    private fun initOptions() {
        // Index 0 of both lists is a "全部" entry, the province list paired with a one-item city
        // list holding an empty string, so every other index is the CityListUtils data shifted by
        // one and the two lists stay aligned.
        val mListProvince = ArrayList<String>()
        val mListCity: MutableList<List<String>> = ArrayList()
        mListProvince.add("全部")
        mListProvince.addAll(CityListUtils().initData().provinces)
        val city_list = ArrayList<String>()
        city_list.add("")
        mListCity.add(city_list)
        mListCity.addAll(CityListUtils().initData().city)
        // Picking index 0 clears both region filters; any other pick sets both fields and
        // refreshes the list.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, _, v -> //返回的分别是三个级别的选中位置
            val opt1tx = mListProvince[options1]
            val opt2tx = mListCity[options1][option2]
            if (opt1tx == "全部") {
                goods_province = ""
                goods_city = ""
                header_view.findViewById<TextView>(R.id.tv_city).text = "全部"
            } else {
                // When the province and city names are equal, both get the "市" suffix; otherwise
                // the province gets "省". For example, province A and city B send "A省" and "B市",
                // while A and A send "A市" twice.
                if (opt1tx == opt2tx) {
                    goods_province = mListProvince[options1] + "市"
                    goods_city = mListCity[options1][option2] + "市"
                    header_view.findViewById<TextView>(R.id.tv_city).text = opt2tx + "市"
                } else {
                    goods_province = mListProvince[options1] + "省"
                    goods_city = mListCity[options1][option2] + "市"
                    header_view.findViewById<TextView>(R.id.tv_city).text = opt2tx + "市"
                }
            }
            getData(true)

        }).build()
        // Passing null for the third level makes it a two-level province and city picker.
        pvOptions.setPicker(mListProvince, mListCity, null)
        pvOptions.show()
    }

    private fun getTabs() {
        // The progress dialog is dismissed in both callbacks, whether the request fails or
        // succeeds.
        ProgressDialogUtil.showProgressDialog(this)
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/parts/cat", HashMap<String, Any>(), object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<PartsTabInfo>? = try {
                    GsonUtil.getInstance().fromJson<HttpResultList<PartsTabInfo>>(response.body()?.string(), object : TypeToken<HttpResultList<PartsTabInfo>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    if (data != null && data.isStatus) {
                        tab_list.clear()
                        // A synthetic "全部" tab with id "0" is put first so that tab positions map
                        // straight to tab_list indices in onTabSelect.
                        val all = PartsTabInfo()
                        all.id = "0"
                        all.name = "全部"
                        tab_list.add(all)
                        tab_list.addAll(data.result)
                        for (i in 0 until tab_list.size) {
                            mTabEntities.add(TabIconBean(tab_list[i].name))
                        }
                        tabLayout.setTabData(mTabEntities)
                        // The select listener is attached after this line, so choosing tab 0 here
                        // sends no extra request.
                        tabLayout.currentTab = 0
                        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                            override fun onTabSelect(position: Int) {
                                cat_id = tab_list[position].id
                                getData(true)
                            }

                            // Tapping the current tab again does nothing, so it does not reload
                            // the list.
                            override fun onTabReselect(position: Int) {

                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Stops the pull-to-refresh spinner and ends the load-more state only if a load-more is in
     * progress.
     */
    fun complete() {
        refreshLayout.finishRefresh()
        if (adapter.isLoading)
            adapter.loadMoreComplete()
    }
}
