package com.obsatro.pnd.maplib;

import android.location.Location;

/**
 * Converts between Android locations and the coordinates of a map engine.
 */
public abstract class LocationConverter {

    /**
     * @return A plain Location with only the latitude and longitude set.
     */
    public static Location toLocation(final double latitude, final double longitude) {
        final Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
