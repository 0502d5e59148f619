/*
 * Shows one order's money, address, posting time, elapsed minutes and distance in a non-cancelable
 * dialog and acts on it by status. init fills the views from the OrderInfo and wires the operate
 * button only for status 1 or 2. For status 1 the button posts an accept request with this object
 * as the OkHttp callback; for status 2 it opens WorkerOrderFinishActivity. The callbacks switch to
 * the UI thread through the context, so the context must be an Activity.
 */
package com.pelnoro.worker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.util.ToastUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;
import com.pelnoro.worker.activity.WorkerOrderFinishActivity;
import com.pelnoro.worker.bean.OrderInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderInfoDialog implements View.OnClickListener, Callback {
    private TextView order_money_txt, order_address_txt, order_time_txt, order_minute_txt, order_jili_txt, order_operate_button, close_dialog_button2;
    private View view;
    private Context context;
    private String distance = "";
    private Dialog dialog;
    private OrderInfo orderInfo;

    private int flag = 0;

    /**
     * With setCancelable(false), back press and outside touch do nothing; within this class only
     * the close button or a completed accept response hides the dialog.
     */
    public OrderInfoDialog(Context context, OrderInfo orderInfo, String distance, int flag) {
        this.flag = flag;
        this.context = context;
        this.orderInfo = orderInfo;
        this.distance = distance;
        view = LayoutInflater.from(context).inflate(R.layout.order_dialog_view, null);
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        init();
    }

    public void init() {

        order_money_txt = view.findViewById(R.id.order_money_txt);
        order_money_txt.setText(String.valueOf(orderInfo.getOrder_money()));

        order_address_txt = view.findViewById(R.id.order_address_txt);
        order_address_txt.setText(orderInfo.getAddress());

        order_time_txt = view.findViewById(R.id.order_time_txt);

        String fabusgm = orderInfo.getAdd_time();
        // Characters 11 to 15 are the HH:mm of a yyyy-MM-dd HH:mm:ss string; a shorter add_time
        // throws StringIndexOutOfBoundsException and a null one throws NullPointerException.
        String strntime = fabusgm.substring(11, 16);
        order_time_txt.setText(strntime);

        long nowTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(fabusgm);
        } catch (ParseException e) {
            // unparsable time counts as "now"
        }
        // When parsing fails, minTime equals nowTime, so the elapsed minutes shown are 0.
        long minTime = date != null ? date.getTime() : nowTime;

        // The division is done in floating point, so ceil rounds a partial minute up.
        // For example, a gap of 90000 ms shows 2 minutes. A future add_time gives zero or a negative value.
        int min = (int) Math.ceil((nowTime - minTime) / 60000.0);
        String zongshijianstr = String.valueOf(min);

        order_minute_txt = view.findViewById(R.id.order_minute_txt);
        order_minute_txt.setText(zongshijianstr);
        order_jili_txt = view.findViewById(R.id.order_jili_txt);
        order_jili_txt.setText(distance);
        //设置操作按钮
        int orderStatus = orderInfo.getOrder_status();

        order_operate_button = view.findViewById(R.id.order_operate_button);
        // Any other status keeps the layout's own button text and attaches no listener, so onClick
        // never sees that button.
        if (orderStatus == 1) {
            order_operate_button.setText("接单");
            order_operate_button.setOnClickListener(this);
        } else if (orderStatus == 2) {
            order_operate_button.setText("完成");
            order_operate_button.setOnClickListener(this);
        }
        close_dialog_button2 = view.findViewById(R.id.close_dialog_button2);
        close_dialog_button2.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void hidden() {
        dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        // Status is read again here rather than cached from init, so a status changed by
        // onResponse picks the new path.
        if (view.getId() == R.id.order_operate_button) {
            int orderStatus = orderInfo.getOrder_status();
            if (orderStatus == 1) {
                this.acceptOrder();
            }
            if (orderStatus == 2) {
                this.finishOrder();
            }

        } else if (view.getId() == R.id.close_dialog_button2) {
            this.hidden();
        }
    }

    public void acceptOrder() {
        // The progress dialog stays up until onFailure or onResponse dismisses it on the UI
        // thread.
        ProgressDialogUtil.showProgressDialog(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", orderInfo.getOrder_id());
        String url = "https://api.example/website/mobile/index.php/order/accept.html";
        HttpUtil.sendPostRequest(url, params, this);
    }

    public void finishOrder() {
        Intent goToFinishOrder = new Intent(context, WorkerOrderFinishActivity.class);
        Bundle data = new Bundle();
        // The flag given to the constructor is passed through unchanged, and the dialog itself
        // stays open.
        data.putInt("flag", this.flag);
        data.putInt("order_id", orderInfo.getOrder_id());
        goToFinishOrder.putExtras(data);
        context.startActivity(goToFinishOrder);
    }


    @Override
    public void onFailure(Call call, IOException e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                ToastUtil.showLong(context, "操作失败");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        boolean status = false;
        String msg = "";
        int state = -1;
        try {
            JSONObject json = new JSONObject(result);
            // msg is read first, so if a later key is missing the server message survives while
            // status becomes false and state -1.
            msg = json.getString("msg");
            status = json.getBoolean("status");
            state = json.getInt("state");
        } catch (Exception ex) {
            status = false;
            state = -1;
        }
        if (status) { //接单成功
            // Only the local OrderInfo changes to 2; the button label set in init stays 接单, but
            // the dialog is hidden below anyway.
            orderInfo.setOrder_status(2);
            msg = "接单成功";
        }
        // A failure with state 0 sends the user to login; this call runs on the callback thread,
        // before the UI-thread block.
        if (!status && state == 0) {
            MainApp.toLogin(context);
        }
        final String message = msg;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                ToastUtil.showLong(context, message);
                // Every response, success or not, closes the dialog, whereas a failed request only
                // toasts and leaves it open.
                hidden();
            }
        });
    }

}
