/*
 * Wraps a bottom Dialog that offers two sharing targets and a cancel button, and hands the chosen
 * target to WeixinShareRunnable on a new thread. Both constructors store their arguments and then
 * call init, which builds the dialog; show only displays it. The longer constructor's action, type
 * and shareContent pass unchanged to each runnable. The short constructor keeps the defaults
 * "share", 0 and an empty string.
 */
package com.pelnoro.common.wxshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnoro.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 分享弹框
 * 支持方式为微信分享
 *
 */

public class WeixinShareDialog implements View.OnClickListener {
    /**
     * 提示框
     */
    private Dialog mShareDialog = null;

    private IWXAPI api;

    private Thread shareThread = null;

    private Context context;

    private TextView share_weixin_button;
    private TextView share_pengyouquan_button;
    private TextView share_cancel_button;
    private String shareContent = "";
    private String action = "share";
    private int type = 0;

    /**
     * 默认构造
     */
    public WeixinShareDialog(Context context, IWXAPI api) {
        this.api = api;
        this.context = context;
        this.init();
    }

    /**
     * @param context 上下文
     * @param api     微信分享
     */
    public WeixinShareDialog(Context context, IWXAPI api, String action, int type, String shareContent) {
        this.shareContent = shareContent;
        this.api = api;
        this.context = context;
        this.action = action;
        this.type = type;
        this.init();
    }

    /**
     * Public, so calling it again replaces mShareDialog with a new dialog that is not yet shown.
     */
    public void init() {
        mShareDialog = new Dialog(context, R.style.share_dialog_bottom);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View contentView = View.inflate(context, R.layout.share_dialog_view, null);
        share_cancel_button = (TextView) contentView.findViewById(R.id.share_cancel_button);
        share_cancel_button.setOnClickListener(this);
        share_weixin_button = (TextView) contentView.findViewById(R.id.share_weixin_button);
        share_weixin_button.setOnClickListener(this);
        share_pengyouquan_button = (TextView) contentView.findViewById(R.id.share_pengyouquan_button);
        share_pengyouquan_button.setOnClickListener(this);
        window.setContentView(contentView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        mShareDialog.show();
    }


    @Override
    public void onClick(View v) {
        // The runnable's flag is 0 for the chat target and 1 for the timeline target. The work
        // runs off the UI thread because the runnable downloads a thumbnail over the network,
        // which Android forbids on the main thread.
        if (v.getId() == R.id.share_weixin_button) {
            shareThread = new Thread(new WeixinShareRunnable(context, api, 0, action, type, shareContent));
            shareThread.start();
        }
        if (v.getId() == R.id.share_pengyouquan_button) {
            shareThread = new Thread(new WeixinShareRunnable(context, api, 1, action, type, shareContent));
            shareThread.start();
        }
        // Reached for all three buttons, so cancel only closes the dialog, and the share buttons
        // close it right after starting their thread.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

}
