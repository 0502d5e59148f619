/*
 * Checks whether a service is running by scanning ActivityManager's running-service list for a
 * matching class name. The two public checks pass the location service and the push service.
 */
package com.pelnoro.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.pelnoro.common.service.GPSService;

import java.util.List;

/**
 * Whether the app's background services are running.
 */
public class ServiceAliveUtil {

    public static boolean isGPSServiceRunning(Context context) {
        return isServiceRunning(context, GPSService.class.getName());
    }

    public static boolean isPushServiceRunning(Context context) {
        return isServiceRunning(context, "cn.jpush.android.service.PushService");
    }

    private static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list so no entry is cut off. On newer Android
        // versions, this call lists only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // The match is on class name alone, not package, so any running service with
                // exactly this class name counts.
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
