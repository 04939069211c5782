package com.obsatro.pnd.maplib;

import android.location.Location;

import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;

import java.util.List;
import java.util.Locale;

/**
 * This class defines a point on the Earth's surface, specified by latitude,
 * longitude in decimal degrees.
 *
 */
public class GeoPoint {

    private static final double LATITUDE_LIMIT = 90.0;
    private static final double LONGITUDE_LIMIT = 180.0;

    private final double mLatitude;
    private final double mLongitude;

    /**
     * Create a new GeoPoint from an Android Location instance.
     *
     * @param location The Location to use.
     */
    public GeoPoint(final Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    /**
     * Create a new GeoPoint from TomTom Coordinate.
     *
     * @param coordinate The Coordinate to use.
     */
    GeoPoint(final TiMapViewer2WorldCoordinates coordinate) {
        this(LocationConverterRichfield.fromMicroDegreesToDecimal(coordinate.getLatitudeMicroDegrees()),
                LocationConverterRichfield.fromMicroDegreesToDecimal(coordinate.getLongitudeMicroDegrees()));
    }

    /**
     * Creates a new GeoPoint from a latitude and longitude pair.
     *
     * @param latitude  The latitude value of the location for this point.
     * @param longitude The longtitude value of the location for this point.
     */
    public GeoPoint(final double latitude, final double longitude) {
        // Latitude is clamped, not wrapped: 95 becomes 90 and -100 becomes -90.
        this.mLatitude = clamp(latitude, -LATITUDE_LIMIT, LATITUDE_LIMIT);

        // Longitude is wrapped once into [-180, 180). Java's % keeps the sign of the dividend. So
        // 190 gives 10 and then -170, -190 gives -10 and then 170, exactly 180 becomes -180, and
        // -180 stays as it is.
        double limitedLongitude = longitude % LONGITUDE_LIMIT;
        if (longitude >= LONGITUDE_LIMIT) {
            limitedLongitude = -LONGITUDE_LIMIT + limitedLongitude;
        } else if (longitude < -LONGITUDE_LIMIT) {
            limitedLongitude = LONGITUDE_LIMIT + limitedLongitude;
        } else {
            limitedLongitude = longitude;
        }

        this.mLongitude = limitedLongitude;
    }

    /**
     * Get the latitude value for this GeoPoint.
     *
     * @return The latitude.
     */
    public double getLatitude() {
        return this.mLatitude;
    }

    /**
     * Get the longitude value for this GeoPoint.
     *
     * @return The longitude.
     */
    public double getLongitude() {
        return this.mLongitude;
    }

    /**
     * Get the center point of a set of GeoPoints.
     *
     * @param points The points to use.
     * @return The center point.
     */
    static GeoPoint calculateCenterPoint(final List<GeoPoint> points) {
        // Each term is divided by the count before it is added. An empty list never enters the
        // loop and yields (0, 0).
        double centerLatitude = 0;
        double centerLongitude = 0;
        final double pointCount = points.size();
        for (final GeoPoint point : points) {
            centerLongitude += (point.getLongitude() / pointCount);
            centerLatitude += (point.getLatitude() / pointCount);
        }
        return new GeoPoint(centerLatitude, centerLongitude);
    }

    @Override
    public boolean equals(final Object object) {
        boolean isEqual;
        if (!(object instanceof GeoPoint)) {
            isEqual = false;
        } else {
            final GeoPoint geoPoint = (GeoPoint) object;
            // If object points to itself okay
            // Otherwise compare both on the grid of tenths of a micro-degree that hashCode uses
            isEqual = (geoPoint == this)
                    || ((Math.round(geoPoint.mLatitude * 1E7) == Math.round(this.mLatitude * 1E7))
                    && (Math.round(geoPoint.mLongitude * 1E7) == Math.round(this.mLongitude * 1E7)));
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Coordinates are rounded to tenths of a micro-degree, the grid equals compares on, e.g.
        // 52.12345678 contributes 521234568.
        return ((int) Math.round(mLatitude * 1E7) + 17) * 31 + (int) Math.round(mLongitude * 1E7);
    }

    /**
     * {@inheritDoc}
     *
     * <p>There is no guarantee as to this string matches this GeoPoint exactly,
     * because the {@code %f} formatting is limited to 6 digits after the
     * decimal point. Therefore latitude or longitude of 5.999999999 would be
     * printed as 6.000000.</p>
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The decimal separator follows the default locale, so the output can differ between
        // devices.
        return String.format(Locale.getDefault(), "{ \"latitude\": \"%f\", \"longitude\": \"%f\" }",
                this.mLatitude, this.mLongitude);
    }

    /**
     * Clamp an input double value so that it is in the range of [minimum,
     * maximum] inclusive.
     *
     * @param value   The value to clamp.
     * @param minimum The minimum allowed value.
     * @param maximum The maximum allowed value.
     * @return The clamped value within the [minimum, maximum] range.
     */
    private static double clamp(final double value, final double minimum, final double maximum) {
        return Math.max(Math.min(value, maximum), minimum);
    }
}
