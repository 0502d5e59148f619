/*
 * Lets a worker enter rows of extra costs for an order and submit them. The list starts with one
 * blank CostInfo, is handed to the adapter, and grows or shrinks through the add and delete
 * buttons. Submit checks that every row's price is positive, then posts the order_id and the whole
 * list as one JSON string. On success it posts OrderStateEvent(1) on the default EventBus and
 * closes. On a server refusal it shows the message, and also goes to login when state is 0.
 */
package com.pelnoro.worker.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.adapter.AddCostAdapter
import com.pelnoro.worker.bean.CostInfo
import com.pelnoro.worker.bean.OrderStateEvent
import kotlinx.android.synthetic.main.activity_add_cost.*
import okhttp3.Call
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class AddCostActivity : BaseActivity() {
    /**
     * Starts empty; initRecyclerView adds one blank row so the screen opens with a row to fill in.
     */
    private var list: ArrayList<CostInfo> = arrayListOf()
    private lateinit var adapter: AddCostAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cost)
        initView()
    }

    private fun initView() {
        tv_center_title.text = "增加费用"
        iv_back.setImageResource(R.drawable.ic_back_white)
        // initClick may run before initRecyclerView because its handlers only touch the lateinit
        // adapter when tapped.
        initClick()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        list.add(CostInfo())
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = AddCostAdapter(list)
        recyclerView.adapter = adapter
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    // Removes the row by its adapter position and then refreshes the adapter with
                    // the same list.
                    list.removeAt(position)
                    adapter!!.setNewData(list)
                }
            }
        }
    }


    private fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_add_cost.setOnClickListener {
            adapter.addData(CostInfo())
        }
        btn_submit.setOnClickListener {
            Log.d("格式",Gson().toJson(list))
            var flag = true
            // A row with an empty price or a value at or below zero clears flag; prices "50" and
            // "0" give the error toast. With no rows nothing clears flag, so the upload goes
            // ahead.
            for (index in 0 until list.size) {
                val costInfo: CostInfo = list.get(index)
                val price: String = costInfo.price
                if (price.isEmpty() || price.toDouble() <= 0) {
                    flag = false
                }
            }
            if(flag){
                uploadCost()
            }else{
                ToastUtil.showLong(this, "请输入正确的金额")
            }

        }
    }

    private fun uploadCost() {
        // The progress dialog shown here is dismissed in both the failure and the response
        // callback.
        ProgressDialogUtil.showProgressDialog(this)
        val map: HashMap<String, String> = hashMapOf()
        // order_id comes from the intent that started this activity.
        val stringExtra = intent.getStringExtra("order_id")
        map.put("order_id", stringExtra)
        val toJson = Gson().toJson(list)
        // "arr" carries the entire cost list as a single JSON array string.
        map.put("arr", toJson)

        // OkHttp runs these callbacks off the main thread, so all UI work is posted with
        // runOnUiThread.
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/worker/addprice", map, object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@AddCostActivity, "网络错误")
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed into HttpNotResult on the network thread, before switching to
                // the UI thread.
                val data =
                        GsonUtil.getInstance().fromJson<HttpNotResult>(response.body()?.string(), object : TypeToken<HttpNotResult>() {}.type)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ProgressDialogUtil.dismiss()
                        if (data.isStatus()) {
                            ToastUtil.showLong(this@AddCostActivity, "提交成功")
                            // Other EventBus subscribers receive OrderStateEvent(1) before this
                            // screen finishes.
                            EventBus.getDefault().post(OrderStateEvent(1))
                            finish()
                        } else {
                            // State 0 also sends the user to login, and the server's message is
                            // still shown.
                            if (data.state == 0) {
                                MainApp.toLogin(this@AddCostActivity)
                            }
                            ToastUtil.showLong(this@AddCostActivity, data.getMessage())
                        }

                    }
                })
            }

        })
    }

}
