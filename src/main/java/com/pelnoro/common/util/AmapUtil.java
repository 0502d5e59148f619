/*
 * Starts driving navigation to a point in an external map app. The shared instance is created
 * lazily, and getInstance does not otherwise use its context. Each navi method first asks the
 * package manager whether the target app is installed. If it is not, the method shows a long toast
 * and returns. Otherwise it builds that app's own URI scheme and pins the intent to the app's
 * package, so no other handler can take it.
 */
package com.pelnoro.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Navigation to a point in the installed map apps (AMap takes GCJ-02 coordinates, Baidu Map
 * BD-09).
 */
public class AmapUtil {

    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    private static AmapUtil instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AmapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AmapUtil();
        }
        return instance;
    }

    /** Drives to (lat, lng) in AMap. */
    public void openGaoDeNavi(Context context, String lat, String lng) {
        if (!isInstalled(context, GAODE_PACKAGE)) {
            ToastUtil.showLong(context, "请先安装高德地图");
            return;
        }
        // lat and lng are concatenated into the URI exactly as given, so they must already be
        // formatted as the app expects.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName()
                        + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        intent.setPackage(GAODE_PACKAGE);
        context.startActivity(intent);
    }

    /** Drives to (lat, lng) in Baidu Map; address names the destination. */
    public void openBaiduNavi(Context context, String lat, String lng, String address) {
        if (!isInstalled(context, BAIDU_PACKAGE)) {
            ToastUtil.showLong(context, "请先安装百度地图");
            return;
        }
        // The address is URI-encoded because spaces, '|' or '&' in it would otherwise split the
        // query string.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                        + "|name:" + Uri.encode(address) + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName()));
        intent.setPackage(BAIDU_PACKAGE);
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. A null context also
     * counts as not installed, and the toast that follows then shows nothing.
     */
    private boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
