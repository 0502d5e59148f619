/*
 * The boss's home, opened from the home screen's boss tile (user_type 1), after a boss registers
 * and from the old order detail. It is the entry to the boss screens: publishing an immediate
 * repair or a commissioning appointment (new, or from a saved site through SiteListActivity, which
 * opens the screen passed in its "activity" extra), the usual workers, the boss's nearby-order map
 * and the order list.
 */
package com.pelnoro.boss.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity

/**
 * 老板首页
 */
class BossHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss_home)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "吊篮维修"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        //报修吊篮
        findViewById<TextView>(R.id.tv_immediate_repair).setOnClickListener {
            startActivity(Intent(this, ImmediateRepairActivity::class.java))
        }
        //调试吊篮
        findViewById<TextView>(R.id.tv_reservation_repair).setOnClickListener {
            startActivity(Intent(this, ReservationRepairActivity::class.java))
        }
        //从工地报修
        findViewById<TextView>(R.id.tv_site_immediate).setOnClickListener {
            startActivity(Intent(this, SiteListActivity::class.java)
                    .putExtra("activity", ImmediateRepairActivity::class.java))
        }
        //从工地调试
        findViewById<TextView>(R.id.tv_site_reservation).setOnClickListener {
            startActivity(Intent(this, SiteListActivity::class.java)
                    .putExtra("activity", ReservationRepairActivity::class.java))
        }
        //常用技师
        findViewById<TextView>(R.id.tv_my_worker).setOnClickListener {
            startActivity(Intent(this, MyWorkerActivity::class.java))
        }
        //老板接单
        findViewById<TextView>(R.id.tv_get_order).setOnClickListener {
            startActivity(Intent(this, BossGetOrderActivity::class.java))
        }
        //我的订单
        findViewById<TextView>(R.id.tv_order).setOnClickListener {
            startActivity(Intent(this, BossOrderActivity::class.java))
        }
    }
}
