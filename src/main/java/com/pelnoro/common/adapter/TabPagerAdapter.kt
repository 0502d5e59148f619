/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, and gives each
 * position its title from mTitle. getCount uses fragments.size, so mTitle must hold at least that
 * many entries.
 */
package com.pelnoro.common.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class TabPagerAdapter(private var fm: FragmentManager, private var fragments: List<Fragment>, private var mTitle: Array<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitle[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
