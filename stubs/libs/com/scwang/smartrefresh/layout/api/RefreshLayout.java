// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the RefreshLayout interface
// passed to OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
