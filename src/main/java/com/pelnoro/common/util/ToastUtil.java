/*
 * Shows a toast of long or short duration with the given text.
 */
package com.pelnoro.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. A null context (a fragment already detached) shows nothing.
 */
public class ToastUtil {

    public static void showLong(Context context, String message) {
        // Toast.makeText needs a real context, so a null one is skipped instead of failing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShort(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
