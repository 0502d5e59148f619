/*
 * Shows a searchable, filterable list of parts and fetches it page by page from a remote search
 * endpoint. Every filter control (keyword, new/used popup, verified checkbox, sort buttons, price
 * toggle, city picker) updates a field and then calls getData(true), which builds the query from
 * those fields. Results come back on an OkHttp background thread and are posted to the UI thread,
 * where ResponseTask either replaces the list or appends to it, depending on the page. The city
 * picker is built lazily from a bundled JSON asset the first time the city area is tapped.
 */
package com.pelnoro.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.widget.TextView

import cn.jiguang.dy.Protocol

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.PartsAdapter
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.activity.LoginActivity
import com.zyyoona7.popup.EasyPopup

import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_find_parts.*
import kotlinx.android.synthetic.main.common_empty.view.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class FindPartsActivity : BaseActivity() {

    /**
     * Category filter taken from the launching intent; 0 when the extra is absent. It is sent
     * unchanged with every request.
     */
    var cat_id = 0
    lateinit var mCirclePop: EasyPopup
    var key_word = ""
    /**
     * Sort code sent to the server: 1 for the default button, 2 for the browse button, and 3 or 4
     * for the two directions of the price toggle.
     */
    var sort = 1
    var goods_province = ""
    var goods_city = ""
    /**
     * Used directly as the grid span count, so 2 means two columns and 1 means a single column.
     * The adapter receives the same value to pick its item layout.
     */
    var list_state = 2
    var parts_new_old = 0
    lateinit var adapter: PartsAdapter
    /**
     * Built with the initial list_state of 2. setAdapterType later changes only its spanCount, so
     * the same manager instance stays attached to the RecyclerView.
     */
    var manager = GridLayoutManager(this, list_state)
    /**
     * Page index for the next request. getData resets it to 1 on a refresh and increments it on
     * load-more, and ResponseTask reads it to decide between replacing and appending.
     */
    var page = 1
    private var requestSerial = 0
    var list: ArrayList<DemandInfo> = ArrayList()
    lateinit var pvOptions: OptionsPickerView<String>
    /**
     * Parallel lists for the picker: mListCity[i] holds the cities of mListProvince[i]. Index 0 is
     * the "全部" entry, paired with a single empty city.
     */
    private val mListProvince = mutableListOf<String>()
    private val mListCity = mutableListOf<MutableList<String>>()
    private lateinit var mJsonObj: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_parts)
        initView()
    }

    private fun initView() {
        iv_back.setOnClickListener { finish() }
        cat_id = intent.getIntExtra("cat_id", 0)
        key_word = intent.getStringExtra("key_word") ?: ""
        et_find.setText(key_word)
        // Any Enter key event copies the typed text into key_word and reloads from page 1.
        // Returning false lets the edit text still handle the key itself.
        et_find.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                key_word = et_find.text.toString()
                RxKeyboardTool.hideKeyboard(this, et_find)
                getData(true)
            }
            false
        }
        initPopContent()
        initClick()
        initRecyclerView()
    }

    /**
     * 初始化筛选弹窗
     */
    private fun initPopContent() {
        mCirclePop = EasyPopup.create()
            .setContentView(this, R.layout.pop_parts_screen, -1, -2)
            .setAnimationStyle(R.style.BottomPopAnim)
            .setFocusAndOutsideEnable(true)
            .apply()
        // Each popup option sets parts_new_old (0 all, 1 new, 2 used), mirrors its label on
        // tv_search, closes the popup and reloads page 1.
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_all).setOnClickListener {
            tv_search.text = "全部"
            parts_new_old = 0
            mCirclePop.dismiss()
            getData(true)
        }
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_new).setOnClickListener {
            tv_search.text = "全新"
            parts_new_old = 1
            mCirclePop.dismiss()
            getData(true)
        }
        mCirclePop.contentView.findViewById<TextView>(R.id.tv_old).setOnClickListener {
            tv_search.text = "二手"
            parts_new_old = 2
            mCirclePop.dismiss()
            getData(true)
        }
    }

    private fun initClick() {
        tv_search.setOnClickListener {
            mCirclePop.showAsDropDown(tv_search)
        }
        cb_auth.setOnCheckedChangeListener { _, _ ->
            getData(true)
        }
        layout_city.setOnClickListener {
            RxKeyboardTool.hideSoftInput(this)
            // The picker exists only after initJsonData succeeds. If parsing fails, pvOptions
            // stays uninitialized, so the next tap tries to load again.
            if (this::pvOptions.isInitialized) {
                pvOptions.show()
            } else {
                initJsonData()
            }
        }
        rb_default.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sort = 1
                setTextPriceType(sort)
                getData(true)
            }
        }
        rb_browse.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sort = 2
                setTextPriceType(sort)
                getData(true)
            }
        }
        tv_price.setOnClickListener {
            // Clearing the radio group keeps a sort button from looking selected while a price
            // sort is active. clearCheck reports unchecked states, which both listeners ignore, so
            // this does not trigger an extra load.
            if (rb_browse.isChecked || rb_default.isChecked) {
                rg_search.clearCheck()
            }
            // Alternates between 4 and 3. Starting from sort 1 or 2, the first tap gives 4, the
            // next gives 3, then 4 again.
            sort = if (sort == 4) {
                3
            } else {
                4
            }
            setTextPriceType(sort)
            getData(true)
        }
        cb_change.setOnCheckedChangeListener { _, isChecked ->
            list_state = if (isChecked) 2 else 1
            setAdapterType(list_state)
        }
    }

    /**
     * Only 3 and 4 highlight the price label, each with its own arrow icon. Any other sort code
     * restores the neutral icon and black text.
     */
    private fun setTextPriceType(sort: Int) {
        when (sort) {
            3 -> {
                tv_price.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_reduce, 0)
            }
            4 -> {
                tv_price.setTextColor(resources.getColor(R.color.colorPrimary))
                tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_increase, 0)
            }
            else -> {
                tv_price.setTextColor(resources.getColor(R.color.colorBlack))
                tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_price_defult, 0)
            }
        }
    }

    /**
     * Changing the span count alone would not rebind the existing rows, so the adapter is told its
     * new type and asked to redraw everything.
     */
    private fun setAdapterType(type: Int) {
        manager.spanCount = type
        adapter.type = type
        adapter.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener {
            getData(true)
        }
        recyclerView.layoutManager = manager
        adapter = PartsAdapter(list, list_state)
        recyclerView.adapter = adapter
        // The adapter calls this when the user scrolls near the end of the list, which requests
        // the next page.
        adapter.setOnLoadMoreListener(
            { getData(false) }, recyclerView
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_call -> {  //电话订货
                    val preferencesUtil = MainApp.getPreferencesUtil()
                    val user = preferencesUtil!!.user
                    // A user_id of 0 is treated as not logged in. Only logged-in users get the
                    // dialer, pre-filled with the item's phone number.
                    if (user.user_id != 0) {
                        //有用户登录
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + list[position].phone)
                        startActivity(intent)
                    } else {
                        //未登录
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                }
                R.id.btn_purchase -> {  //在线订货
                    startActivity(
                        Intent(
                            this,
                            PublishDetailActivity::class.java
                        ).putExtra("order_id", list[position].order_id)
                    )
                }
                R.id.layout_new -> {  //回复
                    startActivity(
                        Intent(
                            this,
                            PublishDetailActivity::class.java
                        ).putExtra("order_id", list[position].order_id)
                    )
                }
            }
        }
        getData(true)
    }

    /**
     * 获取数据
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page += 1
        }
        val pamas = HashMap<String, Any>()
        pamas["page"] = page
        pamas["cat_id"] = cat_id
        pamas["key_word"] = key_word
        // The verified filter is read straight from the checkbox at request time rather than kept
        // in a field.
        pamas["is_auth"] = if (cb_auth.isChecked) 1 else 0
        pamas["sort"] = sort
        pamas["goods_province"] = goods_province
        pamas["goods_city"] = goods_city
        pamas["parts_new_old"] = parts_new_old
        // The callback runs on OkHttp's worker thread, so it must not touch views directly.
        requestSerial += 1
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/parts/search", pamas, GetDataCallback())
    }

    //关闭刷新
    fun complete() {
        // Stops whichever spinner is active, the pull-to-refresh or the load-more footer, whether
        // or not the request returned data.
        refreshLayout.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

    internal inner class GetDataCallback : Callback {
        private val serial = requestSerial

        override fun onFailure(call: Call?, e: IOException?) {
            runOnUiThread { if (serial == requestSerial) FailureTask().run() }
        }

        /**
         * Parses the body on the background thread using the ResultType token, so the generic
         * DemandInfo element type is kept. Only the UI update is posted to the main thread.
         */
        override fun onResponse(call: Call, response: Response) {
            val data = try {
                GsonUtil.getInstance()
                    .fromJson<HttpResultList<DemandInfo>>(response.body()!!.string(), ResultType().type)
            } catch (e: Exception) {
                null
            }
            if (data == null) {
                onFailure(call, null)
                return
            }
            runOnUiThread { if (serial == requestSerial) ResponseTask(data).run() }
        }
    }

    internal inner class FailureTask : Runnable {
        override fun run() {
            complete()
            if (page > 1) {
                page -= 1
            }
            ToastUtil.showLong(this@FindPartsActivity, "网络错误")
        }
    }

    internal inner class ResponseTask(private val data: HttpResultList<DemandInfo>) : Runnable {
        override fun run() {
            //关闭刷新
            complete()
            //刷新数据
            if (data.isStatus) {
                // On page 1 the field is swapped to the new result list. Item clicks index into
                // list, so it has to track what the adapter shows.
                if (page == 1) {
                    list = data.result as ArrayList<DemandInfo>
                    adapter.setNewData(list)
                    if (list.size < 1) {
                        //添加空布局
                        val empty = layoutInflater.inflate(R.layout.common_empty, null)
                        empty.tv_empty.text = "暂无相关信息，下拉刷新"
                        adapter.emptyView = empty
                    }
                } else {
                    adapter.addData(data.result)
                }
                // A page with fewer than 10 items is taken as the last one. For example, 7 results
                // stop further load-more calls until the next refresh.
                if (data.result.size < 10) {
                    adapter.loadMoreEnd()
                }
            } else {
                ToastUtil.showLong(this@FindPartsActivity, data.message)
            }
        }
    }

    /**
     * A subclass captures the full generic type, which Gson needs to build a typed list instead of
     * untyped maps.
     */
    internal class ResultType : TypeToken<HttpResultList<DemandInfo>>()

    // 读取assets中的城市数据
    private fun initJsonData() {
        val context = Protocol.mContext
        val assetManager = context.assets
        try {
            val inputStream = assetManager.open("city")
            // Reads the whole asset in one call, sized by available(). The JSON must be complete
            // in that buffer for the JSONObject parse to succeed.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            val json = String(buffer, Charsets.UTF_8)
            mJsonObj = JSONObject(json)
            inputStream.close()
            initJsonDatas()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initJsonDatas() {
        try {
            // Both lists are cleared first, so rebuilding never duplicates provinces.
            mListProvince.clear()
            mListCity.clear()
            val jsonArray = mJsonObj.getJSONArray("citylist")
            mListProvince.add("全部")
            mListCity.add(mutableListOf(""))
            for (i in 0 until jsonArray.length()) {
                val jsonP = jsonArray.getJSONObject(i) // 每个省的json对象
                val province = jsonP.getString("name") // 省名字

                val cityList = mutableListOf<String>() // 该省的城市列表（第二级）
                val areaList = mutableListOf<MutableList<String>>()// 该省的所有地区列表（第三极）
                val jsonCaty = jsonP.getJSONArray("city")
                for (j in 0 until jsonCaty.length()) {
                    val jsonCity = jsonCaty.getJSONObject(j)
                    val city = jsonCity.getString("name")
                    cityList.add(city)// 添加城市
                    val cityArea = mutableListOf<String>()// 该城市的所有地区列表
                    val jsonArea = jsonCity.getJSONArray("area")
                    for (k in 0 until jsonArea.length()) {
                        val area = jsonArea.getString(k)
                        cityArea.add(area)// 添加该城市所有地区数据
                    }
                    areaList.add(cityArea)// 添加该省所有地区数据
                }
                mListProvince.add(province) // 添加省份
                mListCity.add(cityList)
            }
            // The selected indices map into the parallel lists. "全部" clears both location filters.
            // When a province's name equals its chosen city, both get the "市" suffix; otherwise
            // the province gets "省". For example, province P with city C gives goods_province "P省"
            // and goods_city "C市".
            pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                val stateStr = mListProvince[options1]
                val cityStr = mListCity[options1][option2]
                if(stateStr=="全部"){
                    goods_province = ""
                    goods_city = ""
                    tv_city.text = "全部"
                }else{
                    if(stateStr==cityStr){
                        //直辖市添加市或者直辖市
                        goods_province = "${mListProvince[options1]}市"
                        goods_city = "${mListCity[options1][option2]}市"
                        tv_city.text = "${mListCity[options1][option2]}市"
                    }else{
                        goods_province = "${mListProvince[options1]}省"
                        goods_city = "${mListCity[options1][option2]}市"
                        tv_city.text = "${mListCity[options1][option2]}市"
                    }
                }
                getData(true)

            }).build<String>()
            // Passing null for the third level gives a two-column province and city picker.
            pvOptions.setPicker(mListProvince, mListCity, null)
            pvOptions.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
