package com.pelnoro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.pelnoro.common.map.LocationService;
import com.pelnoro.common.util.PreferencesUtil;
import com.pelnoro.home.activity.LoginActivity;
import com.pelnoro.home.bean.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.dy.Protocol;

/**
 * The application: holds the stored user (PreferencesUtil), the WeChat api, the shared location
 * service, and counts the activities that are alive and started.
 */
public class MainApp extends Application {

    /** WeChat open platform app id (placeholder, as in the WeChat entry activities). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** Customer-service phone number (placeholder). */
    public static final String phone = "YOUR_SERVICE_PHONE";

    /** The stored user and the other settings of the "linlukx" file. */
    public static PreferencesUtil preferencesUtil;

    private static MainApp instance;
    private static UserInfo user;
    private static IWXAPI iwxapi;
    private static LocationService locationService;

    /** Activities started and not yet stopped. */
    private static int appCount = 0;
    /** Class names of the activities created and not yet destroyed. */
    private static final List<String> liveActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // a new process starts with no activities, user, WeChat api or location service
        appCount = 0;
        liveActivities.clear();
        user = null;
        iwxapi = null;
        locationService = null;
        // the push SDK's context, read by the screens that open assets
        Protocol.mContext = this;
        preferencesUtil = new PreferencesUtil(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                liveActivities.add(activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                liveActivities.remove(activity.getClass().getName());
            }
        });
    }

    public static PreferencesUtil getPreferencesUtil() {
        return preferencesUtil;
    }

    public static void setUser(UserInfo userInfo) {
        user = userInfo;
    }

    /**
     * The account is no longer valid (state 0): forget the stored user and open the login screen.
     */
    public static void toLogin(Context context) {
        user = null;
        preferencesUtil.clean();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static IWXAPI getIWXAPI() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(instance, APP_ID, false);
            iwxapi.registerApp(APP_ID);
        }
        return iwxapi;
    }

    public static LocationService getLocationService() {
        if (locationService == null) {
            locationService = new LocationService(instance);
        }
        return locationService;
    }

    /** Number of activities currently started (0 when the app is in the background). */
    public static int getAppCount() {
        return appCount;
    }

    /**
     * Whether an activity of the given class, named relative to com.pelnoro (for example
     * "common.activity.ChatActivity"), is alive.
     */
    public static boolean activityIsLife(String className) {
        return liveActivities.contains("com.pelnoro." + className);
    }

    /** The folder downloaded files are kept in. */
    public static String getSystemFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** Whether c is a Chinese character (CJK ideograph). */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }
}
