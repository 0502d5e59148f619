/*
 * Hosts four tabs of the user's published entries, one MyPublishFragment per title, in a
 * NoScrollViewPager linked to a SlidingTabLayout. The right toolbar action opens
 * PublishMoreDialog. An optional "index" extra chooses which tab is shown first.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.pelnoro.R
import com.pelnoro.common.adapter.TabPagerAdapter
import com.pelnoro.common.fragment.MyPublishFragment
import com.pelnoro.common.util.NoScrollViewPager
import com.pelnoro.common.wxshare.PublishMoreDialog

class MyPublishActivity : BaseActivity() {

    var fragments = ArrayList<Fragment>()
    /**
     * This order fixes both the tab labels and each fragment's argument.
     */
    var tabTitle = arrayOf<String>("承租信息", "出租信息", "安装拆卸", "配件行情")

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_publish)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "供需信息"
        findViewById<TextView>(R.id.tv_right).text = "发布"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            PublishMoreDialog(this).show()
        }


        val length: Int = tabTitle.size
        for (i in 0 until length) {
            // Fragment arguments are 1-based strings, so the first tab gets "1" and the fourth
            // gets "4".
            fragments.add(MyPublishFragment.newInstance("" + (i + 1)))
        }

        findViewById<NoScrollViewPager>(R.id.viewPager).setAdapter(
            TabPagerAdapter(
                supportFragmentManager,
                fragments,
                tabTitle
            )
        )
        // The tab strip is linked only after the pager has its adapter, because it builds its tabs
        // from that adapter.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(
            findViewById<NoScrollViewPager>(
                R.id.viewPager
            )
        )

        // open the tab requested by the caller
        val index = intent.getIntExtra("index", 0)
        val viewPager = findViewById<NoScrollViewPager>(R.id.viewPager)
        // A limit of 3 keeps all four pages alive, since at most three pages lie beside the
        // current one.
        viewPager.offscreenPageLimit = 3
        // Index 0 is already the default page; any other value moves both the tab strip and the
        // pager, so index 2 opens the third tab.
        if (index != 0) {
            findViewById<SlidingTabLayout>(R.id.tabLayout).currentTab =
                index
            viewPager.currentItem = index
        }
    }
}
