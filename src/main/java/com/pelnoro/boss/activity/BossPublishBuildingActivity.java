/*
 * Lets the boss choose a building site before publishing. Each start empties the list and fetches
 * the sites with a GET request. The callback parses the reply's "list" into BuildInfo objects and
 * appends them on the UI thread. Tapping a row stores that site's id in the adapter, which holds
 * the current selection. The select button reads that id back and opens the equipment screen with
 * it, while the add button opens the site creation screen.
 */
package com.pelnoro.boss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.adapter.BuildListAdapter;
import com.pelnoro.boss.bean.BuildInfo;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class BossPublishBuildingActivity extends BaseActivity implements Callback, View.OnClickListener {

    private Toolbar toolbar;

    private Button add_build_button;
    private TextView select_build_button;
    private ListView build_list_view;

    private List<BuildInfo> buildInfoList = null;
    private BuildListAdapter buildListAdapter = null;

    /**
     * A copy of the adapter's selection, taken when the select button is clicked. A value of 0 is
     * treated as nothing chosen.
     */
    private int buildID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_publish_building);

        //初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择工地");
        setSupportActionBar(toolbar);

        //添加工地
        add_build_button = (Button)findViewById(R.id.add_build_button);
        add_build_button.setOnClickListener(this);

        //选择工地
        select_build_button = (TextView)findViewById(R.id.select_build_button);
        select_build_button.setOnClickListener(this);

        buildInfoList = new ArrayList<BuildInfo>();
        build_list_view = (ListView)findViewById(R.id.build_list_view);
        buildListAdapter = new BuildListAdapter(this,
                R.layout.activity_boss_publish_building_item, buildInfoList);
        build_list_view.setAdapter(buildListAdapter);
        build_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter, and notifyDataSetChanged redraws the rows
                // after it changes.
                buildListAdapter.setBuildID(buildInfoList.get(position).getBuild_id());
                buildListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBuildList();
    }

    //获取列表
    public void getBuildList() {
        // Responses append with addAll, so the list is emptied before each fetch. Without this,
        // every onStart would add the same sites again.
        buildInfoList.clear();
        buildListAdapter.notifyDataSetChanged();
        HttpUtil.sendGetRequest("https://api.example/website/mobile/index.php/build/list.html", new HashMap<>(), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This screen opens no progress dialog, so a failure only shows a toast.
                ToastUtil.showLong(BossPublishBuildingActivity.this, "登录失败");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseText = response.body().string();

        String jsonList = "";
        boolean status = false;
        int state = -1;

        try {
            JSONObject jsonObject = new JSONObject(responseText);
            // The value is discarded, but getString throws when "msg" is missing. That sends the
            // reply to the catch, just as a missing "status" or "state" does, and all of these
            // reset status to false and state to -1.
            jsonObject.getString("msg");
            jsonList = jsonObject.optString("list");
            status = jsonObject.getBoolean("status");
            state = jsonObject.getInt("state");
        } catch (Exception e) {
            state = -1;
            status = false;
        }

        // No return follows the login call. status is false here, so the check below still stops
        // before any list update.
        if (!status && state == 0) {
            //没有登录或者登录过期
            MainApp.toLogin(this);
        }

        Gson gson = new Gson();
        List<BuildInfo> resultList = null;
        try {
            resultList = gson.fromJson(jsonList, new TypeToken<List<BuildInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // Clearing status makes the early return below skip the UI update.
            status = false;
        }

        // Example: {"status":true,"list":[]} parses to an empty list and returns here, leaving the
        // list cleared in getBuildList empty.
        if (!status || resultList == null || resultList.size() == 0) {
            return;
        }

        final List<BuildInfo> loadedList = resultList;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildInfoList.addAll(loadedList);
                buildListAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v.getId() == R.id.add_build_button) {
            intent = new Intent(this, BossPublishBuildingCreateActivity.class);
        }

        if (v.getId() == R.id.select_build_button) {
            buildID = buildListAdapter.getBuildID();
            // A zero selection stops with a prompt, so the equipment screen only ever opens with a
            // non-zero id.
            if (buildID == 0) {
                ToastUtil.showLong(this, "请选择建筑工地");
                return ;
            }

            intent = new Intent(this, BossPublishEquipmentActivity.class);
            Bundle bundle = new Bundle();
            // The equipment screen receives the chosen id under the extra key "buildID".
            bundle.putInt("buildID", buildID);
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }
}
