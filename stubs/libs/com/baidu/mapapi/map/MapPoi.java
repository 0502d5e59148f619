// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// a labelled place on the map (no map labels are drawn here, so none is ever tapped).
package com.baidu.mapapi.map;

public class MapPoi {
}
