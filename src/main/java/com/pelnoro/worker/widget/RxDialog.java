package com.pelnoro.worker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's small dialogs: a dialog without a title bar whose subclass sets the content.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * @param width   fraction of the screen width the dialog takes (0 keeps the default width)
     * @param gravity where the dialog sits in the window, e.g. Gravity.CENTER
     */
    public RxDialog(Context context, float width, int gravity) {
        this(context);
        Window window = getWindow();
        window.setGravity(gravity);
        if (width > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * width);
            window.setAttributes(params);
        }
    }
}
