// Stand-in for VerticalTabLayout (q.rorbin, not served by any registry): a vertical, scrolling
// list of TabViews; clicking a tab (or setTabSelected) checks it and tells the listeners.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {
    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout mTabs;
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private int mSelected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.VERTICAL);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addTab(final TabView tab) {
        mTabs.addView(tab, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(mTabs.indexOfChild(tab));
            }
        });
        if (mSelected < 0) {
            mSelected = 0;
            tab.setChecked(true);
        } else {
            tab.setChecked(false);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    public void setTabSelected(int position) {
        if (position < 0 || position >= mTabs.getChildCount()) return;
        boolean reselect = position == mSelected;
        mSelected = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TabView) mTabs.getChildAt(i)).setChecked(i == position);
        }
        TabView tab = (TabView) mTabs.getChildAt(position);
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            if (reselect) listener.onTabReselected(tab, position);
            else listener.onTabSelected(tab, position);
        }
    }
}
