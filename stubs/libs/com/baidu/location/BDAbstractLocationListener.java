// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the listener LocationClient reports a position to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
