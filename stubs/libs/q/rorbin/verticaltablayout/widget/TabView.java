// Stand-in for VerticalTabLayout (q.rorbin, not served by any registry): base view of one tab.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class TabView extends FrameLayout implements ITabView {
    public TabView(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);
}
