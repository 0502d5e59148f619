// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the description of an overlay, from which the map makes it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
