// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// a place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public LatLng location;
}
