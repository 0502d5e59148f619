/*
 * Lets the user pay for a published order by WeChat, Alipay or account balance. onCreate reads the
 * order from the intent extras and starts a balance lookup; the method buttons only record a
 * choice, and the pay button acts on whichever one is checked. WeChat and Alipay orders are posted
 * to the server with this activity as the OkHttp callback, and onResponse routes the returned data
 * by its type field to weixin_money or alipay_money, each of which starts the SDK call on a new
 * thread. The Alipay result and a confirmed balance payment both open BossPublishResultActivity
 * and finish this screen, which the result screen can also close through the static instance.
 */
package com.pelnoro.boss.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.alipay.PayResult;
import com.pelnoro.common.util.AESCryptUtil;
import com.pelnoro.common.util.GsonUtil;
import com.pelnoro.common.util.HttpResult;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.util.ToastUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;
import com.pelnoro.home.bean.UserInfoBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class BossPublishPayActivity extends BaseActivity implements View.OnClickListener, okhttp3.Callback {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so
     * BossPublishResultActivity can finish this screen when the user leaves the result page.
     */
    public static Activity instance;

    /**
     * Message code that aliPayHandler checks to recognise the result posted by alipay_money.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Order type from the launching intent, default 1, sent unchanged with every payment request.
     */
    private int type = 1;
    private int orderID = 0;
    private double orderMoney = 0;
    private int payType = 0;// 1微信、2支付宝、3钱包
    private TextView order_total_money;
    private RadioButton weixin_pay_button, alipay_pay_button, cash_pay_button;  //  电子钱包
    private TextView pay_money_button;
    /**
     * WeChat SDK handle created and registered in onCreate, later used by weixin_money to send the
     * PayReq.
     */
    private IWXAPI iwxapi;


    //支付宝支付后返回的messge
    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        // Runs on the main thread. A resultStatus of "9000" gives flag 1; any other or missing
        // status gives flag 0. Either way the result screen opens with pay_type 2 and this
        // activity finishes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in alipay_money, the only sender of
                    // SDK_PAY_FLAG.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.d("TAG", "handleMessage: " + resultStatus);
                    Intent intent = new Intent(BossPublishPayActivity.this, BossPublishResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pay_type", 2);
                    bundle.putInt("order_id", 0);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bundle.putInt("flag", 1);
                    } else {
                        bundle.putInt("flag", 0);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_publish_pay);

        instance = this;

        // The launching intent must carry extras, since getExtras() is used directly; missing keys
        // fall back to order id 0, money 0 and type 1.
        Bundle bundle = getIntent().getExtras();
        orderID = bundle.getInt("order_id", 0);
        orderMoney = bundle.getDouble("order_money", 0);
        type = bundle.getInt("type", 1);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        ImageView toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title.setText("订单支付");
        toolbar_back.setImageResource(R.drawable.ic_back_white);
        BossPublishPayActivity activity = this;
        // With a stored pay type of 0, the toolbar back button first reopens BossOrderActivity
        // with state 0; for any other value it only closes the screen.
        toolbar_back.setOnClickListener(v -> {
            if (MainApp.getPreferencesUtil().getPayType()==0){
                activity.startActivity(new Intent(activity, BossOrderActivity.class).putExtra("state",0));
            }
            activity.finish();
        });
        order_total_money = findViewById(R.id.order_total_money);
        tv_balance = findViewById(R.id.tv_balance);
        // Shows the raw double, so an amount of 25.0 displays as "25.0".
        order_total_money.setText(String.valueOf(orderMoney));
        // Called after tv_balance is found, because the response callback writes the balance text
        // into it.
        getBalance();
        weixin_pay_button = findViewById(R.id.weixin_pay_button);
        weixin_pay_button.setOnClickListener(this);
        alipay_pay_button = findViewById(R.id.alipay_pay_button);
        alipay_pay_button.setOnClickListener(this);
        cash_pay_button = findViewById(R.id.cash_pay_button);
        cash_pay_button.setOnClickListener(this);
        pay_money_button = findViewById(R.id.pay_money_button);
        pay_money_button.setOnClickListener(this);
        // 通过WXAPIFactory工厂，获得IWXAPI的示例
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        // 将应用的appID注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    TextView tv_balance;
    /**
     * Balance as the server's string, starting at "0"; onClick parses it for the wallet check, so
     * before getBalance succeeds the check compares against 0.
     */
    String amount = "0";
    /**
     * GETs the user's info; on success stores the balance in amount and shows it in tv_balance. A
     * failed request or unparsable body shows a toast, and status false with state 0 sends the
     * user to login with the server's message. UI changes go through runOnUiThread because OkHttp
     * calls back on a worker thread.
     */
    private void getBalance() {
        ProgressDialogUtil.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/user/userinfo", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(BossPublishPayActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ProgressDialogUtil.dismiss();
                String json = response.body().string();
                HttpResult<UserInfoBean> parsed = null;
                // Parse errors are caught so a malformed body ends in the same failure toast as a
                // null result instead of throwing out of the callback.
                try {
                    parsed = GsonUtil.getInstance().fromJson(json, new TypeToken<HttpResult<UserInfoBean>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    Log.e("BossPublisPayActivity", "用户信息解析失败", e);
                }
                final HttpResult<UserInfoBean> result = parsed;
                if (result == null) {
                    runOnUiThread(() -> Toast.makeText(BossPublishPayActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show());
                    return;
                }
                // Status false with any state other than 0 is ignored, leaving amount unchanged.
                if (result.isStatus()) {
                    amount = result.getResult().getAmount();
                    runOnUiThread(()->tv_balance.setText("账号余额支付（账号余额¥"+result.getResult().getAmount()+")"));
                } else if (result.getState() == 0) {
                    MainApp.toLogin(BossPublishPayActivity.this);
                    runOnUiThread(() -> ToastUtil.showLong(BossPublishPayActivity.this, result.getMessage()));
                }
            }
        });
    }

    /**
     * The three method buttons form a radio group by hand: each click checks its own button,
     * clears the other two and records payType. The pay button then reads the buttons' checked
     * state, not payType.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.weixin_pay_button) {
            payType = 1;
            weixin_pay_button.setChecked(true);
            alipay_pay_button.setChecked(false);
            cash_pay_button.setChecked(false);
        }
        if (view.getId() == R.id.alipay_pay_button) {
            payType = 2;
            weixin_pay_button.setChecked(false);
            alipay_pay_button.setChecked(true);
            cash_pay_button.setChecked(false);
        }
        if (view.getId() == R.id.cash_pay_button) {
            payType = 3;
            weixin_pay_button.setChecked(false);
            alipay_pay_button.setChecked(false);
            cash_pay_button.setChecked(true);
        }
        if (view.getId() == R.id.pay_money_button) {
            if (weixin_pay_button.isChecked()) {
                // Disabled while the request runs so a second tap cannot send a second order;
                // onFailure and onResponse enable it again.
                pay_money_button.setEnabled(false);
                ProgressDialogUtil.showProgressDialog(this);
                requestWeiXinURL();

            }
            if (alipay_pay_button.isChecked()) {
                pay_money_button.setEnabled(false);
                ProgressDialogUtil.showProgressDialog(this);
                requestAlipayURL();
            }
            if (cash_pay_button.isChecked()) {
                // Example: balance "30.5" against an order of 25.0 gives 5.5, so the confirm
                // dialog appears; balance "20" gives -5.0 and the shortfall toast. An exactly
                // equal balance is accepted.
                if (Double.valueOf(Double.parseDouble(amount))-orderMoney>=0){
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您将通过余额支付" + orderMoney + "元，是否继续?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The balance payment itself is made by
                                    // BossPublishResultActivity when it sees pay_type 3; this
                                    // screen passes on the order type, id and amount.
                                    Intent intent = new Intent(BossPublishPayActivity.this, BossPublishResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", type);
                                    bundle.putInt("pay_type", 3);
                                    bundle.putInt("order_id", orderID);
                                    bundle.putDouble("money", orderMoney);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("取消", null).create().show();


                }else {
                    ToastUtil.showLong(this, "余额不足，请选择其他支付方式！");
                }
            }

        }
    }

    /**
     * Posts the order and user to the WeChat endpoint, with the user id encrypted by AESCryptUtil;
     * the reply reaches onResponse, which needs type 1 back to call weixin_money.
     */
    public void requestWeiXinURL() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("order_id", orderID);
        params.put("money", orderMoney);
        params.put("user_id", AESCryptUtil.encrypt(String.valueOf(MainApp.getPreferencesUtil().getUser().getUser_id())));
        params.put("area_id", MainApp.getPreferencesUtil().getUser().getArea_id());
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/weixin/url.html", params, this);
    }



    /**
     * Expects URL-encoded JSON holding prepayid, appid, partnerid, noncestr, timestamp and sign. A
     * missing key throws and an empty appid, partnerid or prepayid returns, both ending with no
     * payment and no message. Otherwise it fills a PayReq with the fixed package value and sends
     * it from a new thread.
     */
    public void weixin_money(String weixinMsg) {

        String decode = "";//json3
        try {
            decode = URLDecoder.decode(weixinMsg, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(decode);
            String prepayid, appid, partnerid, noncestr, timestamp, sign;
            prepayid = jsonObject.getString("prepayid");
            appid = jsonObject.getString("appid");
            partnerid = jsonObject.getString("partnerid");
            noncestr = jsonObject.getString("noncestr");
            timestamp = jsonObject.getString("timestamp");
            sign = jsonObject.getString("sign");
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(prepayid)) {
                return;
            }

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.sign = sign;
                    iwxapi.sendReq(req);
                }
            };

            // 在子线程中发起支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Same parameters as requestWeiXinURL but to the Alipay endpoint; onResponse needs type 2 back
     * and passes data to alipay_money as the order string.
     */
    public void requestAlipayURL() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("order_id", orderID);
        params.put("money", orderMoney);
        params.put("user_id", AESCryptUtil.encrypt(String.valueOf(MainApp.getPreferencesUtil().getUser().getUser_id())));
        params.put("area_id", MainApp.getPreferencesUtil().getUser().getArea_id());
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/alipay/url.html", params, this);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
     * map is posted to aliPayHandler for handling on the main thread.
     */
    public void alipay_money(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BossPublishPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Network failure for either payment request: re-enables the pay button, dismisses the
     * progress dialog and shows a toast, all on the UI thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay_money_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossPublishPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the reply with opt methods, so missing keys give defaults; an unparsable body keeps
     * status false and sets a failure message. The button and dialog are restored and any msg
     * shown in every case, and the SDK call starts only when status is true, data is non-empty and
     * type is 1 or 2.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        String msg = "";
        String data = "";
        boolean status = false;  // 接口返回状态
        int state = -1;
        // This local shadows the order type field; here it is the reply's payment channel.
        int type = 0;  // 1微信、2支付宝
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg = jsonObject.optString("msg");
            type = jsonObject.optInt("type");
            data = jsonObject.optString("data");
            status = jsonObject.optBoolean("status");
            state = jsonObject.optInt("state", -1);
        } catch (Exception e) {
            Log.e("BossPublisPayActivity", "支付请求解析失败", e);
            msg = "支付失败";
        }
        Log.e("BossPublisPayActivity", "支付请求返回：" + data);
        // Status false with state 0 is treated as a lost login and sends the user to login before
        // the message toast.
        if (!status && state == 0) {
            MainApp.toLogin(BossPublishPayActivity.this);
        }
        // Copied into an effectively final local so the anonymous Runnable can capture it.
        String finalMsg = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay_money_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                if (!TextUtils.isEmpty(finalMsg)) {
                    Toast.makeText(BossPublishPayActivity.this, finalMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
        if (status && !TextUtils.isEmpty(data) && type != 0) {
            if (type == 1) {
                weixin_money(data);
            }
            if (type == 2) {
                alipay_money(data);
            }
        }
    }
}
