/*
 * Drops clicks that come within 1000 ms of the last accepted click and passes the others to
 * onMultiClick.
 */
package com.pelnoro.common.util;

import android.view.View;

abstract public class OnMultiClickListener implements View.OnClickListener {
    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one interval is shared by every instance. Starting at 0 lets the first click
     * through.
     */
    private static long lastClickTime;
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
    public abstract void onMultiClick(View v);
}
