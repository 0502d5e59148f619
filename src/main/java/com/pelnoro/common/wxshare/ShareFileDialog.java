/*
 * Shows a bottom sheet of targets for sending one file, given by its path, to another app through
 * a share intent. Every click builds the same ACTION_SEND intent carrying a FileProvider content
 * URI for the file. When the target package is installed, the intent is pinned to a fixed activity
 * of that app and started; otherwise a toast is shown. The dialog is dismissed after any click,
 * and isQQClientAvailable does the package check by scanning the installed package list.
 */
package com.pelnoro.common.wxshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnoro.R;
import com.pelnoro.common.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 分享文件弹框 支持分享到 微信好友 QQ 保存到QQ电脑
 *
 */

public class ShareFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Filled from the window attributes in initView to make the dialog full width, as tall as its
     * content and anchored to the bottom.
     */
    protected WindowManager.LayoutParams mLayoutParams;
    private Context context;
    private String filePath;

    public ShareFileDialog(Activity activity, String filePath) {
        super(activity, R.style.circular_dialog);
        context = activity;
        this.filePath = filePath;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_file, null);
        TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        TextView tv_qq_computer = (TextView) view.findViewById(R.id.tv_qq_computer);
        TextView tv_wx = (TextView) view.findViewById(R.id.tv_wx);
        TextView tv_other = (TextView) view.findViewById(R.id.tv_other);

        tv_qq.setOnClickListener(this);
        tv_qq_computer.setOnClickListener(this);
        tv_wx.setOnClickListener(this);
        tv_other.setOnClickListener(this);

        setContentView(view);
        // The window is resized after the content is set: MATCH_PARENT width, height wrapped to
        // the content and gravity BOTTOM, so the dialog sits as a sheet along the bottom edge.
        Window dialogWindow = this.getWindow();
        mLayoutParams = dialogWindow.getAttributes();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(mLayoutParams);
    }

    @Override
    public void onClick(View v) {

        // The intent and the file URI are built before the switch, so every click, even on
        // tv_other which has no case, resolves the file through FileProvider. getUriForFile throws
        // IllegalArgumentException when the path lies outside the provider's configured paths, and
        // the authority string must match a provider declared in the manifest.
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // Add the URI to the Intent.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.pelnoro.updateProvider",new File(filePath)));
        intent.setType("*/*");
        // Each branch checks the target package first, then sets an explicit component so the
        // system chooser is skipped; a missing package gives a toast and starts nothing.
        switch (v.getId()) {
            case R.id.tv_qq:
                if (isQQClientAvailable(context, "com.tencent.mobileqq")) {
                    intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                    context.startActivity(intent);
                } else
                    ToastUtil.showLong(context, "请检查手机是否安装QQ!");
                break;
            case R.id.tv_qq_computer:
                if (isQQClientAvailable(context, "com.tencent.mobileqq")) {
                    intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.qfileJumpActivity"));
                    context.startActivity(intent);
                }
                else
                    ToastUtil.showLong(context, "请检查手机是否安装QQ!");
                break;

            case R.id.tv_wx:
                // isQQClientAvailable takes the package to look for as an argument, so this branch
                // reuses it with a different package name.
                if (isQQClientAvailable(context, "com.tencent.mm")) {
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    context.startActivity(intent);
                }
                else
                    ToastUtil.showLong(context, "请检查手机是否安装微信!");

                break;
            default:
                break;
        }
        // Runs for every click, including tv_other and the cases where no app was found.
        dismiss();
    }

    /**
     * 检查手机是否安装了指定包名的应用
     */
    public boolean isQQClientAvailable(Context context,String packageName) {
        // Flag 0 asks for no extra package details. The loop compares each package name exactly,
        // returns true on the first match, and returns false when the list is null or nothing
        // matches.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
