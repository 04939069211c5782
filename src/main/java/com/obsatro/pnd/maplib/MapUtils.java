package com.obsatro.pnd.maplib;

import android.location.Location;

/**
 * A utility class with static methods
 */
public final class MapUtils {

    static final double MAX_LATITUDE = 90D;
    static final double MAX_LONGITUDE = 180D;
    static final double MIN_LATITUDE = -90D;
    static final double MIN_LONGITUDE = -180D;

    /**
     * This is a utility class.
     */
    private MapUtils() {}

    /**
     * Checks if a given latitude and longitude represents a valid location on the earth
     *
     * @param latitude an angular distance, in degrees, north or south of the equator
     * @param longitude an angular distance in degrees on the earth's surface measured east or west
     *                  of the prime meridian
     * @return true if the coordinates represent a valid location, false otherwise
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        // Latitude includes both poles. Longitude rejects +180, so the antimeridian is accepted
        // only as -180.
        return latitude >= MIN_LATITUDE && latitude <= MAX_LATITUDE
                && longitude >= MIN_LONGITUDE && longitude < MAX_LONGITUDE;
    }

    /**
     * Checks if a Location object contains information on a valid location on the earth
     *
     * Besides checking if the location objects contains a valid latitude-longitude pair, this method
     * also checks if the location's accuracy, speed and altitude, if available, have
     * a valid value.
     * A speed value of 0 is considered valid, a negative speed is considered invalid.
     * An available accuracy or altitude of 0 is considered invalid.
     *
     * @param location the location to be checked
     * @return true if the location represents a valid location, false otherwise
     */
    public static boolean isValidLocation(Location location){
        // A null location is invalid. The short-circuit order keeps null from reaching the other
        // checks.
        return (location != null)
                && isValidLocation(location.getLatitude(), location.getLongitude())
                && hasValidAccuracy(location)
                && hasValidAltitude(location)
                && hasValidSpeed(location);
    }

    /**
     * Checks if a Location object has a valid accuracy
     *
     * @param location the location to be checked
     * @return true if the location has a valid accuracy value, false otherwise
     */
    public static boolean hasValidAccuracy(Location location){
        // With accuracy present, any non-zero value passes, including negatives. Without it, the
        // check passes unless getAccuracy still reports a positive value.
        return (location.hasAccuracy() && location.getAccuracy() != 0.0f)
                || (!location.hasAccuracy() && !(location.getAccuracy() > 0.0f));
    }

    /**
     * Checks if a Location object has a valid altitude
     *
     * @param location the location to be checked
     * @return true if the location has a valid altitude, false otherwise
     */
    public static boolean hasValidAltitude(Location location){
        //The altitude is supposed to be 0 when altitude is not available.
        return (location.hasAltitude() && location.getAltitude() != 0)
                || (!location.hasAltitude() && !(location.getAltitude() > 0));
    }

    /**
     * Checks if a Location object has a valid bearing
     *
     * @param location the location to be checked
     * @return true if the location has a valid bearing, false otherwise
     */
    @Deprecated
    public static boolean hasValidBearing(Location location){
        //The bearing is supposed to be 0 when bearing is not available.
        return (location.hasBearing() && location.getBearing() != 0.0f)
                || (!location.hasBearing() && !(location.getBearing() > 0.0f));
    }

    /**
     * Checks if a Location object has a valid speed
     *
     * @param location the location to be checked
     * @return true if the location has a valid speed, false otherwise
     */
    public static boolean hasValidSpeed(Location location){
        // Only the sign is checked. hasSpeed is not consulted, so a location without speed passes
        // when its speed reads 0.
        return location.getSpeed() >= 0.0f;
    }

}
