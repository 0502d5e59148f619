// Stand-in for VerticalTabLayout (q.rorbin, not served by any registry): a text tab showing its
// TabTitle in the selected or normal color.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only the title text is shown here, while the library's tab can also carry an icon and a badge.
 */
public class QTabView extends TabView {
    private final TextView mTitleView;
    private TabTitle mTitle = new TabTitle.Builder().build();
    private boolean mChecked;

    public QTabView(Context context) {
        super(context);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(pad / 2, pad, pad / 2, pad);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyTitle();
    }

    public QTabView setTitle(TabTitle title) {
        mTitle = title;
        applyTitle();
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
        applyTitle();
    }

    private void applyTitle() {
        mTitleView.setText(mTitle.content);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitle.textSize);
        mTitleView.setTextColor(mChecked ? mTitle.colorSelected : mTitle.colorNormal);
    }
}
