/*
 * Supplies map coordinates for the demo screens: a centre location, plus lists of GeoPoints built
 * by adding fixed latitude/longitude offsets, in degrees, to that centre. The static initializer
 * runs once, when the class is first used. It takes the last known location from the GPS provider,
 * then the network provider, then the passive provider, and registers a GPS listener on the main
 * looper that keeps overwriting the shared sLastKnownLocation. Each instance copies that shared
 * value when constructed, or uses built-in coordinates when it is null, so its centre stays fixed
 * and later updates only reach new instances.
 */
package com.obsatro.pnd.maplibtestapp;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.LocationConverter;

import java.util.ArrayList;
import java.util.List;

final class PointFactory {
    private static final String TAG = PointFactory.class.getSimpleName();
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between GPS updates: 60
     * 000 ms and 20 m.
     */
    private static final int MIN_TIME_BETWEEN_UPDATES_MILLIS = 60000;
    private static final int MIN_DISTANCE_BETWEEN_UPDATES_METERS = 20;

    /**
     * Shared by every instance and written by the GPS listener on the main looper. It is null when
     * no provider had a last known fix and no update has arrived yet.
     */
    @Nullable
    private static Location sLastKnownLocation;

    /** Current location to be used as map center. */
    private final Location mCurrentLocation;

    /**
     * Offset from current location expressed in degrees of longitude.
     */
    private static final double LONGITUDE_DISTANCE_DEGREES = 0.006;

    /** Offsets for a fair/convex polygon - no intersections between edges. */
    private static final double[][] CONVEX_OFFSETS = {
            { 0.0003, 0.0002},
            { 0.0003, -0.0002},
            { 0.0001, -0.0006},
            {-0.0001, -0.0006},
            {-0.0003, -0.0002},
            {-0.0003, 0.0002},
            {-0.0001, 0.0006},
            { 0.0001, 0.0006},
    };

    /** Offsets for a concave polygon, with two edges intersecting with one another. */
    private static final double[][] CONCAVE_OFFSETS = {
            { 0.0001, 0.0},
            { 0.0003, -0.0006},
            { 0.0,    -0.0002},
            {-0.0003, -0.0006},
            {-0.0001, 0.0},
            {-0.0003, 0.0006},
            { 0.0,    0.0002},
            { 0.0003, 0.0006},
    };

    /** Offsets for a base triangle, with all edges connecting at different angles. */
    private static final double[][] LEFT_TRIANGLE_OFFSETS = {
            { -0.0007, -0.0007},
            {  0.0023, -0.0058},
            {  0.001,  -0.0084},
    };

    /** Offsets for a base triangle, with one of the edges from left triangle to intersect it. */
    private static final double[][] RIGHT_TRIANGLE_OFFSETS = {
            { -0.0006, 0.0094},
            {  0.001, -0.0078},
            {  0.0023, 0.0443},
    };


    /** Offsets for an area with curved outline. */
    private static final double[][] CURVED_OFFSETS = {
            {-0.001, 0.0002},
            {-0.0011, 0.0008},
            {-0.0011, 0.0014},
            {-0.001, 0.0017},
            {-0.0007, 0.002},
    };

    /** Offsets for a straight line. */
    private static final double[][] STRAIGHT_LINE_OFFSETS = {
            {-0.0019, 0.0006},
            {0.0012, 0.0011},
    };

    /** Offsets for a small box, South of the current location. */
    private static final double[][] BOTTOM_SMALL_SQUARE_OFFSETS = {
            {-0.0027, -0.0005},
            {-0.0029, 0.0015},
            {-0.0016, 0.0018},
            {-0.0014, 0.0004},
    };

    /** Offsets for a small box, North of the current location. */
    private static final double[][] TOP_SMALL_SQUARE_OFFSETS = {
            {0.0019, -0.0033},
            {0.0003, -0.0002},
      };

    /** Offsets for a large, city-like rectangle. */
    private static final double[][] CITY_SIZED_OVERLAY_OFFSETS = {
            { 0.0212, -0.0584},
            {-0.0287,  0.0673},
    };

    /** Offsets for a large, continent-sized rectangle. */
    private static final double[][] CONTINENT_SIZED_OVERLAY_OFFSETS = {
            { 3.5658, -8.1839},
            {-11.3654, 24.0590},
    };

