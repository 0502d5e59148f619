/*
 * Shows the dialog_wechat_login layout over a transparent window and exposes its bind row and
 * close icon for callers to wire. The constructor passes width and gravity to RxDialog, allows
 * cancelling by back press and outside touch, then initView inflates the layout and sets it as
 * content.
 */
package com.pelnoro.worker.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoro.R;

public class WeChatLoginDialog extends RxDialog {

    LinearLayout layout_bind;
    ImageView iv_close;
    private Context context;

    public LinearLayout getLayout_bind() {
        return layout_bind;
    }

    public void setLayout_bind(LinearLayout layout_bind) {
        this.layout_bind = layout_bind;
    }

    public ImageView getIv_close() {
        return iv_close;
    }

    public void setIv_close(ImageView iv_close) {
        this.iv_close = iv_close;
    }

    public WeChatLoginDialog(Activity context, float width, int gravity) {
        super(context, width, gravity);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window background is cleared to transparent before content is set, so only the
        // layout's own drawing shows.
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
