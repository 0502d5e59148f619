/*
 * Dialog that inflates dialog_worker and exposes its call button, avatar, name, distance and time
 * views as public fields that callers fill and wire directly. The constructor enables cancelling
 * by back press and outside touch before initView sets the content.
 */
package com.pelnoro.worker.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoro.R;

public class WorderDialog extends RxDialog {

    public Button btn_call;
    public ImageView iv_avatar;
    public TextView tv_name;
    public TextView tv_distance;
    public TextView tv_time;
    private Context context;

    public WorderDialog(Activity context) {
        super(context);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * The public fields are null until this runs, which the constructor does before returning.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_worker, null);
        btn_call = (Button) view.findViewById(R.id.btn_call);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        setContentView(view);
    }

}
