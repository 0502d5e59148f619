/*
 * Shows the boss password layout and attaches no behaviour to it.
 */
package com.pelnoro.boss.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelnoro.R;

public class BossPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_password);

    }
}
