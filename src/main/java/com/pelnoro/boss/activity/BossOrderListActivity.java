/*
 * Lists the boss's past orders. Each start posts user_type 1 to the order list endpoint. The
 * callback parses the reply's "list" with Gson into OrderBean objects off the main thread. On the
 * UI thread it then replaces the contents of the list the adapter was built on and refreshes the
 * view. Tapping a row opens the detail screen with that row's order id.
 */
package com.pelnoro.boss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.adapter.OrderListAdapter;
import com.pelnoro.boss.bean.OrderBean;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class BossOrderListActivity extends BaseActivity implements Callback, AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private ListView order_list_view;

    //订单列表数据
    private List<OrderBean> orderBeanList;
    private OrderListAdapter orderListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_order_list);

        //初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("历史订单");
        setSupportActionBar(toolbar);

        order_list_view = (ListView)findViewById(R.id.order_list_view);
        // This exact list instance is handed to the adapter, so later updates change it in place
        // with clear and addAll instead of reassigning the field.
        orderBeanList = new ArrayList<OrderBean>();
        orderListAdapter = new OrderListAdapter(this,
                R.layout.activity_boss_order_list_item, orderBeanList);
        order_list_view.setAdapter(orderListAdapter);
        order_list_view.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetched on every start, so returning from a detail screen reloads the list.
        requestOrerListData();
    }

    //获取订单列表
    public void requestOrerListData() {
        ProgressDialogUtil.showProgressDialog(this);
        HashMap params = new HashMap();
        params.put("user_type", 1);
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/order/list.html", params, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                Toast.makeText(BossOrderListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseText = response.body().string();
        String tempMsg = "";
        String tempList = "";
        boolean status = false;
        int state = -1;

        // The get getters throw on a missing key. Because msg is read first, a reply lacking
        // "status" keeps its msg. A missing "msg" or non-JSON text gives the fallback "数据解析错误",
        // and status and state keep false and -1.
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            tempMsg = jsonObject.getString("msg");
            tempList = jsonObject.optString("list");
            status = jsonObject.getBoolean("status");
            state = jsonObject.getInt("state");
        } catch (Exception e) {
            if (TextUtils.isEmpty(tempMsg)) {
                tempMsg = "数据解析错误";
            }
        }

        // No return follows the login call, so parsing and the UI update below still run.
        if (!status && state == 0) {
            //没有登录或者登录过期
            MainApp.toLogin(this);
        }

        Gson gson = new Gson();
        List<OrderBean> resultList = null;
        try {
            // An absent "list" leaves tempList as "" and Gson yields null, so resultList stays
            // null.
            resultList = gson.fromJson(tempList, new TypeToken<List<OrderBean>>() {}.getType());
        } catch (JsonSyntaxException e) {
        }

        final List<OrderBean> newList = resultList;
        final String message = tempMsg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                // Only a non-empty result replaces the rows. A null or empty result keeps the
                // previous rows. addAll copies the elements first, so clearing newList afterwards
                // leaves the displayed rows intact.
                if (newList != null) {
                    if (newList.size() > 0 ) {
                        orderBeanList.clear();
                        orderBeanList.addAll(newList);
                        newList.clear();
                    }
                }
                //显示消息
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(BossOrderListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                //刷新列表
                if (orderBeanList.size() > 0) {
                    orderListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes orderBeanList directly because the adapter was built on this same list.
        int orderID = orderBeanList.get(position).getOrder_id();
        Intent intent = new Intent(this, BossOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("order_id", orderID);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
