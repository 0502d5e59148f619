/*
 * Shows the details of one order and lets the user pay for it. The order id comes from the
 * launching intent and is posted to the order detail endpoint each time the screen starts. The
 * JSON reply is parsed on OkHttp's callback thread into the orderInfo field. A reply with "status"
 * false and "state" 0 sends the user to login instead. Otherwise showOrderData copies orderInfo
 * into the text views and up to four photos on the UI thread, and the pay and return clicks act on
 * that same field.
 */
package com.pelnoro.boss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.bean.OrderBeanInfo;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Serves as its own OkHttp Callback and click listener, so the single onResponse handles the
 * detail request and the single onClick handles both the pay and return buttons.
 */
public class BossOrderDetailActivity extends BaseActivity implements Callback, View.OnClickListener {

    private Toolbar toolbar;

    private TextView order_detail_id_txt;
    private TextView order_detail_money_txt;
    private TextView order_detail_pay_txt;
    private Button order_detail_pay_button;
    private TextView order_detail_address_txt;
    private TextView order_detail_time_txt;
    private TextView order_detail_status_txt;
    private TextView order_detail_worker_txt;
    private ImageView order_detail_photo1;
    private ImageView order_detail_photo2;
    private ImageView order_detail_photo3;
    private ImageView order_detail_photo4;
    private TextView order_detail_return_button;

    /**
     * Read from the "order_id" intent extra. It stays 0 if the extra is absent, and it is sent to
     * the server unchanged in onStart.
     */
    private int orderID = 0;

