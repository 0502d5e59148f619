/*
 * Registers a new account from a phone number, password and SMS code, then logs the user in and
 * opens the home screen for their role. onCreate binds the views and preselects the role from the
 * launching intent's "userType" extra. The radio group then keeps userType current. The SMS button
 * checks the number and posts an encrypted request, and a success starts a 60-second lock on the
 * button. The register button is gated on the agreement checkbox; it validates every field,
 * disables itself and posts the registration with this activity as the OkHttp callback. onResponse
 * parses the JSON, stores the returned user, sets a push alias and opens the matching home screen.
 */
package com.pelnoro.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.activity.BossHomeActivity;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.AESCryptUtil;
import com.pelnoro.common.util.GsonUtil;
import com.pelnoro.common.util.HttpNotResult;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.util.ToastUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;
import com.pelnoro.home.bean.UserInfo;
import com.pelnoro.worker.activity.NewWorkerHomeActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OkHttp Callback so the registration request reports back here; the SMS request uses
 * its own anonymous callback.
 */
public class RegActivity extends BaseActivity implements View.OnClickListener, Callback {

    /**
     * Sent unchanged as "areaid" with every registration; nothing here modifies it.
     */
    private int areaID = 10;
    private Toolbar toolbar;
    private CheckBox cb_agreement;
    private RadioGroup rg_type;
    private RadioButton rb_boss, rb_worker;
    private EditText user_name_input, pass_word_input, sms_code_input;
    private Button sms_send_button;
    private TextView reg_button;
    /**
     * Filled from the inputs by regNewUser and read by requestRegNetURL, so the request sends the
     * values that were validated.
     */
    String username = "";
    String password = "";
    String smscode = "";
    private TextView goto_login_button;