    /** Offsets for a base triangle, overlapping with the point marker. */
    private static final double[][] LEFT_TRIANGLE_OVERLAPPING_OFFSET = {
            { -0.0001, -0.0032},
    };

    /** Offsets for points that randomly vary from each other; for use as markers */
    private static final double[][] RANDOM_MARKER_OFFSETS = {
            {-0.0001, -0.0031},
            {-0.0008, -0.0003},
            {-0.001, 0.0011},
            {0.0001, 0.0019},
            {0.001,  0.0014},
            {0.0013, -0.0007},
            {0.0014, -0.0025},
            {0.0012, -0.0039},
            {0, 0}              //current location
            };

    /** Offsets for points that randomly vary from each other; for use as markers */
    private static final double[][] FIRST_SET_MARKER_OFFSETS = {
            {-0.0007, -0.01},
            {-0.01,   -0.0245},
            {-0.0125, -0.0267},
            {-0.0131, -0.0244},
            {-0.013,  -0.024},
            {0.0002,  -0.0128},
            {0.0028,  -0.0187},
            {-0.0119, -0.0232},
            {-0.0034, -0.0143},
            {-0.0646, -0.1508},
            {-0.0791, -0.0088},
            {-0.0709, -0.1423},
            {-0.0333, -0.0019},
            {-0.2479, -0.247},
            {-0.0711, -0.142},
            {0.0036,  -0.2693},
            {-0.0053, -0.0102},
            {-0.1137, -0.4168},
            {-0.0219, -0.0423}

    };

    /** Offsets for points that randomly vary from each other; for use as markers */
    private static final double[][] SECOND_SET_MARKER_OFFSETS = {
            { -0.1645, 0.2869},
            { -0.3481, 0.1741},
            {  0.3505, 0.2599},
            { -0.0068, -0.0147},
            { -0.1558, 0.2908},
            { -0.014,  -0.0246},
            { -0.0103, -0.021},
            { -0.0021, 0.0265},
            { -0.2835, 0.2135},
            { -0.0113, -0.0225},
            { -0.0123, -0.0233},
            { 0.0015,  -0.0288}
    };

