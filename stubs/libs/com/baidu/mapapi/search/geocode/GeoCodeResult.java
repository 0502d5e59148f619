// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the answer to an address-to-point search (never asked by the app).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
