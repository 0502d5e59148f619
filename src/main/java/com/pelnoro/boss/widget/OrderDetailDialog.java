/*
 * Shows one order in a modal dialog and lets the user close it, cancel the order, pay for it or
 * open its detail screen. The constructor inflates the layout and wraps it in a dialog, then init
 * fills each view from the order and wires the clicks, and show makes it visible. A click is
 * routed either to a POST that cancels the order or to an Activity start carrying the order id.
 * The class is its own OkHttp callback for that POST. Both callback methods cast the context to
 * Activity to get back onto the UI thread, so the context given must be an Activity.
 */
package com.pelnoro.boss.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.activity.BossOrderDetailActivity;
import com.pelnoro.boss.activity.BossPublishPayActivity;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;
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

public class OrderDetailDialog implements View.OnClickListener, Callback {

    /**
     * Created once in the constructor, and shown and closed only through show and hidden.
     */
    private Dialog dialog;
    private Context context;
    private TextView order_money_txt;
    private TextView order_address_txt;
    private TextView order_time_txt;
    private TextView order_minute_txt;
    private TextView order_status_txt;
    private TextView order_worker_txt;
    private TextView order_pay_txt;
    private TextView order_operate_button;
    private TextView close_dialog_button;
    private Button pay_order_button;
    private View view;
    private OrderInfo orderInfo;

