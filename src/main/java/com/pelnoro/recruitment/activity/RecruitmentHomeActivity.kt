package com.pelnoro.recruitment.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.pelnoro.R
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.util.CityListUtils
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.recruitment.event.RecruitCityEvent
import com.pelnoro.recruitment.event.RecruitTitleEvent
import com.pelnoro.recruitment.fragment.JobWantedFragment
import com.pelnoro.recruitment.fragment.RecruitmentFragment
import com.pelnoro.recruitment.widget.RecruitScreenDialog
import kotlinx.android.synthetic.main.activity_recruitment_home.*

import org.greenrobot.eventbus.EventBus

/**
 * 招聘、求职首页
 */
class RecruitmentHomeActivity : AppCompatActivity(), View.OnClickListener {

    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title: String = ""
    /**
     * Province and city names from the last picker choice, already given a "省" or "市" suffix; both
     * are empty after choosing "全国".
     */
    var provinceName: String = ""
    var cityName: String = ""

    lateinit var dialog: RecruitScreenDialog
    lateinit var pvOptions: OptionsPickerView<String>
    var fragments: ArrayList<Fragment> = ArrayList()
    var tabTitle = arrayOf("招聘", "求职")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruitment_home)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }

        tv_city.visibility = View.GONE
        tv_city.setOnClickListener(this)
        tv_screen.setOnClickListener(this)

        // Pressing Enter in the search box stores its text in title, hides the keyboard and posts
        // the text as a RecruitTitleEvent on the default EventBus. Returning false lets the edit
        // text still handle the key itself.
        et_find.setOnKeyListener(View.OnKeyListener { view, i, event ->
            if (i == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                title = et_find.text.toString()
                RxKeyboardTool.hideKeyboard(this@RecruitmentHomeActivity, et_find)
                EventBus.getDefault().post(RecruitTitleEvent(title))

            }
            false
        })

        // When user_type is 1, only JobWantedFragment is shown and the tab strip is hidden. Any
        // other value shows RecruitmentFragment. JobWantedFragment is added as a second, visible
        // tab only when is_supply_check is also 1.
        if (intent.getIntExtra("user_type", 0) == 1) { //求职者
            tv_center_title.text = "求职信息"
            fragments.add(JobWantedFragment())
            tabLayout.visibility = View.INVISIBLE
            viewPager.setNoScroll(true)
        } else { //招聘者
            fragments.add(RecruitmentFragment())
            if (intent.getIntExtra("is_supply_check", 0) == 1) {
                tv_center_title.text = "招聘求职"
                fragments.add(JobWantedFragment())
                tabLayout.visibility = View.VISIBLE
                viewPager.setNoScroll(false)
            } else {
                tv_center_title.text = "招聘信息"
                tabLayout.visibility = View.INVISIBLE
                viewPager.setNoScroll(true)
            }
        }

        // Both pages share one tabTitle array, so index 0 is "招聘" and index 1 is "求职", which
        // matches the order the fragments were added.
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments, tabTitle)
        tabLayout.setViewPager(viewPager)
        // A limit of 2 covers every page this adapter can hold, so switching tabs does not destroy
        // the other fragment.
        viewPager.offscreenPageLimit = 2
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_city -> {
                // The picker is built lazily on the first tap. initOptions shows it itself, so
                // later taps only need show().
                if (::pvOptions.isInitialized) {
                    pvOptions.show()
                } else {
                    initOptions()
                }
            }

            R.id.tv_screen -> {
                startActivity(Intent(this, RecruitScreenDialogActivity::class.java))
                overridePendingTransition(R.anim.share_dialog_enter, R.anim.bottom_silent);
            }
        }
    }

    private fun initOptions() {
        val mListProvince = ArrayList<String>()
        val mListCity: MutableList<List<String>> = ArrayList()
        // "全国" is put at index 0, which shifts every province from CityListUtils up by one. For
        // example, options1 = 1 selects the first loaded province.
        mListProvince.add("全国")
        mListProvince.addAll(CityListUtils().initData().provinces)

        val noCity: MutableList<String> = mutableListOf()
        // This one-entry placeholder keeps mListCity aligned with mListProvince, so
        // mListCity[0][0] exists when "全国" is picked.
        noCity.add("")
        mListCity.add(noCity)
        mListCity.addAll(CityListUtils().initData().city)
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            var tx: String = mListProvince.get(options1)
            val city = mListCity[options1][option2]
            // The city branch matches when the province string equals the selected city string. In
            // that case both names get the "市" suffix instead of "省".
            when (tx) {
                "全国" -> {
                    provinceName = ""
                    cityName = ""
                    tv_city.text = "全国"
                }

                city -> {
                    provinceName = mListProvince[options1] + "市"
                    cityName = mListCity[options1][option2] + "市"
                    tv_city.text = cityName
                }

                else -> {
                    provinceName = mListProvince[options1] + "省"
                    cityName = mListCity[options1][option2] + "市"
                    tv_city.text = cityName
                }
            }

            // The names are posted even for "全国", where both are empty strings, so subscribers get
            // every selection.
            EventBus.getDefault().post(RecruitCityEvent(provinceName, cityName))

        }).build()
        // Passing null for the third level gives a two-column province/city picker.
        pvOptions.setPicker(mListProvince, mListCity, null)
        pvOptions.show()
    }

}