    private int userType = 1;//1老板 ,2工人,3其他

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);


        TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("注册");
        setSupportActionBar(toolbar);
        // Needs the launching intent to carry extras; a missing "userType" key falls back to 1.
        userType = getIntent().getExtras().getInt("userType", 1);


        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        user_name_input = (EditText) findViewById(R.id.user_name_input);
        pass_word_input = (EditText) findViewById(R.id.pass_word_input);
        sms_code_input = (EditText) findViewById(R.id.sms_code_input);
        sms_send_button = (Button) findViewById(R.id.sms_send_button);
        rb_boss = (RadioButton) findViewById(R.id.rb_boss);
        rb_worker = (RadioButton) findViewById(R.id.rb_worker);

        tv_agreement.setOnClickListener(this);
        sms_send_button.setOnClickListener(this);
        reg_button = (TextView) findViewById(R.id.reg_button);
        reg_button.setOnClickListener(this);
        goto_login_button = (TextView) findViewById(R.id.goto_login_button);
        // Only roles 1 and 2 preselect a button; for 3 nothing is checked, though userType stays 3
        // until the user picks one.
        switch (userType) {
            case 1:
                rb_boss.setChecked(true);
                break;
            case 2:
                rb_worker.setChecked(true);
                break;
        }
        // Counts down 60 s in 1 s ticks showing whole seconds left; it is started only by a
        // successful SMS response, so the button stays locked for a minute between sends.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sms_send_button.setClickable(false);
                sms_send_button.setText(millisUntilFinished / 1000 + "s");

                //设置按钮背景色
                sms_send_button.setBackgroundResource(R.drawable.bg_button_radius_border_gray);
            }

            @Override
            public void onFinish() {
                sms_send_button.setClickable(true);
                sms_send_button.setText("发送验证码");
                //恢复按钮背景色
                sms_send_button.setBackgroundResource(R.drawable.bg_button_radius_border);
            }
        };
        goto_login_button.setOnClickListener(this);

        // Keeps userType in step with the checked button; an id outside these three leaves it
        // unchanged.
        rg_type.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_boss:
                    userType = 1;
                    break;
                case R.id.rb_worker:
                    userType = 2;
                    break;
                case R.id.rb_other:
                    userType = 3;
                    break;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.sms_send_button) {
            if (checkMobile(user_name_input.getText().toString()))
                sendSmsCode();
            else
                ToastUtil.showLong(this, "手机号格式不对");
        }
        // Registration first requires the agreement checkbox; the field checks happen afterwards
        // in regNewUser.
        if (v.getId() == R.id.reg_button) {
            if (cb_agreement.isChecked())
                regNewUser();
            else
                ToastUtil.showLong(this, "请阅读并勾选用户协议");
        }
        //去登陆
        if (v.getId() == R.id.goto_login_button) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes this screen, so back does not return to registration.
            finish();
        }
        if (v.getId() == R.id.tv_agreement) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议与隐私政策");
            intent.putExtra("webUrl", "http://api.example/website/site/index.php/index/userprot");
            startActivity(intent);
        }


    }

    private CountDownTimer timer;

    @Override
    protected void onDestroy() {
        // Stops pending ticks from touching the button after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    public void sendSmsCode() {
        ProgressDialogUtil.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        // The phone number is encrypted before sending; "type" is a fixed value of "1".
        params.put("phone", AESCryptUtil.encrypt(user_name_input.getText().toString()));
        params.put("type", "1");
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/sms", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showLong(RegActivity.this, "网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed on the OkHttp thread; only the UI work is posted to the main
                // thread.
                HttpNotResult data = GsonUtil.getInstance().fromJson(response.body().string(), HttpNotResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismiss();
                        if (data.isStatus()) {
                            // The countdown starts only after the server reports success, so a
                            // failed send leaves the button usable.
                            timer.start();
                            ToastUtil.showLong(RegActivity.this, "验证码发送成功");
                        } else {
                            ToastUtil.showLong(RegActivity.this, data.getMessage());
                        }
                    }
                });
            }
        });
    }


    public void regNewUser() {
        username = user_name_input.getText().toString();
        password = pass_word_input.getText().toString();
        smscode = sms_code_input.getText().toString();
        // Checks run in order and stop at the first failure with its own toast: empty fields,
        // phone format, password format, then code length.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(smscode)) {
            ToastUtil.showLong(this, "请输入完整信息");
            return;
        }
        if (!checkMobile(username)) {
            ToastUtil.showLong(this, "手机格式不对");
            return;
        }
        if (!checkPassword(password)) {
            ToastUtil.showLong(this, "密码格式不对");
            return;
        }
        if (!checkSmsCode(smscode)) {
            ToastUtil.showLong(this, "短信验证码不对");
            return;
        }
        // Stays disabled until onFailure or onResponse re-enables it, blocking duplicate
        // submissions while the request is in flight.
        reg_button.setEnabled(false);

        ProgressDialogUtil.showProgressDialog(this);
        requestRegNetURL();
    }

    public boolean checkMobile(String username) {
        // Anchored at both ends: a three-digit prefix from the listed ranges plus eight digits.
        // For example, "13812345678" matches, while a 12-digit string fails.
        String checkMobile = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(16[5,6,7])|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$";
        Pattern pattern = Pattern.compile(checkMobile);
        Matcher matcher = pattern.matcher(username);
        return matcher.find();
    }

    public boolean checkPassword(String pass_word) {
        // find succeeds when the input ends with a run of 6 to 20 ASCII letters or digits.
        String checkPass = "[a-zA-Z0-9]{6,20}$";
        Pattern pattern = Pattern.compile(checkPass);
        Matcher matcher = pattern.matcher(pass_word);
        return matcher.find();
    }

    public boolean checkSmsCode(String smscode) {
        // Only the length is checked, not that every character is a digit; the server decides
        // whether the code is correct.
        return smscode.length() == 6;
    }

    public void requestRegNetURL() {
        HashMap<String, String> params = new HashMap<>();
        params.put("usertype", String.valueOf(userType));
        params.put("areaid", String.valueOf(areaID));
        params.put("username", AESCryptUtil.encrypt(username));
        params.put("password", AESCryptUtil.encrypt(password));
        // Unlike username and password, the code is read from the field again and sent
        // unencrypted.
        params.put("code", sms_code_input.getText().toString());

        // Passes this activity as the callback, so the result arrives in onFailure or onResponse
        // below, on a background thread.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/index/reg.html", params, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-enables the button so the user can retry after a network error.
                reg_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                ToastUtil.showLong(RegActivity.this, "网络错误");

            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String msg = "";
        String user_info;
        boolean status = false;
        String data = response.body().string();
        // All three keys must parse. A missing key or a malformed body lands in the catch, which
        // keeps any msg already read and otherwise uses a generic failure text; status then stays
        // false.
        try {
            JSONObject jsonObject = new JSONObject(data);
            msg = jsonObject.getString("msg");
            user_info = jsonObject.getString("user_info");
            status = jsonObject.getBoolean("status");
        } catch (Exception e) {
            user_info = "";
            Log.e("TAG", "onResponse: " + e);
            if (TextUtils.isEmpty(msg)) msg = "注册失败";
        }
        String message = msg;
        // The toast is posted whether or not registration succeeded; an empty message shows
        // nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reg_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLong(RegActivity.this, message);
                }
            }
        });
        // The rest runs on the OkHttp thread and only for a successful response.
        if (!status) return;
        Gson gson = new Gson();
        UserInfo userInfo;
        try {
            // If user_info is not valid JSON for UserInfo, the flow ends quietly after the toast.
            userInfo = gson.fromJson(user_info, UserInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // The user is kept in the app object and also saved through the preferences helper.
        MainApp.setUser(userInfo);
        MainApp.getPreferencesUtil().saveUser(userInfo);
        // Registers the user id as the push alias; the callback only logs the result code.
        JPushInterface.setAlias(this,""+userInfo.getUser_id(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.d("TAG", "gotResult: i=" + i + ",s=" + s);
            }
        });
        // Role 1 opens the boss home; roles 2 and 3 both open the worker home.
        if (userType == 1){
            startActivity(new Intent(this, BossHomeActivity.class));
        }else {
            startActivity(new Intent(this, NewWorkerHomeActivity.class));
        }
        finish();
    }
}
