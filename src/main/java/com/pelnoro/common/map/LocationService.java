/*
 * Wraps one Baidu LocationClient and passes each location it reports to every listener registered
 * here, so several parts of the app share one client. The constructor sets the options and
 * registers a single internal listener with the client; callers register through registerListener,
 * not with the client. start and stop act on the shared client no matter who else is listening. A
 * caller that wants to stop it unregisters first and then checks hasListeners.
 */
package com.pelnoro.common.map;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one Baidu LocationClient (bd09ll coordinates, with address). Each fix goes to every
 * listener registered here.
 */
public class LocationService {

    private final Context context;
    private final LocationClient client;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();

    public LocationService(Context context) {
        // Keeps the application context, so holding this object does not keep an Activity alive.
        this.context = context.getApplicationContext();
        client = new LocationClient(this.context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenAutoNotifyMode();
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Copies the list under the lock and calls the listeners outside it. A listener
                // that registers or unregisters during its callback then neither changes the list
                // being iterated nor blocks the other methods.
                List<BDAbstractLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : copy) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Whether the device's location (GPS or network) is switched on. */
    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null manager counts as off; GPS or network being enabled is enough to count as on.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void registerListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            // Ignores null and duplicates, so a listener registered twice gets each fix once and a
            // single unregister removes it.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            // Removing a listener that is not in the list does nothing.
            listeners.remove(listener);
        }
    }

    /** Whether any listener (a screen's LocationUtil, GPSService) is still registered. */
    public boolean hasListeners() {
        synchronized (listeners) {
            return !listeners.isEmpty();
        }
    }

    /**
     * Calls are not counted, so a single stop ends fixes for every listener, however many starts
     * came before it.
     */
    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
