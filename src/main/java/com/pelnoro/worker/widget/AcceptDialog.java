/*
 * Shows a new order in a dialog whose views callers fill in and wire up themselves. The
 * constructor makes the dialog cancelable by back press and outside touch, then initView inflates
 * the dialog_accept_order layout, looks up each view field and sets the layout as content. The
 * getters hand those views out for filling, and setAccpteListener and setDetailListener attach
 * click handlers to the two buttons. Both listener methods dereference the button fields, so they
 * depend on initView having run, which the constructor does before returning.
 */
package com.pelnoro.worker.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoro.R;

/**
 * @describe: 新订单 弹窗
 */
public class AcceptDialog extends RxDialog {

    private TextView tv_pay_type;
    private TextView tv_name;
    private TextView tv_type;
    private TextView tv_distance;
    private TextView tv_money;
    private Button btn_detail;
    private Button btn_get_order;

    private TextView tv_publish_time;  //发布时间

    private TextView tv_time;  //点单时间
    private LinearLayout layout_time;

    private LinearLayout layout_add_money;  //价格加钱
    private TextView tv_add_money ;  //价格加钱
    private Context context;

    public TextView getTv_pay_type() {
        return tv_pay_type;
    }

    /**
     * Like every setter here, this swaps only the stored reference; the view inflated into the
     * dialog is unchanged, so a replacement view that is not part of the layout is never shown.
     */
    public void setTv_pay_type(TextView tv_pay_type) {
        this.tv_pay_type = tv_pay_type;
    }

    public TextView getTv_publish_time() {
        return tv_publish_time;
    }

    public void setTv_publish_time(TextView tv_publish_time) {
        this.tv_publish_time = tv_publish_time;
    }

    public TextView getTv_add_money() {
        return tv_add_money;
    }

    public void setTv_add_money(TextView tv_add_money) {
        this.tv_add_money = tv_add_money;
    }

    public LinearLayout getLayout_add_money() {
        return layout_add_money;
    }

    public void setLayout_add_money(LinearLayout layout_add_money) {
        this.layout_add_money = layout_add_money;
    }

    public TextView getTv_time() {
        return tv_time;
    }

    public void setTv_time(TextView tv_time) {
        this.tv_time = tv_time;
    }

    public LinearLayout getLayout_time() {
        return layout_time;
    }

    public void setLayout_time(LinearLayout layout_time) {
        this.layout_time = layout_time;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public TextView getTv_type() {
        return tv_type;
    }

    public void setTv_type(TextView tv_type) {
        this.tv_type = tv_type;
    }

    public TextView getTv_distance() {
        return tv_distance;
    }

    public void setTv_distance(TextView tv_distance) {
        this.tv_distance = tv_distance;
    }

    public TextView getTv_money() {
        return tv_money;
    }

    public void setTv_money(TextView tv_money) {
        this.tv_money = tv_money;
    }

    public Button getBtn_detail() {
        return btn_detail;
    }

    public void setBtn_detail(Button btn_detail) {
        this.btn_detail = btn_detail;
    }

    public Button getBtn_get_order() {
        return btn_get_order;
    }

    /**
     * Changing this reference also changes which button setAccpteListener wires, since that method
     * reads the field at call time.
     */
    public void setBtn_get_order(Button btn_get_order) {
        this.btn_get_order = btn_get_order;
    }

    /**
     * A view keeps one click listener, so calling this again replaces the earlier handler rather
     * than adding a second one.
     */
    public void setAccpteListener(View.OnClickListener clickListener) {
        btn_get_order.setOnClickListener(clickListener);
    }

    public void setDetailListener(View.OnClickListener clickListener) {
        btn_detail.setOnClickListener(clickListener);
    }

    /**
     * initView runs last, after the cancel settings, and inflates with the dialog's own context
     * from getContext.
     */
    public AcceptDialog(Activity context) {
        super(context);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the root element's layout_ attributes are not applied to
        // it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_accept_order, null);
        tv_pay_type = (TextView) view.findViewById(R.id.tv_pay_type);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        btn_detail = (Button) view.findViewById(R.id.btn_detail);
        btn_get_order = (Button) view.findViewById(R.id.btn_get_order);
        tv_publish_time = (TextView) view.findViewById(R.id.tv_publish_time);


        tv_time = (TextView) view.findViewById(R.id.tv_time);
        layout_time = (LinearLayout) view.findViewById(R.id.layout_time);

        layout_add_money = (LinearLayout) view.findViewById(R.id.layout_add_money);
        tv_add_money = (TextView) view.findViewById(R.id.tv_add_money);

        // Until this runs the looked-up views belong to a detached tree; afterwards they are what
        // the dialog displays.
        setContentView(view);
    }

}
