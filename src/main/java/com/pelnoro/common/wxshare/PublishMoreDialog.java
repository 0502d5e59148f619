package com.pelnoro.common.wxshare;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.worker.widget.RxDialog;

/**
 * The publish menu: lessee (1), lease (2), install (3), parts (4), job ad (5), job-wanted (6), and
 * sharing the app. A publish choice first shares to WeChat ("publish" with its type); when the share
 * succeeds, WXEntryActivity posts the ShareBean and NewHomeActivity calls sdorder/update_num, then
 * PublishStateCallback opens the publish screen of that type. Each choice closes the menu.
 */
public class PublishMoreDialog extends RxDialog implements View.OnClickListener {

    private static final int[] CHOICES = {R.id.tv_lessee, R.id.tv_lease, R.id.tv_install, R.id.tv_parts,
            R.id.tv_recruit, R.id.tv_job_wanted};

    private final Activity activity;

    public PublishMoreDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_publish_more, null);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        for (int id : CHOICES) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share) {
            new WeixinShareDialog(activity, MainApp.getIWXAPI()).show();
        } else {
            for (int i = 0; i < CHOICES.length; i++) {
                if (CHOICES[i] == v.getId()) {
                    new WeixinShareDialog(activity, MainApp.getIWXAPI(), "publish", i + 1, "").show();
                }
            }
        }
        dismiss();
    }
}