    static {
        // Runs once, at first use of PointFactory, so MapLibraryDemoApplication.getContext() must
        // already return a context at that point.
        final LocationManager locationManager =
                (LocationManager) MapLibraryDemoApplication.getContext().getSystemService
                        (MapLibraryDemoApplication.LOCATION_SERVICE);

        //fall back from GPS to network to passive provider for the last known location
        sLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Each fallback is tried only when the previous provider returned null. If all three
        // return null, the constructor uses the built-in coordinates.
        if (sLastKnownLocation == null) {
            sLastKnownLocation = locationManager.getLastKnownLocation(LocationManager
                    .NETWORK_PROVIDER);
        }
        if (sLastKnownLocation == null) {
            sLastKnownLocation = locationManager.getLastKnownLocation(LocationManager
                    .PASSIVE_PROVIDER);
        }
        //keep the last known location up to date with GPS updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                MIN_TIME_BETWEEN_UPDATES_MILLIS, MIN_DISTANCE_BETWEEN_UPDATES_METERS,
                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.v(TAG, "Got a GPS location.");
                        // Each update replaces the shared location, while instances already
                        // created keep their own copy.
                        sLastKnownLocation = location;
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle bundle) {
                        // Any status other than the three LocationProvider constants is logged as
                        // "Unknown"; the only effect is a log line.
                        String value = "Unknown";
                        switch(status) {
                            case LocationProvider.AVAILABLE:
                                value = "Available";
                                break;
                            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                                value = "Temporarily Unavailable";
                                break;
                            case LocationProvider.OUT_OF_SERVICE:
                                value = "Out of service";
                                break;
                        }
                        Log.d(TAG, "Provider " + provider + " status changed: " + value);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.d(TAG, "Provider enabled: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.d(TAG, "Provider disabled: " + provider);
                    }
                }, Looper.getMainLooper());
    }

    /**
     * The centre is fixed at construction: it copies the shared location, so later GPS updates do
     * not move this instance's centre.
     */
    public PointFactory() {
        if(sLastKnownLocation != null) {
            mCurrentLocation = new Location(sLastKnownLocation);
        }
        else {
            Log.w(TAG, "Unable to obtain current location; reverting to built-in one.");
            // Used when sLastKnownLocation is null. With this centre, the first CONVEX_OFFSETS
            // entry (0.0003, 0.0002) yields the point (52.373384, 4.892770).
            mCurrentLocation = LocationConverter.toLocation(52.373084, 4.892570);
        }
        Log.v(TAG, "Map center at " + mCurrentLocation);
    }

    @NonNull
    public Location getCurrentLocation() {
        // Returns a fresh copy on each call, so the offset methods and callers such as
        // setMapCenter can modify it without changing mCurrentLocation.
        return new Location(mCurrentLocation);
    }

    @NonNull
    public Location getLeftOffsetLocation() {
        final Location result = getCurrentLocation();
        // Shifts only the copy's longitude, by 0.006 degrees. With the built-in centre, 4.892570
        // becomes 4.886570, and getRightOffsetLocation gives 4.898570.
        result.setLongitude(result.getLongitude() - LONGITUDE_DISTANCE_DEGREES);
        return result;
    }

    @NonNull
    public Location getRightOffsetLocation() {
        final Location result = getCurrentLocation();
        result.setLongitude(result.getLongitude() + LONGITUDE_DISTANCE_DEGREES);
        return result;
    }

    @NonNull
    public List<GeoPoint> getLeftTrianglePoints() {
        return createPointsFromOffsets(getCurrentLocation(), LEFT_TRIANGLE_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getRightTrianglePoints() {
        return createPointsFromOffsets(getCurrentLocation(), RIGHT_TRIANGLE_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getConcavePoints() {
        return createPointsFromOffsets(getCurrentLocation(), CONCAVE_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getConvexPoints() {
        return createPointsFromOffsets(getCurrentLocation(), CONVEX_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getCurvedPoints() {
        return createPointsFromOffsets(getCurrentLocation(), CURVED_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getStraightLinePoints() {
        return createPointsFromOffsets(getCurrentLocation(), STRAIGHT_LINE_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getBottomSmallSquarePoints() {
        return createPointsFromOffsets(getCurrentLocation(), BOTTOM_SMALL_SQUARE_OFFSETS);
    }

    @NonNull
    public GeoPoint getLeftTriangleOverlappingPoint() {
        // The offset array has one row, so the list has exactly one element. Its offset (-0.0001,
        // -0.0032) places it 0.0001 degrees of longitude west of the first RANDOM_MARKER_OFFSETS
        // point.
        return createPointsFromOffsets(getCurrentLocation(), LEFT_TRIANGLE_OVERLAPPING_OFFSET).get(0);
    }

    @NonNull
    public List<GeoPoint> getTopSmallSquareCorners() {
        return createPointsFromOffsets(getCurrentLocation(), TOP_SMALL_SQUARE_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getCitySizedRectangleCorners() {
        return createPointsFromOffsets(getCurrentLocation(), CITY_SIZED_OVERLAY_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getContinentSizedRectangleCorners() {
        // No wrapping or clamping is applied. With the built-in centre, the corners come out near
        // (55.938884, -3.291330) and (41.007684, 28.951570).
        return createPointsFromOffsets(getCurrentLocation(), CONTINENT_SIZED_OVERLAY_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getMarkerPoints() {
        // Returns nine points, and the last offset is (0, 0), so element 8 equals the centre.
        // MarkerActivity relies on this count when it reads indices 0 to 8.
        return createPointsFromOffsets(getCurrentLocation(), RANDOM_MARKER_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getFirstSetOfMarkerPoints() {
        return createPointsFromOffsets(getCurrentLocation(), FIRST_SET_MARKER_OFFSETS);
    }

    @NonNull
    public List<GeoPoint> getSecondSetOfMarkerPoints() {
        return createPointsFromOffsets(getCurrentLocation(), SECOND_SET_MARKER_OFFSETS);
    }

    /**
     * Builds a new ArrayList on every call, with one GeoPoint per row: row[0] is added to the
     * latitude and row[1] to the longitude. Each row needs at least two entries, and an empty
     * array gives an empty list.
     */
    @NonNull
    private static List<GeoPoint> createPointsFromOffsets(@NonNull final Location location,
                                                          @NonNull final double[][] offsets) {
        final double lat = location.getLatitude();
        final double lon = location.getLongitude();
        final List<GeoPoint> result = new ArrayList<>();
        for(int i = 0; i < offsets.length; i++) {
            result.add(new GeoPoint(lat + offsets[i][0], lon + offsets[i][1]));
        }
        return result;
    }
}