    public OrderDetailDialog(Context context, OrderInfo orderInfo) {
        super();
        this.context = context;
        this.orderInfo = orderInfo;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.order_dialog_view2, null);
        dialog = new AlertDialog.Builder(context)
                .setView(view).setCancelable(false).create();
        // init reads view and orderInfo, so it has to run after both are assigned.
        init();
    }

    public void init(){
        close_dialog_button = (TextView)view.findViewById(R.id.close_dialog_button);
        close_dialog_button.setOnClickListener(this);
        order_money_txt = (TextView)view.findViewById(R.id.order_money_txt);
        order_money_txt.setText(String.valueOf(orderInfo.getOrder_money()));
        order_address_txt = (TextView)view.findViewById(R.id.order_address_txt);
        order_address_txt.setText(orderInfo.getAddress());
        order_time_txt = (TextView)view.findViewById(R.id.order_time_txt);
        String add_time = orderInfo.getAdd_time();
        // Expects add_time in the same pattern that is parsed below. Characters 11 to 16 are
        // HH:mm, so a time part of 09:45:30 shows as 09:45. A string shorter than 16 characters
        // makes substring throw StringIndexOutOfBoundsException.
        String add_time_hi = add_time.substring(11, 16);
        order_time_txt.setText(add_time_hi);
        long nowTime = System.currentTimeMillis();
        // Parses in the device's default time zone, so the elapsed minutes assume the server wrote
        // local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // A ParseException is dropped here and date stays null.
            date = format.parse(add_time);
        } catch (ParseException e) {
        }
        // an unparsable time counts as zero minutes elapsed
        long addTime = nowTime;
        if (date  != null) {
            addTime = date.getTime();
        }
        long sub = nowTime - addTime;
        // The division is done in floating point before ceil, so partial minutes round up. For
        // example, 150000 ms gives 3. An add time in the future can give a negative count.
        int danYuan = (int)Math.ceil(sub / (1000.0*60));
        String m_danYuan = String.valueOf(danYuan);
        order_minute_txt = (TextView)view.findViewById(R.id.order_minute_txt);
        order_minute_txt.setText("(已过去 " + m_danYuan + " 分钟)");
        int pay_status = orderInfo.getPay_status();
        pay_order_button = (Button)view.findViewById(R.id.pay_order_button);
        pay_order_button.setOnClickListener(this);
        order_pay_txt = (TextView)view.findViewById(R.id.order_pay_txt);
        // Only 1 counts as paid. Any other value shows unpaid and the pay button.
        if (pay_status == 1) {
            order_pay_txt.setText("已支付");
            pay_order_button.setVisibility(View.GONE);
        } else {
            order_pay_txt.setText("未支付");
            pay_order_button.setVisibility(View.VISIBLE);
        }
        int order_status = orderInfo.getOrder_status();
        String worker_name = orderInfo.getWorker_name();
        order_status_txt = (TextView)view.findViewById(R.id.order_status_txt);
        order_worker_txt = (TextView)view.findViewById(R.id.order_worker_txt);
        // 1 is not yet taken, 2 is taken and 3 or more is done. Zero or a negative value leaves
        // the status text and the worker label as the layout sets them.
        if (order_status == 1) {
            order_status_txt.setText("未接单");
        } else if (order_status == 2) {
            order_status_txt.setText("已接单");
            order_worker_txt.setText("(接单人：" + worker_name + ")");
            order_worker_txt.setVisibility(View.VISIBLE);
        } else if (order_status >= 3) {
            order_status_txt.setText("已完成");
            order_worker_txt.setText("(接单人：" + worker_name + ")");
            order_worker_txt.setVisibility(View.VISIBLE);
        }
        order_operate_button = (TextView)view.findViewById(R.id.order_operate_button);
        // The button reads cancel only for an order that is untaken and whose pay_status is
        // exactly 0. onClick repeats this same test, so the label and the action stay in step.
        if (order_status == 1 && pay_status == 0) {
            order_operate_button.setText("取消");
        } else {
            order_operate_button.setText("查看");
        }
        order_operate_button.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void hidden() {
        dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        // Not followed by else, but the close button's id matches neither later branch, so it only
        // closes.
        if (view.getId() == R.id.close_dialog_button) {
            hidden();
        }
        if (view.getId() == R.id.order_operate_button) {
            int pay_status = orderInfo.getPay_status();
            // Reads the state again from orderInfo instead of the button's label.
            if (orderInfo.getOrder_status() == 1 && pay_status == 0) {
                cancelOrder();
            } else {
                viewOrder();
            }
        } else if (view.getId() == R.id.pay_order_button) {
            payOrder();
        }
    }

    public void cancelOrder() {
        // This progress dialog is dismissed by onFailure or by onResponse.
        ProgressDialogUtil.showProgressDialog(context);
        HashMap params = new HashMap<>();
        params.put("order_id", orderInfo.getOrder_id());
        // Passes this as the callback, so the reply arrives in onFailure or onResponse on an
        // OkHttp worker thread.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/boss/cancel.html", params, this);
    }

    public void payOrder() {
        // Stores pay type 0 in preferences before the pay screen starts.
        MainApp.getPreferencesUtil().savePayType(0);
        Intent it = new Intent(context, BossPublishPayActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("order_id", orderInfo.getOrder_id());
        // If the amount has a fractional part, the cast drops it, so 12.9 is sent as 12.
        bd.putInt("order_money", (int)orderInfo.getOrder_money());
        it.putExtras(bd);
        context.startActivity(it);
    }

    public void viewOrder() {
        Intent it = new Intent(context, BossOrderDetailActivity.class);
        Bundle bd = new Bundle();
        // The detail screen receives only the order id.
        bd.putInt("order_id", orderInfo.getOrder_id());
        it.putExtras(bd);
        context.startActivity(it);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading the body can throw an IOException. That exception leaves this method before the
        // progress dialog is dismissed.
        String jsonData = response.body().string();
        String msg = "";
        boolean status = false;
        int state = -1;
        // If parsing fails, status stays false and state -1, and an error message is set. The
        // result is an error toast with no login redirect.
        try {
            JSONObject json = new JSONObject(jsonData);
            msg = json.getString("msg");
            status = json.getBoolean("status");
            state = json.getInt("state");
        } catch (Exception e) {
            status = false;
            msg = "数据解析错误";
        }
        // On success the server's msg is replaced by a fixed success text.
        if (status) {
            msg = "取消成功";
        }
        // state 0 means the session is no longer valid
        if (!status && state == 0) {
            MainApp.toLogin(context);
        }
        // A final copy is needed so the anonymous Runnable can capture the message.
        final String message = msg;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Closes the dialog after every parsed or unparsed reply, whether the cancel
                // worked or not.
                hidden();
            }
        });
    }

}
