/*
 * Shows the current user's recruitment and job-seeking lists as pages in a ViewPager, with the
 * pages chosen by the stored user's type. initView wires the back and publish buttons and fills
 * fragments. It then hands fragments and tabTitle to TabPagerAdapter and binds tabLayout to
 * viewPager. Last, it moves both to the tab given by the "index" intent extra.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.fragment.MyJobWantedFragment
import com.pelnoro.common.fragment.MyRecruitFragment
import com.pelnoro.common.wxshare.PublishMoreDialog
import kotlinx.android.synthetic.main.activity_my_publish.*

class MyRecruitActivity : BaseActivity() {
    // Pages are added in the same order as tabTitle, so position 0 is the recruitment page and
    // position 1 is the job-wanted page.
    var fragments = ArrayList<Fragment>()
    var tabTitle = arrayOf("我的招聘", "我的求职")

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_publish)
        initView()
    }

    private fun initView() {
        tv_right.text = "发布"
        // The publish listener below is attached, but the button starts hidden, so the dialog only
        // opens once tv_right is made visible.
        tv_right.visibility = View.GONE
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PublishMoreDialog(this@MyRecruitActivity).show()
            }
        })

        val user = MainApp.getPreferencesUtil().getUser()
        // Type 1 gets only the recruitment page, with the tab strip hidden and swiping turned off.
        // Every other type gets both pages with swiping on.
        if (user.user_type == 1) {
            tv_center_title.text = "我的招聘"
            fragments.add(MyRecruitFragment())
            tabLayout.visibility = View.GONE
            viewPager.setNoScroll(true)
        } else {
            tv_center_title.text = "招聘求职"
            fragments.add(MyRecruitFragment())
            fragments.add(MyJobWantedFragment())
            viewPager.setNoScroll(false)
        }

        viewPager.setAdapter(TabPagerAdapter(supportFragmentManager, fragments, tabTitle))
        tabLayout.setViewPager(viewPager)

        // Index 0 is the default and leaves the pager on its first page. Index 1 opens the
        // job-wanted page, and both tabLayout and viewPager are set so the strip and page agree.
        var index = intent.getIntExtra("index", 0)
        viewPager.setOffscreenPageLimit(2)
        if (index != 0) {
            tabLayout.setCurrentTab(index)
            viewPager.currentItem = index
        }
    }

}
