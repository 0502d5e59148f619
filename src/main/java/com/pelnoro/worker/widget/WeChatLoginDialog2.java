/*
 * Builds the same dialog_wechat_login dialog as WeChatLoginDialog, with identical setup: width and
 * gravity go to RxDialog, back press and outside touch cancel it, and the window background is
 * made transparent. initView then looks up the bind row and close icon, which callers reach
 * through the getters to attach handlers.
 */
package com.pelnoro.worker.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoro.R;

public class WeChatLoginDialog2 extends RxDialog {

    LinearLayout layout_bind;
    ImageView iv_close;
    private Context context;

    public LinearLayout getLayout_bind() {
        return layout_bind;
    }

    /**
     * Setters change only the stored field; the inflated view in the dialog stays the one on
     * screen.
     */
    public void setLayout_bind(LinearLayout layout_bind) {
        this.layout_bind = layout_bind;
    }

    public ImageView getIv_close() {
        return iv_close;
    }

    public void setIv_close(ImageView iv_close) {
        this.iv_close = iv_close;
    }

    public WeChatLoginDialog2(Activity context, float width, int gravity) {
        super(context, width, gravity);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wechat_login, null);
        layout_bind = (LinearLayout) view.findViewById(R.id.layout_bind);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        setContentView(view);
    }

}
