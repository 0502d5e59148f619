// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the map view. It draws nothing but keeps its BaiduMap, and answers touches as a map does: a
// drag pans the map (status change start/change/finish), a tap on a marker clicks the marker,
// elsewhere it clicks (or, held, long-clicks) the point under the finger (Web Mercator projection).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private float downX, downY, lastX, lastY;
    private long downTime;
    private boolean panning;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is rendered, so there is nothing to resume, pause or release. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        BaiduMap.OnMapStatusChangeListener status = map.statusChangeListener;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                downTime = e.getEventTime();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    panning = true;
                    if (status != null) {
                        status.onMapStatusChangeStart(map.mapStatus);
                        status.onMapStatusChangeStart(map.mapStatus, BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                    }
                }
                if (panning) {
                    map.mapStatus = new MapStatus(pointAt(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY)), map.mapStatus.zoom);
                    lastX = x;
                    lastY = y;
                    if (status != null) status.onMapStatusChange(map.mapStatus);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    if (status != null) status.onMapStatusChangeFinish(map.mapStatus);
                    return true;
                }
                Marker marker = markerAt(x, y);
                if (marker != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                    // handled by the marker listener
                } else if (e.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout() && map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(pointAt(x, y));
                } else if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(pointAt(x, y));
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.mapStatus.zoom);
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** The point shown at view pixel (x, y). */
    private LatLng pointAt(float x, float y) {
        double size = worldSize();
        LatLng c = map.mapStatus.target;
        double wx = (c.longitude + 180) / 360 + (x - getWidth() / 2.0) / size;
        double wy = mercatorY(c.latitude) + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    /** The top-most marker within 24dp of view pixel (x, y). */
    private Marker markerAt(float x, float y) {
        double size = worldSize(), reach = 24 * getResources().getDisplayMetrics().density;
        LatLng c = map.mapStatus.target;
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            if (!(map.overlays.get(i) instanceof Marker)) continue;
            Marker m = (Marker) map.overlays.get(i);
            LatLng p = m.getPosition();
            if (p == null) continue;
            double mx = getWidth() / 2.0 + ((p.longitude - c.longitude) / 360) * size;
            double my = getHeight() / 2.0 + (mercatorY(p.latitude) - mercatorY(c.latitude)) * size;
            if (Math.hypot(mx - x, my - y) <= reach) return m;
        }
        return null;
    }
}
