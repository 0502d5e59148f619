// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the details of a place (no search service answers here, so none is ever made).
package com.baidu.mapapi.search.core;

public class PoiDetailInfo {
}
