/*
 * Keeps one static progress dialog. Each show call first dismisses and forgets the previous
 * dialog, then builds a new one. dismiss may be called when nothing is showing; it then only
 * clears the field.
 */
package com.pelnoro.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the app: showing a new one closes the previous one.
 */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "加载中...");
    }

    public static void showProgressDialog(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Neither back nor an outside tap closes the dialog, so callers must call dismiss when
        // their work ends.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the static field no longer
        // holds the dialog or its context.
        dialog = null;
    }
}
