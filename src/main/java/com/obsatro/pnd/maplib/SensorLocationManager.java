package com.obsatro.pnd.maplib;

import android.content.Context;
import android.location.LocationManager;

/**
 * Registers for location updates from the GPS provider and, when present, the "external" provider.
 */
class SensorLocationManager {

    /**
     * Used only to look up the system LocationManager.
     */
    private Context mContext;
    private SensorLocationUpdateHandler mLocationUpdateHandler;

    public SensorLocationManager(Context context) {
        mContext = context;
    }

    public void registerLocationUpdates(final SensorLocationUpdateHandler.LocationUpdateListener locationUpdatesListener) {
        // A handler registered earlier is removed first, so that only one receives updates.
        unregisterLocationUpdates();
        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mLocationUpdateHandler = new SensorLocationUpdateHandler(locationUpdatesListener);
        // A minimum time and distance of 0 request every update the provider produces. Filtering
        // is left to the handler.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationUpdateHandler);

        // Some devices have this provider registered.
        if (locationManager.getAllProviders().contains("external")) {
            // Both providers share one handler, so their fixes compete in a single best-location
            // comparison.
            locationManager.requestLocationUpdates("external", 0, 0, mLocationUpdateHandler);
        }
    }

    public void unregisterLocationUpdates() {
        if (mLocationUpdateHandler != null) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(mLocationUpdateHandler);
            // Cleared so that a second call does nothing.
            mLocationUpdateHandler = null;
        }
    }
}
