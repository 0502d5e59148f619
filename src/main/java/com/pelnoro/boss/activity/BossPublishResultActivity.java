/*
 * Shows the outcome of an order payment and, for balance payments, makes the payment itself. For
 * pay_type other than 3 the image and text come directly from the flag extra; for pay_type 3 it
 * posts the order to the payment endpoint and sets flag from the reply's status. The page's back
 * button routes by the stored pay type, then finishes this screen and any live
 * BossPublishPayActivity, while the system back key is swallowed.
 */
package com.pelnoro.boss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.bean.StateChangeEvent;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.AESCryptUtil;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 支付结果, 微信 & 支付宝 & 电子钱包
 */
public class BossPublishResultActivity extends BaseActivity implements View.OnClickListener, okhttp3.Callback {

    private Toolbar toolbar;
    private ImageView order_result_img;                 // 结果图片
    private TextView order_result_txt;                  // 结果文字
    private Button order_back_button;                   // 返回按钮
    private int flag = 0;                               // 0 支付失败  1支付成功
    /**
     * Extras from BossPublishPayActivity; type and orderID are used only in the balance payment
     * request.
     */
    private int type = 0;
    private int payType = 0;
    private int orderID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_publish_result);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("支付结果");
        setSupportActionBar(toolbar);
        order_result_img = (ImageView) findViewById(R.id.order_result_img);
        order_result_txt = (TextView) findViewById(R.id.order_result_txt);
        order_back_button = (Button) findViewById(R.id.order_back_button);
        order_back_button.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras all four fields stay 0, so the page shows failure and sends no request.
        if (null != bundle) {
            flag = bundle.getInt("flag", 0);
            type = bundle.getInt("type", 0);
            payType = bundle.getInt("pay_type", 0);
            orderID = bundle.getInt("order_id", 0);
        }
        // Balance payments leave the image and text unset until the server replies.
        if (payType != 3){
            if (flag == 1) {
                order_result_img.setImageResource(R.drawable.success);
                order_result_txt.setText("支付成功");
            } else {
                order_result_img.setImageResource(R.drawable.fail);
                order_result_txt.setText("支付失败");
            }
        }

        if (payType == 3) {
            requestCashPayType();
        }
    }

    /**
     * Pay type 0 reopens BossOrderActivity, with state 1 after a success; types 2 and 3 post a
     * StateChangeEvent of 2 or 1, on success only; other values just close. For balance payments
     * flag comes from the server reply set in onResponse.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_back_button) {
            // 跳转到相应界面
            switch (MainApp.getPreferencesUtil().getPayType()) {
                case 0:
                    if (flag == 1) {
                        startActivity(new Intent(this, BossOrderActivity.class).putExtra("state", 1));
                    } else {
                        startActivity(new Intent(this, BossOrderActivity.class));
                    }
                    break;
                case 2:
                    if (flag == 1) {
                        EventBus.getDefault().post(new StateChangeEvent(2));
                    }
                    break;
                case 3:
                    if (flag == 1) {
                        EventBus.getDefault().post(new StateChangeEvent(1));
                    }
                    break;
                default:
                    break;
            }
            // Finishes the payment screen if it has not yet been destroyed, so going back does not
            // land on it.
            if (BossPublishPayActivity.instance != null) {
                BossPublishPayActivity.instance.finish();
            }
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)//监控/拦截/屏蔽返回键
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends the balance payment; money is read from the intent here, default 0, while order id and
     * type come from the fields set in onCreate. The reply arrives in onResponse.
     */
    public void requestCashPayType() {
        ProgressDialogUtil.showProgressDialog(this, "正在支付...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", orderID);
        params.put("money", getIntent().getDoubleExtra("money", 0));
        params.put("type", type);
        params.put("user_id", AESCryptUtil.encrypt(String.valueOf(MainApp.getPreferencesUtil().getUser().getUser_id())));
        params.put("area_id", MainApp.getPreferencesUtil().getUser().getArea_id());

        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/payment", params, this);
    }


    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossPublishResultActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Dismissed first, on the UI thread, so the dialog closes whatever the reply holds.
        runOnUiThread(() -> ProgressDialogUtil.dismiss());

        String json = response.body().string();
        String msg = "";
        boolean status = false;// 接口返回状态
        int state = -1;// 用户登录状态 0-未登录
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg = jsonObject.optString("msg");
            // Unlike the opt reads, getBoolean throws when status is missing or not a boolean,
            // landing in the catch with status false and the parse-error message.
            status = jsonObject.getBoolean("status");
            state = jsonObject.optInt("state", -1);
        } catch (Exception e) {
            e.printStackTrace();
            msg = "数据解析错误";
        }

        // Status false with state 0 sends the user to login; the failure display below still runs.
        if (!status && state == 0) {
            MainApp.toLogin(BossPublishResultActivity.this);
        }

        if (status) {
            runOnUiThread(() -> {
                // flag is set on the UI thread, where onClick also reads it to choose the route
                // back.
                flag = 1;
                order_result_img.setImageResource(R.drawable.success);
                order_result_txt.setText("支付成功");
            });

            return;
        }
        String finalMsgg = msg;
        runOnUiThread(() -> {
            flag = 0;
            order_result_img.setImageResource(R.drawable.fail);
            order_result_txt.setText("支付失败");
            Toast.makeText(BossPublishResultActivity.this, finalMsgg, Toast.LENGTH_SHORT).show();
        });
    }

}
