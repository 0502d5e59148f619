/*
 * Lets a boss create a building site and post it to the server. The map opens at a fixed centre,
 * and the first valid location fix fills in the coordinates and address and draws a marker. After
 * that, panning the map keeps the marker at the centre. When a pan ends, the centre becomes
 * buildLatitude/buildLongitude, and a reverse geocode replaces the address text. onClick checks
 * the name, count and location and sends them. The HTTP callbacks restore the button and show the
 * server message, and on success they open BossPublishBuildingActivity and finish this screen. The
 * map-change listener is installed only by showMyPositionMarker, so panning has no effect on the
 * fields until the first fix has arrived.
 */
package com.pelnoro.boss.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.common.activity.BaseActivity;
import com.pelnoro.common.map.LocationCallBack;
import com.pelnoro.common.map.LocationUtil;
import com.pelnoro.common.util.HttpUtil;
import com.pelnoro.common.util.ToastUtil;
import com.pelnoro.common.widget.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发布工地
 *
 */
public class BossPublishBuildingCreateActivity extends BaseActivity implements LocationCallBack,View.OnClickListener, okhttp3.Callback {

    private TextView add_build_button;
    private Toolbar toolbar;
    private MapView mMapView = null;
    /**
     * Guards locationAfter so that only the first valid fix moves the map and fills in the
     * address. Later fixes are ignored, so they cannot override a spot the user chose by panning.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private BaiduMap mBaiduMap = null;
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult only delegates to
     * super, so the code is never compared here.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo = "";
    private LocationUtil locationUtil;
    /**
     * Coordinates sent with the site, kept as strings. They are empty until a fix or a finished
     * pan sets them, and onClick refuses to submit while either one is empty.
     */
    private String buildLongitude = "";
    private String buildLatitude = "";
    Button reduce_equipment_button;
    Button increase_equipment_button;
    EditText build_name_input;
    EditText equipment_number_input;
    EditText build_address_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_publish_building_create);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("添加工地");
        setSupportActionBar(toolbar);

        getPersimmions();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Fixed starting centre at zoom 16, shown until locationAfter animates the map to the
        // device position.
        LatLng cenpt = new LatLng(36.663049, 117.122752);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).zoom(16).build());
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // This activity is passed as the callback that receives locationAfter. The object must
        // exist before onStart, which starts it.
        locationUtil = new LocationUtil(this,this);

        build_name_input = (EditText)findViewById(R.id.build_name_input);
        equipment_number_input = (EditText)findViewById(R.id.equipment_number_input);
        build_address_input = (EditText)findViewById(R.id.build_address_input);

        reduce_equipment_button = (Button)findViewById(R.id.reduce_equipment_button);
        reduce_equipment_button.setOnClickListener(this);

        increase_equipment_button = (Button)findViewById(R.id.increase_equipment_button);
        increase_equipment_button.setOnClickListener(this);

        add_build_button = (TextView) findViewById(R.id.add_build_button);
        add_build_button.setOnClickListener(this);

    }

    /**
     * The MapView is told of each lifecycle change; resume, pause and destroy are forwarded to it
     * here and in the next two methods.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Location updates run only between onStart and onStop. onStop stops them before calling
     * super.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationUtil.start();
    }

    @Override
    protected void onStop() {
        locationUtil.stop();
        super.onStop();
    }

    /**
     * On API 23 and above, this collects the location permissions not yet granted, plus storage
     * through addPermission, and asks for all of them in a single requestPermissions call. Below
     * 23, or when the list ends up empty, no dialog is shown.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
			/***
			 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
			 */
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
			/*
			 * 读写权限为非必要权限(建议授予)
			 */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Adds the permission to the list only when it is not granted and no rationale is due, and
     * returns false in that case. It returns true when the permission is already granted or a
     * rationale should be shown.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An empty longitude or latitude counts as a failed fix. It returns without clearing
     * isFirstLoc, so the next fix still gets its chance.
     */
    @Override
    public void locationAfter(int errCode, String code, String longitude, String latitude, String province, String city, String district, String street, float angle, float speed) {
        // 定位失败
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return;
        }
        if(isFirstLoc){
            isFirstLoc = false;
            buildLatitude = latitude;
            buildLongitude = longitude;
            // District and street are joined with no separator. The map listener may later replace
            // this with the reverse-geocoded description.
            build_address_input.setText(district + street);
            showMyPositionMarker(buildLatitude.isEmpty()?0:Double.parseDouble(buildLatitude), buildLongitude.isEmpty()?0:Double.parseDouble(buildLongitude));
        }
    }

    /**
     * Animates the map to the point over 500 ms and removes every overlay with clear(). It then
     * adds one draggable marker centred on the point and installs a new
     * MyOnMapStatusChangeListener for it, replacing any earlier listener. Calling this again
     * therefore leaves a single marker.
     */
    public void showMyPositionMarker(double latitude,double  longitude){
        // 不显示地图上蓝色点
        mBaiduMap.setMyLocationEnabled(false);
        // 把地图移动到要显示的点处
        LatLng point = new LatLng(latitude, longitude);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(mapStatusUpdate, 500);

        // 在地图上加上一个Maker定位到自己的图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_location);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);

        mBaiduMap.clear();
        Marker marker = (Marker)(mBaiduMap.addOverlay(options));
        // An anchor of 0.5,0.5 puts the icon's centre on the point, so it sits exactly on the map
        // centre that the listener tracks.
        marker.setAnchor(0.5f,0.5f);
        MyOnMapStatusChangeListener listener = new MyOnMapStatusChangeListener(marker);
        mBaiduMap.setOnMapStatusChangeListener(listener);
    }

    /**
     * Keeps its marker under the map centre during a pan. When the pan ends, it records the centre
     * as the site coordinates and looks up the address for it.
     */
    public class MyOnMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

        Marker marker = null;

        public MyOnMapStatusChangeListener(Marker marker){
            this.marker = marker;
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            // Moving the marker to the target on every change makes it look pinned to the screen
            // centre while the map slides underneath.
            marker.setPosition(mapStatus.target);
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The coordinates are stored before the geocode answers. A submit made during the
            // lookup therefore sends the new point together with the previous address text.
            LatLng target = mapStatus.target;

            double latitude = target.latitude;
            double longitude = target.longitude;

            buildLatitude = String.valueOf(latitude);
            buildLongitude = String.valueOf(longitude);

            // A new GeoCoder is created for each finished pan. The wrapper passes the result to
            // MyOnGetGeoCoderResultListener and then destroys this GeoCoder in whichever callback
            // fires.
            GeoCoder geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener geoListener = new MyOnGetGeoCoderResultListener();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    geoListener.onGetGeoCodeResult(result);
                    geoCoder.destroy();
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    geoListener.onGetReverseGeoCodeResult(result);
                    geoCoder.destroy();
                }
            });
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
        }

    }

    /**
     * Only the reverse result changes anything; the forward-geocode handler does nothing in either
     * branch.
     */
    public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                // A null or failed lookup writes a not-found message into the address field.
                // Because that text is not empty, it passes the address check in onClick.
                build_address_input.setText("没有找到地址信息");
            }else{
                //获取地理编码结果
                String formatted_address = result.getAddress();
                // The semantic description is split on commas and only the first piece is shown,
                // so "X,Y" becomes "X". If that piece is empty, the field keeps its previous text.
                ArrayList<String> sematic_descriptionSpits = new ArrayList<>(Arrays.asList(result.getSematicDescription().split(",")));
                String sematic_description = sematic_descriptionSpits.get(0);
                if(!TextUtils.isEmpty(sematic_description)){
                    build_address_input.setText(sematic_description);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Minus button. Blank text counts as 0, and the result is floored at 1: blank, 0 and 1 all
        // give 1, while 5 gives 4.
        if(v.getId() == R.id.reduce_equipment_button){
            String equipment_number = equipment_number_input.getText().toString();
            int equipment_int = TextUtils.isEmpty(equipment_number)?0:Integer.valueOf(equipment_number);
            equipment_int = equipment_int - 1;
            if(equipment_int <= 0){
                equipment_int = 1;
            }
            equipment_number_input.setText(String.valueOf(equipment_int));
        }

        // Plus button, using the same parsing: blank becomes 1 and 3 becomes 4.
        if(v.getId() == R.id.increase_equipment_button){
            String equipment_number = equipment_number_input.getText().toString();
            int equipment_int = TextUtils.isEmpty(equipment_number)?0:Integer.valueOf(equipment_number);
            equipment_int = equipment_int + 1;
            if(equipment_int <= 0){
                equipment_int = 1;
            }
            equipment_number_input.setText(String.valueOf(equipment_int));
        }

        // Checks run in the order name, count, then coordinates and address. The first failure
        // shows a toast and stops, so at most one message appears.
        if(v.getId() == R.id.add_build_button){
            String name = build_name_input.getText().toString();
            if(TextUtils.isEmpty(name)){
                ToastUtil.showLong(this,"请输入工地名称");
                return;
            }

            String equipment = equipment_number_input.getText().toString();
            int equipment_int = TextUtils.isEmpty(equipment)?0:Integer.valueOf(equipment);
            if(equipment_int <= 0){
                ToastUtil.showLong(this,"请输入吊篮数量");
                return;
            }
            String address = build_address_input.getText().toString();
            if(TextUtils.isEmpty(buildLongitude) || TextUtils.isEmpty(buildLatitude) || TextUtils.isEmpty(address)){
                ToastUtil.showLong(this,"请输入工地地址");
                return;
            }
            requestAddBuild(name,equipment_int,address);
        }
    }

    /**
     * Disables the button and shows a progress dialog before sending. Only onFailure or onResponse
     * reset them. The coordinates come from the fields, meaning the last fix or the last finished
     * pan.
     */
    public void requestAddBuild(String name,int equipment,String address){
        add_build_button.setEnabled(false);
        ProgressDialogUtil.showProgressDialog(this);
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("name",name);
        params.put("num",equipment);
        params.put("longitude",buildLongitude);
        params.put("latitude",buildLatitude);
        params.put("address",address);
        String url = "https://service.example/website/mobile/index.php/build/add.html";
        HttpUtil.sendPostRequest(url,params,this);
    }

    /**
     * The callback may arrive off the main thread, so the view changes are posted with
     * runOnUiThread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                add_build_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                ToastUtil.showLong(BossPublishBuildingCreateActivity.this,"添加工地失败");
            }
        });
    }

    /**
     * Reads msg, status and state from the JSON body. A parse error or a missing key resets status
     * to false and state to -1, but keeps any msg already read. The button reset, dialog dismissal
     * and message toast run on every path. Only when status is true does it open
     * BossPublishBuildingActivity and finish this screen.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseBody = response.body().string();
        boolean status = false;
        String message = "";
        int state = -1;
        try{
            JSONObject jsonBoody = new JSONObject(responseBody);
            message = jsonBoody.getString("msg");
            status = jsonBoody.getBoolean("status");
            state = jsonBoody.getInt("state");
        }catch (Exception e ){
            status = false;
            state = -1;
        }

        // A false status with state 0 sends the user to login. The UI reset below still runs
        // afterwards.
        if(!status && state == 0){
            MainApp.toLogin(this);
        }

        final String message_success = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                add_build_button.setEnabled(true);
                ProgressDialogUtil.dismiss();
                if(!TextUtils.isEmpty(message_success)){
                    ToastUtil.showLong(BossPublishBuildingCreateActivity.this,message_success);
                }
            }
        });

        if(!status){
            return;
        }

        Intent intent = new Intent(this,BossPublishBuildingActivity.class);
        startActivity(intent);
        this.finish();
    }
}
