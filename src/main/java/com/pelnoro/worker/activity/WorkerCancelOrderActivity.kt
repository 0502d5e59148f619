/*
 * Lets a worker enter a reason and cancel the order whose id arrives in the "order_id" intent
 * extra. Tapping the header's right-hand area checks that the reason is not empty, then posts the
 * order id and the reason to the cancel endpoint. The reply is parsed as HttpNotResult and handled
 * on the UI thread. On success the screen finishes. On failure with state 0 the worker is sent to
 * log in. The server's message is shown as a toast in every case.
 */
package com.pelnoro.worker.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class WorkerCancelOrderActivity :BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worder_cancel_order);
        initView();
    }

    /**
     * Sets up the shared header, so the title, the "submit" label and the back arrow come from the
     * common layout ids.
     */
    private fun initView() {
        val titleView=findViewById<TextView>(R.id.tv_center_title);
        titleView.setText("取消订单");
        val rightView=findViewById<TextView>(R.id.tv_right);
        rightView.setText("提交");
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish();
        }
        // The listener is on the whole right-hand container, so a tap anywhere in that area
        // submits.
        findViewById<LinearLayout>(R.id.layout_right).setOnClickListener{
            val et_reason=findViewById<EditText>(R.id.et_problem);
            // Only a length of zero is rejected, so a reason made of spaces still passes.
            if(et_reason.text.toString().length==0){
                ToastUtil.showLong(this,"取消原因不能为空");
            }else{
                cancelOrder(intent.getStringExtra("order_id"));
            }
        }
    }

    private fun cancelOrder(orderId: String) {
        val url="https://api.example/website/mobile/index.php/worker/cancel";
        val params=HashMap<String,String>();

        params["order_id"]=orderId;
        // The reason is read again from the field when the request is built, so the text sent is
        // whatever the field holds at that moment.
        val et_reason=findViewById<EditText>(R.id.et_problem);
        params["cancel_reason"]=et_reason.text.toString();
        HttpUtil.sendPostRequest(url,params,object:Callback{
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ToastUtil.showLong(this@WorkerCancelOrderActivity,"网络错误");
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson=GsonUtil.getInstance();
                val type=object :TypeToken<HttpNotResult>(){}.type;
                val result=try{
                    gson.fromJson<HttpNotResult>(response.body()?.string(),type)
                }catch(e:Exception){
                    null
                };
                if(result==null){
                    runOnUiThread {
                        ToastUtil.showLong(this@WorkerCancelOrderActivity,"网络错误");
                    }
                    return;
                }
                // Finishing the activity and showing toasts touch the UI, so the result is handled
                // through runOnUiThread.
                runOnUiThread {
                    if(result.isStatus){
                        finish();
                    }else{
                        if(result.state==0){
                            MainApp.toLogin(this@WorkerCancelOrderActivity);
                        }
                    }
                    // This toast sits outside the if/else, so it also shows after finish() or the
                    // login redirect has been started.
                    ToastUtil.showLong(this@WorkerCancelOrderActivity,result.message);
                }
            }

        });
    }

}
