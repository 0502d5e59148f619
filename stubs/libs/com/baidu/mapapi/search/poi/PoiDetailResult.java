// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the details of one place (never produced here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
