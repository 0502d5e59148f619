/*
 * Shows a filter panel for recruitment listings with a fixed four-entry time grid, an experience
 * grid filled from a network request, a province/city picker and two price fields. Tag clicks and
 * picker selections write into the activity's string fields. The clear button resets those fields
 * and checks the first tag in both grids. Commit posts every field, plus the raw price text, as a
 * RecruitScreenEvent on the default EventBus and then closes. The picker is built the first time
 * the city label is tapped and is reused after that.
 */
package com.pelnoro.recruitment.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.util.CityListUtils
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.adapter.TagAdapter
import com.pelnoro.recruitment.event.RecruitScreenEvent

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class RecruitScreenDialogActivity : Activity() {
    /**
     * Built only by initOptions on the first city tap; the isInitialized check in oc decides
     * between building it and showing it again.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    lateinit var adapter:TagAdapter
    lateinit var tAdapter:TagAdapter
    /**
     * getData replaces this list with the parsed response, and the click listener reads the
     * property each time, so taps index into the current list.
     */
    var list=ArrayList<MoneyInfo.SetJobBean>()
    var tList=ArrayList<MoneyInfo.SetJobBean>()
    /**
     * These hold the chosen tag names. They stay empty until a tag is tapped and go back to empty
     * on clear.
     */
    var exper_require=""
    var time_require=""
    var provinceName = ""
    var cityName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruit_screen_dialog)
        initView()
    }
    private fun initView() {
        // Builds ids "0" to "3" in display order, so position 0 is the first entry, which clear
        // checks again.
        for(i in 0..3){
            var setJob=MoneyInfo.SetJobBean()
            setJob.id=i.toString()
            when(i){
                0->setJob.name="不限"
                1->setJob.name="一个月内"
                2->setJob.name="两个月内"
                3->setJob.name="三个月内"
            }
            tList.add(setJob)
        }
        val tRecyclerView=findViewById<RecyclerView>(R.id.tRecyclerView)
        tRecyclerView.layoutManager=GridLayoutManager(this,3)
        tAdapter=TagAdapter(tList)
        tRecyclerView.adapter=tAdapter
        tAdapter.setOnItemClickListener { adapter, view, position ->
            time_require= tList[position].name
            tAdapter.setCheckedPosition(position)
            tAdapter.notifyDataSetChanged()
        }
        val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager=GridLayoutManager(this,3)
        adapter=TagAdapter(list)
        recyclerView.adapter=adapter
        adapter.setOnItemClickListener { _, _, position ->
            exper_require= list[position].name
            adapter.setCheckedPosition(position)
            adapter.notifyDataSetChanged()
        }
        initClick()
        // Runs after adapter is assigned because the response callback calls adapter.setNewData;
        // calling it earlier could reach an uninitialized lateinit.
        getData()
    }
    private fun initClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(oc)
        findViewById<TextView>(R.id.tv_city).setOnClickListener(oc)
        findViewById<Button>(R.id.btn_clear).setOnClickListener(oc)
        findViewById<Button>(R.id.btn_commit).setOnClickListener(oc)
    }
    private val oc = View.OnClickListener {
        when (it.id) {
            R.id.iv_close -> {
                finish()
            }
            R.id.tv_city -> {
                // Later taps show the same picker, which keeps its previous wheel positions.
                if (this@RecruitScreenDialogActivity::pvOptions.isInitialized) {
                    pvOptions.show()
                } else {
                    initOptions()
                }
            }
            R.id.btn_clear -> {
                provinceName = ""
                cityName = ""
                findViewById<TextView>(R.id.tv_city).text = "城市选择：全国"
                time_require=""
                exper_require=""
                // Checks position 0 in each grid while the fields stay empty, so the event carries
                // empty strings until another tag is tapped.
                tAdapter.setCheckedPosition(0)
                tAdapter.notifyDataSetChanged()
                adapter.setCheckedPosition(0)
                adapter.notifyDataSetChanged()
                findViewById<EditText>(R.id.et_price).setText("")
                findViewById<EditText>(R.id.et_price2).setText("")
            }
            R.id.btn_commit -> {
                // Price text is sent unparsed and may be empty.
                EventBus.getDefault().post(RecruitScreenEvent(provinceName, cityName,exper_require,
                    findViewById<EditText>(R.id.et_price).text.toString(),findViewById<EditText>(R.id.et_price2).text.toString(),time_require))
                finish()
            }

        }
    }
    private fun getData() {
        val map=HashMap<String,String>()
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/index/set",map,object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val google = GsonUtil.getInstance()
                // The body is read and parsed on the OkHttp callback thread; only the dialog,
                // adapter and toast work moves to the UI thread.
                val data = try {
                    google.fromJson<HttpResult<MoneyInfo>>(response.body()!!.string(), object : TypeToken<HttpResult<MoneyInfo>>() {}.type)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    // When the status is false, the experience grid keeps its previous data and no
                    // message is shown.
                    if(data != null && data.isStatus){
                        list=data.result.set_job as ArrayList<MoneyInfo.SetJobBean>
                        adapter.setNewData(list)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@RecruitScreenDialogActivity, "网络错误")
                }
            }

        })

    }
    private fun initOptions() {
        val mListProvince: MutableList<String> = ArrayList()
        val mListCity: MutableList<List<String>> = ArrayList()
        // Index 0 of both lists is the nationwide entry, paired with a one-item city list holding
        // an empty string. This keeps the province and city lists aligned, so options1 picks the
        // same province in both.
        mListProvince.add("全国")
        mListProvince.addAll(CityListUtils().initData().provinces)
        val list2: MutableList<String> = ArrayList()
        list2.add("")
        mListCity.add(list2)
        mListCity.addAll(CityListUtils().initData().city)
        //选项选择器
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            val currentProvince: String = mListProvince[options1]
            val currentCity: String = mListCity[options1][option2]
            // Choosing nationwide clears both names, the same as the clear button does.
            if (currentProvince == "全国") {
                provinceName = ""
                cityName = ""
                findViewById<TextView>(R.id.tv_city).text="城市选择：全国"
            }else{
                // When a province entry has the same name as the selected city, it is treated as a
                // municipality and both names get the 市 suffix. Otherwise the province gets 省 and
                // the city gets 市.
                if (currentProvince == currentCity) {
                    //直辖市
                    provinceName = mListProvince[options1] + "市"
                    cityName = mListCity[options1][option2] + "市"
                    findViewById<TextView>(R.id.tv_city).text="城市选择："+cityName
                } else {
                    //正常省市
                    provinceName = mListProvince[options1] + "省"
                    cityName = mListCity[options1][option2] + "市"
                    findViewById<TextView>(R.id.tv_city).text="城市选择："+cityName
                }
            }
        }).build<String>()

        // Passing null for the third list leaves the picker with two columns.
        pvOptions.setPicker(mListProvince, mListCity, null)
        pvOptions.show()
    }
    /**
     * Every close path goes through this override, including the close icon, commit and the
     * default back press, so each one plays the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bottom_silent, R.anim.share_dialog_exit)
    }
}
