/*
 * Collects an order for the site whose id arrives as the "buildID" extra: basket count, a price in
 * steps of 100, a reservation time and a remark. The stepper buttons rewrite the text fields
 * directly, and submitting reads those same fields back, so the fields hold all form state. When
 * the response has status true and a non-empty order_id, it opens BossPublishPayActivity with that
 * id and the price saved in orderMoney at submit time. Otherwise it only restores the button and
 * shows the server message.
 */
package com.pelnoro.boss.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发布吊篮
 *
 */
public class BossPublishEquipmentActivity extends BaseActivity implements View.OnClickListener, okhttp3.Callback {

    private Toolbar toolbar;
    private Button reduce_equipment_button;
    private EditText order_remark_input;
    private Button increase_equipment_button;
    private TextView equipment_number_input;
    private TextView reserve_time_input;
    private Button reduce_order_money_button;
    private TextView order_money_input;
    private Button increase_order_money_button;
    private TextView select_equipment_button;


    /**
     * The site the order belongs to, read in onCreate; it is 0 when the extra is absent. The
     * launching intent must carry extras, because getExtras() is used without a check.
     */
    private int buildID = 0;
    /**
     * The price parsed when the order is submitted and forwarded to the pay screen, so it matches
     * the amount that was sent.
     */
    private int orderMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_publish_equipment);

        //初始化ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("订单金额");
        setSupportActionBar(toolbar);

        buildID = this.getIntent().getExtras().getInt("buildID",0);

        order_remark_input = (EditText) findViewById(R.id.order_remark_input);
        equipment_number_input = (TextView) findViewById(R.id.equipment_number_input);
        order_money_input = (TextView) findViewById(R.id.order_money_input);
        reserve_time_input = (TextView) findViewById(R.id.reserve_time_input);
        reserve_time_input.setOnClickListener(this);

        reduce_equipment_button = (Button) findViewById(R.id.reduce_equipment_button);
        reduce_equipment_button.setOnClickListener(this);

        increase_equipment_button = (Button) findViewById(R.id.increase_equipment_button);
        increase_equipment_button.setOnClickListener(this);


        reduce_order_money_button = (Button) findViewById(R.id.reduce_order_money_button);
        reduce_order_money_button.setOnClickListener(this);

        increase_order_money_button = (Button) findViewById(R.id.increase_order_money_button);
        increase_order_money_button.setOnClickListener(this);

        select_equipment_button = (TextView) findViewById(R.id.select_equipment_button);
        select_equipment_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.reserve_time_input){
            // Opens at 0:00 in 24-hour mode. Minutes under 10 get a leading zero and hours never
            // do, so 7 and 5 show as "7:05".
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if(minute < 10)
                        reserve_time_input.setText(hourOfDay +":0" + minute);
                    else
                        reserve_time_input.setText(hourOfDay +":" + minute);
                }
            },0,0,true);
            timePickerDialog.show();
        }

        if(v.getId() == R.id.reduce_equipment_button){
            String equipment_number = equipment_number_input.getText().toString();
            int equipment_int = TextUtils.isEmpty(equipment_number)?0:Integer.valueOf(equipment_number);
            equipment_int = equipment_int - 1;
            if(equipment_int <= 0){
                equipment_int = 1;
            }
            equipment_number_input.setText(String.valueOf(equipment_int));
        }

        if(v.getId() == R.id.increase_equipment_button){
            String equipment_number = equipment_number_input.getText().toString();
            int equipment_int = TextUtils.isEmpty(equipment_number)?0:Integer.valueOf(equipment_number);
            equipment_int = equipment_int + 1;
            if(equipment_int <= 0){
                equipment_int = 1;
            }
            equipment_number_input.setText(String.valueOf(equipment_int));
        }

        // Price minus 100, floored at 100: 300 gives 200, 150 gives 100, and blank gives 100.
        if(v.getId() == R.id.reduce_order_money_button){
            String money_number = order_money_input.getText().toString();
            int money_int = TextUtils.isEmpty(money_number)?0:Integer.valueOf(money_number);
            money_int = money_int - 100;
            if(money_int <= 100){
                money_int = 100;
            }
            order_money_input.setText(String.valueOf(money_int));
        }

        // Price plus 100: blank gives 100 and 250 gives 350. The floor changes nothing unless the
        // result is below 100.
        if(v.getId() == R.id.increase_order_money_button){
            String money_number = order_money_input.getText().toString();
            int money_int = TextUtils.isEmpty(money_number)?0:Integer.valueOf(money_number);
            money_int += 100;
            if(money_int <= 100){
                money_int = 100;
            }
            order_money_input.setText(String.valueOf(money_int));
        }

        // Fields are sent as their raw text without checks. The price is parsed into orderMoney
        // before the request, and the button and dialog set here are reset only by the HTTP
        // callbacks.
        if(v.getId() == R.id.select_equipment_button){
            String equipment = equipment_number_input.getText().toString();
            String price = order_money_input.getText().toString();
            orderMoney = Integer.parseInt(price);
            String reserveTime = reserve_time_input.getText().toString();
            String remark = order_remark_input.getText().toString();

            select_equipment_button.setEnabled(false);
            ProgressDialogUtil.showProgressDialog(this);
            requestOrder(equipment,price,reserveTime,remark);
        }
    }

    /**
     * Sends buildID together with the four strings exactly as they came from the form.
     */
    public void requestOrder(String equipment,String money,String reserve,String remark){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("build_id",buildID);
        params.put("equipment",equipment);
        params.put("money",money);
        params.put("reserve",reserve);
        params.put("remark",remark);
        String url = "https://service.example/website/mobile/index.php/order/add.html";
        HttpUtil.sendPostRequest(url,params,this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                select_equipment_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossPublishEquipmentActivity.this,"下单失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Parse errors are swallowed, so every value keeps whatever was read before the failure.
        // optString gives an empty string when order_id is absent.
        String responseBody = response.body().string();
        boolean status = false;
        String message = "";
        String orderId = "";
        int state = -1;
        try{
            JSONObject jsonBoody = new JSONObject(responseBody);
            message = jsonBoody.getString("msg");
            orderId = jsonBoody.optString("order_id");
            status = jsonBoody.getBoolean("status");
            state = jsonBoody.getInt("state");
        }catch (Exception e ){}

        // A false status with state 0 sends the user to login, while the UI reset below still
        // runs.
        if(!status && state == 0){
            MainApp.toLogin(this);
        }

        final String message_success = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                select_equipment_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                if(!TextUtils.isEmpty(message_success)){
                    Toast.makeText(BossPublishEquipmentActivity.this,message_success,Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opening payment needs both status true and a non-empty order_id, and the id must be an
        // integer string for parseInt. This screen is not finished, so going back returns to the
        // order form.
        if(!status || TextUtils.isEmpty(orderId)){
            return;
        }

        Intent intent = new Intent(this,BossPublishPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("order_id",Integer.parseInt(orderId));
        bundle.putInt("order_money",orderMoney);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
