package com.obsatro.pnd.maplib;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards a fix only when isBetterLocation judges it better than the last forwarded one.
 */
class SensorLocationUpdateHandler implements LocationListener {

    public final static int HUNDRED_METERS = 100;
    public final static int ONE_SEC = 1000;
    /**
     * Compared directly against differences of Location.getTime() values, which are in
     * milliseconds.
     */
    public final static int TWO_MINUTES = 2 * 60 * 1000;
    /**
     * Largest loss of accuracy, in meters, still accepted for a newer fix from the same provider.
     */
    private final static int ACCURACY_IN_METERS = 200;

    private LocationUpdateListener mLocationUpdatesListener;

    private Location mCurrentBestLocation;

    public SensorLocationUpdateHandler(LocationUpdateListener locationUpdatesListener) {
        mLocationUpdatesListener = locationUpdatesListener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Rejected fixes are dropped, and the listener never sees them.
        if (isBetterLocation(location, mCurrentBestLocation)) {
            // evaluated locations deemed better than the last one.
            mCurrentBestLocation = location;
            mLocationUpdatesListener.onLocationUpdated(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * 
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return {@code true} if the new location should replace the current one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        boolean result = false;

        // The very first fix always passes.
        if (mCurrentBestLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If the new location is significantly newer than the current one, use it
            // because the user has likely moved
            if (isSignificantlyNewer) {
                result = true;
                // If the new location is significantly older, it must be worse
            } else if (isSignificantlyOlder) {
                result = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;

                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > ACCURACY_IN_METERS;
                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    result = true;
                }
            }
        }
        return result;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public interface LocationUpdateListener {
        public void onLocationUpdated(Location location);
    }
}
