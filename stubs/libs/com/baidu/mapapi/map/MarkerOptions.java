// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the description of a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType { jump }

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

    /** Nothing is drawn, so there is nothing to animate. */
    public MarkerOptions animateType(MarkerAnimateType type) { return this; }

    @Override
    Overlay createOverlay() {
        return new Marker(position, icon, zIndex, draggable);
    }
}
