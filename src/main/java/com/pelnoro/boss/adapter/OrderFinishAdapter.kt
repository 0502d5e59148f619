/*
 * Shows each completion entry as a row with its date and two nested two-column grids, one of
 * images and one of videos. Tapping a grid cell opens a detail screen for that element. Each bind
 * builds new inner adapters from that entry's own lists, and hides a section when its list is
 * empty.
 */
package com.pelnoro.boss.adapter

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.R
import com.pelnoro.boss.bean.NewOrderInfo
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity
import com.pelnoro.worker.adapter.PicAdapter
import com.pelnoro.worker.adapter.VideoAdapter

class OrderFinishAdapter(data: List<NewOrderInfo.ReimgVidBean>) : BaseQuickAdapter<NewOrderInfo.ReimgVidBean, BaseViewHolder>(R.layout.item_finish, data) {

    override fun convert(helper: BaseViewHolder, item: NewOrderInfo.ReimgVidBean) {
        helper.itemView.apply {
            val tvAddress = findViewById<TextView>(R.id.tv_time)
            tvAddress.text = item.date

            val picRecyclerView = findViewById<RecyclerView>(R.id.f_pRecyclerView)
            // The layout manager and inner adapter are rebuilt on every bind, so a recycled row
            // never shows the previous entry's images.
            picRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
            val picAdapter = PicAdapter(item.img)
            findViewById<RecyclerView>(R.id.f_pRecyclerView).adapter = picAdapter

            // The listener captures this item, so position indexes the same img list the inner
            // adapter displays; that element is sent as the "data" extra.
            picAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, position ->
                mContext.startActivity(Intent(mContext, PicInfoActivity::class.java)
                    .putExtra("data", item.img[position]))
            }
            // Size 0 gives GONE and size 1 or more gives VISIBLE; both branches are set because a
            // recycled row may carry the other state.
            if (item.img.size < 1) {
                findViewById<LinearLayout>(R.id.layout_f_image).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_f_image).visibility = View.VISIBLE
            }


            val videoRecyclerView = findViewById<RecyclerView>(R.id.f_vRecyclerView)
            videoRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
            val videoAdapter = VideoAdapter(item.vid)
            findViewById<RecyclerView>(R.id.f_vRecyclerView).adapter = videoAdapter

            // Same pattern as the images, but it also passes a fixed title extra to the video
            // screen.
            videoAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, position ->
                mContext.startActivity(Intent(mContext, VideoInfoActivity::class.java)
                    .putExtra("data", item.vid[position])
                    .putExtra("title", "维修完成")
                )
            }
            // An empty video list hides the video section and any other size shows it, again set
            // both ways for recycled rows.
            if (item.vid.size < 1) {
                findViewById<LinearLayout>(R.id.layout_f_video).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_f_video).visibility = View.VISIBLE
            }

        }
    }
}
