// A plain stand-in for the push service's core (JCore, cn.jiguang), which can't run here: the
// application Context it holds; the app (MainApp.onCreate) sets it.
package cn.jiguang.dy;

import android.content.Context;

public class Protocol {
    public static Context mContext;
}
