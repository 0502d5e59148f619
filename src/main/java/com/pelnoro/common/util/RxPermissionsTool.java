/*
 * Collects permissions in a builder, keeping only those not yet granted, then requests them
 * together in one system prompt. Call addPermission once per permission, then initPermission once.
 */
package com.pelnoro.common.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted, with request code 1; the activity gets the answer in
 * onRequestPermissionsResult.
 */
public class RxPermissionsTool {

    public static class Builder {
        private final Activity activity;
        private final List<String> permissions = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addPermission(String permission) {
            // Granted permissions are dropped here, so the list stays empty when all are already
            // granted. Adding the same ungranted permission twice keeps both copies.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
            return this;
        }

        public void initPermission() {
            // An empty list sends no request, so onRequestPermissionsResult is never called in
            // that case.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 1);
            }
        }
    }
}
