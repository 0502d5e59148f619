/*
 * Builds and immediately shows AppCompat alert dialogs through one lazily created shared instance,
 * in three forms. The first has a single button that just closes the dialog. The second is a
 * confirm dialog with positive and negative buttons where only the positive one runs a
 * DialogCallBack. The third has a single button that runs the callback. Each method fills a fresh
 * builder in the shared field, shows it and then clears the field, and on API 21 and above the
 * builder gets the light alert dialog theme while older versions use the context's default theme.
 */
package com.pelnoro.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelnoro.R;

/**
 * 提示弹框
 *
 */

public class AlertDialogUtil {
    private static AlertDialogUtil instance;
    /**
     * This builder is replaced on every show call and cleared once its dialog is shown.
     */
    private AlertDialog.Builder alterDialog;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static AlertDialogUtil getInstance() {
        if (instance == null) {
            instance = new AlertDialogUtil();
        }
        return instance;
    }

    public void showDialog(Context mContext, String head, String content) {
        /*仅显示确定按钮，点击取消弹框*/
        if (Build.VERSION.SDK_INT >= 21) {
            alterDialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
        } else {
            alterDialog = new AlertDialog.Builder(mContext);
        }

        // A null or empty title is skipped, so the dialog then shows only the message with no
        // title area.
        if (!TextUtils.isEmpty(head)) {
            alterDialog.setTitle(head);
        }
        alterDialog.setMessage(content);
        alterDialog.setCancelable(true);

        alterDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() also dismisses the dialog; because setCancelable(true) is set,
                        // the back key closes it the same way.
                        dialog.cancel();
                    }
                });
        alterDialog.show();
        alterDialog = null;
    }

    /**
     * 显示确定和取消按钮，点击确定时执行回调
     */
    public void showDialog(Context mContext, String head, String content, final DialogCallBack callBack) {
        if (Build.VERSION.SDK_INT >= 21) {
            alterDialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
        } else {
            alterDialog = new AlertDialog.Builder(mContext);
        }

        if (!TextUtils.isEmpty(head)) {
            alterDialog.setTitle(head);
        }
        alterDialog.setMessage(content);
        alterDialog.setCancelable(true);

        alterDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs and AlertDialog's default button handling then
                        // dismisses the dialog; the negative button and the back key close it
                        // without calling the callback.
                        callBack.exectEvent();
                    }
                });
        alterDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alterDialog.show();
        alterDialog = null;
    }

    /**
     * Same as the callback form of showDialog but with no negative button, so closing it with the
     * back key is how the user skips the callback.
     */
    public void showDialogSure(Context mContext, String head, String content, final DialogCallBack callBack) {
        if (Build.VERSION.SDK_INT >= 21) {
            alterDialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
        } else {
            alterDialog = new AlertDialog.Builder(mContext);
        }

        if (!TextUtils.isEmpty(head)) {
            alterDialog.setTitle(head);
        }
        alterDialog.setMessage(content);
        alterDialog.setCancelable(true);

        alterDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.exectEvent();
                    }
                });

        alterDialog.show();
        alterDialog = null;
    }

    public interface DialogCallBack {
        void exectEvent();
    }
}
