package com.pelnoro.common.util;

import android.app.Activity;
import android.util.Log;

import com.pelnoro.MainApp;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Logging out.
 */
public class UserUtil {

    /**
     * Clears the push alias (no more pushes to this device) and the stored user, then closes the
     * screen with RESULT_OK; the home screen shows the guest view again.
     */
    public static void exitLogin(Activity activity) {
        JPushInterface.setAlias(activity, "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.d("TAG", "gotResult: i=" + i + ",s=" + s);
            }
        });
        MainApp.getPreferencesUtil().clean();
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }
}
