/*
 * Lets children of this layout take drags while it sits inside a ScrollView. After setScrollView,
 * each event other than ACTION_UP stops the ScrollView from intercepting, and ACTION_UP allows it
 * again.
 */
package com.pelnoro.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MapRelativelayout extends RelativeLayout {
    private ScrollView scrollView;

    public MapRelativelayout(Context context) {
        super(context);
    }

    public MapRelativelayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MapRelativelayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }else{
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning false lets every event pass on to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming touches that reach the layout keeps them from going to its parent.
        return true;
    }
}
