/*
 * Serves a fixed list of prebuilt fragments as pager pages, titling each page from the tab entry
 * at the same position.
 */
package com.pelnoro.common.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.pelnoro.common.bean.PartsTabInfo

class DownLoadTabPagerAdapter(private var fm: FragmentManager,
                              private var fragments: List<Fragment>,
                              private var mTitle: ArrayList<PartsTabInfo>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Titles are matched to pages by index, so mTitle must have at least as many entries as
     * fragments.
     */
    override fun getPageTitle(position: Int): CharSequence? = mTitle[position].name

    override fun getCount(): Int = fragments.size
}
