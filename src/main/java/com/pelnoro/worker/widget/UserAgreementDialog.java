/*
 * Builds a modal agreement dialog from dialog_user_agreement and exposes its cancel and OK views
 * as public fields, so the screen that creates it attaches their click handlers.
 */
package com.pelnoro.worker.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnoro.R;

/**
 * The user agreement shown on the first start. The caller wires tv_cancel and tv_ok.
 */
public class UserAgreementDialog extends RxDialog {

    public TextView tv_cancel;
    public TextView tv_ok;

    public UserAgreementDialog(Context context) {
        super(context);
        // Neither back nor a touch outside closes it; leaving it is up to the two buttons'
        // handlers.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_agreement, null);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        setContentView(view);
    }
}
