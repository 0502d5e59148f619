package com.pelnoro.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version, shown on the "mine" screens.
 */
public class UpgradeUtil {

    /** The version name, e.g. "1.0"; "" if it can't be read. */
    public static String getAppVersionName2(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
