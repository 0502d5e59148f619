// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// on start() it reports, on the main thread, the newest position Android's LocationManager last
// knew over its providers (when none is known there is nothing to report and no call back); with the
// option's auto-notify mode, then each new position the LocationManager learns (its passive provider
// hears them all) until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = l -> report(toBDLocation(l));

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public LocationClientOption getLocOption() { return option; }
    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        started = true;
        main.post(() -> {
            if (!started) return;
            BDLocation location = lastKnown();
            if (location == null) return;
            report(location);
        });
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !option.isOpenAutoNotifyMode()) return;
        try {
            lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0f, updates, Looper.getMainLooper());
        } catch (SecurityException noPermission) {
            // the device's positions are not ours to follow
        }
    }

    public void stop() {
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(updates);
    }

    private void report(BDLocation location) {
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
    }

    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException noPermission) {
                // this provider's position is not ours to read
            }
        }
        if (best == null) return null;
        return toBDLocation(best);
    }

    private BDLocation toBDLocation(Location best) {
        BDLocation location = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(best.getProvider());
        location.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.locTypeDescription = best.getProvider();
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        location.radius = best.getAccuracy();
        location.direction = best.getBearing();
        location.setCoorType(option.getCoorType());
        return location;
    }
}
