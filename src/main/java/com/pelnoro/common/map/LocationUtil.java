/*
 * Wraps the app-wide LocationService from MainApp for one caller. When location is enabled, start
 * registers this object's LocationListener and starts the service; otherwise it shows a dialog
 * whose positive button opens the system location settings. stop removes only this object's
 * listener and stops the shared service only when no listener is left, so several callers can use
 * it at once. Results reach the given LocationCallBack through the listener built in the
 * constructor.
 */
package com.pelnoro.common.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pelnoro.MainApp;

public class LocationUtil {

    /**
     * 百度地图定位工具类。
     *
     * 使用方法：
     *
     * 声明定位工具对象： locationUtil = new LocationUtil(this, this);
     * Activity的onStart方法种调用locationUtil.start();即可。
     *
     *	在Activity的onStop方法调用  if (locationUtil!=null) {locationUtil.stop();}
     */
    private Context context = null;
    // 定位
    private LocationService locationService = null;
    private LocationCallBack callBack = null;
    private LocationListener mListener = null;

    public static final int RECEIVE_TAG = 1;
    public static final int DIAGNOSTIC_TAG = 2;

    // 坐标转换方式与百度定位方式
    public static final String CoorType_GCJ02 = "gcj02";
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_BD09MC = "bd09";

    public LocationUtil(Context context, LocationCallBack callBack) {
        super();
        this.context = context;
        this.callBack = callBack;
        locationService = MainApp.getLocationService();
        mListener = new LocationListener(callBack);
    }

    public void start() {
        if (locationService.isLocationEnabled()) {
            locationService.registerListener(mListener);
            locationService.start();
        } else {
            // Nothing is registered on this branch, so no result arrives until start is called
            // again after location is turned on.
            AlertDialog.Builder  builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("定位服务未开启，请在设置中开启！");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //跳转GPS设置界面
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // context should be an Activity, because it builds the dialog and here starts
                    // an activity without FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("否", null);
            builder.show();
        }
    }

    /**
     * Stops the shared service only when no other listener (another screen, GPSService) is left on it.
     */
    public void stop() {
        locationService.unregisterListener(mListener);
        if (!locationService.hasListeners()) {
            locationService.stop();
        }
    }


    public static float EARTH_WEIGHT[] =  { 0.1f ,0.2f , 0.4f , 0.6f , 0.8f };

}
