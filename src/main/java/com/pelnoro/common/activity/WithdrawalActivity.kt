/*
 * The withdrawal screen opened from BalanceActivity's "提现". It lists the withdrawal methods
 * WithdrawalAdapter knows ("1" WeChat, "2" Alipay, "3" bank card), with WeChat chosen first, and a
 * tap on a row makes that method the chosen one. The code names no withdrawal endpoint, so nothing
 * is sent from here.
 */
package com.pelnoro.common.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.pelnoro.R
import com.pelnoro.common.adapter.WithdrawalAdapter

/**
 * 提现
 */
class WithdrawalActivity : BaseActivity() {

    lateinit var adapter: WithdrawalAdapter
    var list = arrayListOf("1", "2", "3")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = "提现"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = WithdrawalAdapter(list)
        recyclerView.adapter = adapter
        // setType doesn't redraw the rows, so the list is rebound after each choice.
        adapter.setOnItemClickListener { _, _, position ->
            WithdrawalAdapter.setType(adapter, list[position])
            adapter.notifyDataSetChanged()
        }
    }
}
