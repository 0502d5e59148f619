/*
 * Shows a cancelable dialog of publish choices, opens the matching publishing screen from the
 * hosting activity, then dismisses itself. The close icon only dismisses. The parts choice starts
 * its own screen directly. The three other choices share onClick, which opens one common screen
 * and tells it which choice was made through an integer extra named type.
 */
package com.pelnoro.common.wxshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoro.R;
import com.pelnoro.common.activity.OtherPublishActivity;
import com.pelnoro.common.activity.PartsPublishActivity;
import com.pelnoro.worker.widget.RxDialog;

public class PublishDialog extends RxDialog implements View.OnClickListener {

    private Context context;

    public PublishDialog(Activity activity) {
        super(activity);
        // The activity is kept as the context so that startActivity runs from an activity context.
        this.context = activity;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_publish, null);
        ImageView  iv_close = view.findViewById(R.id.iv_close);
        TextView tv_lessee = view.findViewById(R.id.tv_lessee);
        TextView tv_lease = view.findViewById(R.id.tv_lease);
        TextView tv_install = view.findViewById(R.id.tv_install);
        TextView tv_parts = view.findViewById(R.id.tv_parts);

        iv_close.setOnClickListener(v -> {
                dismiss();
        });

        tv_parts.setOnClickListener(v -> {
            context.startActivity(new Intent(context, PartsPublishActivity.class));
            dismiss();
        });

        tv_lessee.setOnClickListener(this);
        tv_lease.setOnClickListener(this);
        tv_install.setOnClickListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context,OtherPublishActivity.class);
        // Maps each choice to the type extra: lessee 1, lease 2, install 3. Any other view falls
        // through with no extra, though only these three views register this listener.
        switch (v.getId()) {
            case R.id.tv_lessee:
                intent.putExtra("type",1);
                break;
            case R.id.tv_lease:
                intent.putExtra("type",2);
                break;
            case R.id.tv_install:
                intent.putExtra("type",3);
                break;
            default:
                break;
        }
        context.startActivity(intent);
        dismiss();
    }
}
