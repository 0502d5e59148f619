package com.pelnoro.common.wxshare;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.common.activity.PartsPublishActivity;
import com.pelnoro.recruitment.activity.PublishJobWantedActivity;
import com.pelnoro.recruitment.activity.PublishRecruitActivity;

/**
 * The publish menu: PublishDialog's choices (lessee, lease and install info, parts) plus a job
 * ad, a job-wanted post and sharing the app to WeChat. Each choice closes the menu.
 */
public class PublishMoreDialog extends PublishDialog {

    private final Activity activity;

    public PublishMoreDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_publish_more, null);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        int[] choices = {R.id.tv_lessee, R.id.tv_lease, R.id.tv_install, R.id.tv_parts,
                R.id.tv_recruit, R.id.tv_job_wanted, R.id.tv_share};
        for (int id : choices) {
            view.findViewById(id).setOnClickListener(this);
        }
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_parts) {
            activity.startActivity(new Intent(activity, PartsPublishActivity.class));
        } else if (id == R.id.tv_recruit) {
            activity.startActivity(new Intent(activity, PublishRecruitActivity.class));
        } else if (id == R.id.tv_job_wanted) {
            activity.startActivity(new Intent(activity, PublishJobWantedActivity.class));
        } else if (id == R.id.tv_share) {
            new WeixinShareDialog(activity, MainApp.getIWXAPI()).show();
        } else {
            // lessee, lease, install: OtherPublishActivity with the type
            super.onClick(v);
            return;
        }
        dismiss();
    }
}
