// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the geocoder. A reverse geocode is answered, on the main thread, with the point asked and no
// address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener l = listener;
        if (l == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
        main.post(() -> l.onGetReverseGeoCodeResult(result));
        return true;
    }

    /** Nothing is held; an answer already asked for still arrives. */
    public void destroy() {
    }
}