    //订单数据
    private OrderBeanInfo orderInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_order_detail);

        //初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("订单详情");
        setSupportActionBar(toolbar);

        //获取订单id
        orderID = getIntent().getExtras().getInt("order_id", 0);

        //订单编号
        order_detail_id_txt = (TextView)findViewById(R.id.order_detail_id_txt);

        //订单金额
        order_detail_money_txt = (TextView)findViewById(R.id.order_detail_money_txt);

        //支付状态
        order_detail_pay_txt = (TextView)findViewById(R.id.order_detail_pay_txt);

        //立即支付
        order_detail_pay_button = (Button)findViewById(R.id.order_detail_pay_button);
        // showOrderData later hides or shows this button from the pay status. Its click reads the
        // order id and amount from orderInfo.
        order_detail_pay_button.setOnClickListener(this);

        //维修地址
        order_detail_address_txt = (TextView)findViewById(R.id.order_detail_address_txt);

        //下单时间
        order_detail_time_txt = (TextView)findViewById(R.id.order_detail_time_txt);

        //工单状态
        order_detail_status_txt = (TextView)findViewById(R.id.order_detail_status_txt);

        //维修人信息
        order_detail_worker_txt = (TextView)findViewById(R.id.order_detail_worker_txt);

        //照片1
        order_detail_photo1 = (ImageView)findViewById(R.id.order_detail_photo1);
        order_detail_photo1.setOnClickListener(this);

        //照片2
        order_detail_photo2 = (ImageView)findViewById(R.id.order_detail_photo2);
        order_detail_photo2.setOnClickListener(this);

        //照片3
        order_detail_photo3 = (ImageView)findViewById(R.id.order_detail_photo3);
        order_detail_photo3.setOnClickListener(this);

        //照片4
        order_detail_photo4 = (ImageView)findViewById(R.id.order_detail_photo4);
        order_detail_photo4.setOnClickListener(this);

        //返回
        order_detail_return_button = (TextView)findViewById(R.id.order_detail_return_button);
        order_detail_return_button.setOnClickListener(this);
    }

    /**
     * onStart runs on every return to this screen, for example after coming back from payment, so
     * the details are fetched again each time. Each callback path dismisses the progress dialog
     * opened here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ProgressDialogUtil.showProgressDialog(this);
        HashMap params = new HashMap();
        // The request key uses the same name as the intent extra the id was read from.
        params.put("order_id", this.orderID);
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/detail.html", params, this);
    }

    /**
     * Connection-level failures land here. OkHttp calls this off the main thread, so the dialog
     * and toast work is posted to the UI thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossOrderDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() consumes the body, so the response text is read exactly once and kept in this
        // local.
        final String responseText = response.body().string();
        String tempMsg = "";
        String tempInfo = "";
        boolean status = false;
        int state = -1;

        // The opt getters return defaults for missing keys ("", false, -1). Only text that is not
        // a JSON object reaches the catch, which shows a data-error toast and stops.
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            tempMsg = jsonObject.optString("msg");
            tempInfo = jsonObject.optString("info");
            status = jsonObject.optBoolean("status");
            // The default is -1 so that a reply without "state" can never match the login check
            // below, which tests for 0.
            state = jsonObject.optInt("state", -1);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(BossOrderDetailActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Example: {"status":false,"state":0} dismisses the dialog and opens login.
        // {"status":false,"state":1} carries on and tries to parse "info".
        if (!status && state == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.dismiss();
                }
            });
            MainApp.toLogin(this);
            return;
        }

        Gson gson = new Gson();

        //订单信息
        try {
            // If "info" is missing, tempInfo is "" and Gson returns null for empty input, so
            // orderInfo becomes null. A JsonSyntaxException is swallowed and leaves orderInfo at
            // its earlier value, which is null on the first load or the last loaded order on later
            // starts.
            orderInfo = gson.fromJson(tempInfo, OrderBeanInfo.class);
        } catch (JsonSyntaxException e) {
        }

        final String finalMsg;
        // The fixed success text appears only when a positive order id was parsed. Otherwise the
        // server's "msg" is shown, which may be "".
        if (orderInfo != null && orderInfo.getOrder_id() > 0) {
            finalMsg = "查询成功";
        } else {
            finalMsg = tempMsg;
        }

        // showOrderData is called even when nothing parsed. Its own guards then leave the views as
        // they were.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //显示数据
                showOrderData();
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossOrderDetailActivity.this, finalMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Touches views, so it must run on the UI thread. It returns early when orderInfo is null or
     * has order id 0, so the views keep their earlier contents.
     */
    public void showOrderData() {
        if (orderInfo == null) {
            return ;
        }
        if (orderInfo.getOrder_id() == 0) {
            return ;
        }
        int orderID = orderInfo.getOrder_id();
        order_detail_id_txt.setText(String.valueOf(orderID));

        // The float is printed with String.valueOf, so an amount of 150 shows as "150.0".
        float money = orderInfo.getOrder_money();
        order_detail_money_txt.setText(String.valueOf(money));

        int payStatus = orderInfo.getPay_status();
        // Only pay_status 1 counts as paid and hides the button. Any other value, including 0,
        // shows the unpaid text and the pay button.
        if (payStatus == 1) {
            order_detail_pay_txt.setText("已支付");
            order_detail_pay_button.setVisibility(View.GONE);
        } else {
            order_detail_pay_txt.setText("未支付");
            order_detail_pay_button.setVisibility(View.VISIBLE);
        }

        String address = orderInfo.getAddress();
        order_detail_address_txt.setText(address);

        String addTime = orderInfo.getAdd_time();
        order_detail_time_txt.setText(addTime);

        // The checks run in priority order: cancel, then returned, then order_status. For example,
        // is_cancel=1 with order_status=2 shows the cancelled text and leaves the worker line
        // untouched. An order_status of 0 or below matches no branch, so the status text is set to
        // "".
        int isCancel = orderInfo.getIs_cancel();
        int isBack = orderInfo.getIs_back();
        int orderStatus = orderInfo.getOrder_status();
        String workStatus = "";
        String workerName = orderInfo.getWorker_name();   //接单人信息
        if (isCancel == 1) { //已取消
            workStatus = "已取消";
        } else if (isBack == 1) { //已退单
            workStatus = "已退单";
        } else if (orderStatus == 1) { //未接单
            workStatus = "未接单";
        } else if (orderStatus == 2) { //已经接单
            workStatus = "已接单";
            // The worker line is made visible only in the taken and completed branches. It is
            // never hidden here, so in other states it keeps its layout visibility.
            order_detail_worker_txt.setText("(" + "接单人：" + workerName + ")");
            order_detail_worker_txt.setVisibility(View.VISIBLE);
        } else if (orderStatus >= 3) { //维修完成
            workStatus = "已完成";
            order_detail_worker_txt.setText("(" + "接单人：" + workerName + ")");
            order_detail_worker_txt.setVisibility(View.VISIBLE);
        }
        order_detail_status_txt.setText(workStatus);

        String fileImg1 = orderInfo.getPhoto_img1();
        // A null or empty photo name skips loading and leaves the image view's current content.
        // Non-empty names are appended to a fixed image host prefix.
        if (!TextUtils.isEmpty(fileImg1)) {
            Glide.with(this)
                    .load("http://img.example/" + fileImg1)
                    .into(order_detail_photo1);
        }

        String fileImg2 = orderInfo.getPhoto_img2();
        if (!TextUtils.isEmpty(fileImg2)) {
            Glide.with(this)
                    .load("http://img.example/" + fileImg2)
                    .into(order_detail_photo2);
        }

        String fileImg3 = orderInfo.getPhoto_img3();
        if (!TextUtils.isEmpty(fileImg3)) {
            Glide.with(this)
                    .load("http://img.example/" + fileImg3)
                    .into(order_detail_photo3);
        }

        String fileImg4 = orderInfo.getPhoto_img4();
        if (!TextUtils.isEmpty(fileImg4)) {
            Glide.with(this)
                    .load("http://img.example/" + fileImg4)
                    .into(order_detail_photo4);
        }
    }

    /**
     * The two checks are independent ifs. The ids differ, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_detail_pay_button) {
            //保存支付的类型
            MainApp.getPreferencesUtil().savePayType(0);

            Intent intent = new Intent(this, BossPublishPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("order_id", orderInfo.getOrder_id());
            // The cast truncates the amount, so 99.9 is passed as 99.
            bundle.putInt("order_money", (int)orderInfo.getOrder_money());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (v.getId() == R.id.order_detail_return_button) {
            // finish() removes this screen from the back stack once home is opened.
            Intent intent = new Intent(this, BossHomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
