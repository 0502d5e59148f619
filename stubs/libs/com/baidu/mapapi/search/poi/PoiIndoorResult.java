// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the places inside a building (never produced here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
    public int getPoiNum() { return 0; }
}
