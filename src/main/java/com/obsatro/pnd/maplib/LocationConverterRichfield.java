package com.obsatro.pnd.maplib;

import android.location.Location;
import android.support.annotation.NonNull;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;

/**
 * Location converter of the Richfield map, whose world coordinates are micro-degrees.
 */
class LocationConverterRichfield extends LocationConverter {
    private static final double MICRO_DEGREES_PER_DEGREE = 1000000.0;

    @NonNull
    private final MapViewer2Wrapper mMapViewer;

    LocationConverterRichfield(@NonNull final MapViewer2Wrapper mapViewer) {
        mMapViewer = mapViewer;
    }

    /**
     * @return A plain Location at the given world coordinates.
     */
    Location toLocation(@NonNull final TiMapViewer2WorldCoordinates coordinates) {
        return toLocation(fromMicroDegreesToDecimal(coordinates.getLatitudeMicroDegrees()),
                fromMicroDegreesToDecimal(coordinates.getLongitudeMicroDegrees()));
    }

    /**
     * @return The world coordinates of the location; the caller deletes them.
     */
    TiMapViewer2WorldCoordinates toWorldCoords(@NonNull final Location location) {
        return new TiMapViewer2WorldCoordinates(toMicroDegrees(location.getLatitude()),
                toMicroDegrees(location.getLongitude()));
    }

    static double fromMicroDegreesToDecimal(final int microDegrees) {
        return microDegrees / MICRO_DEGREES_PER_DEGREE;
    }

    private static int toMicroDegrees(final double degrees) {
        return (int) Math.round(degrees * MICRO_DEGREES_PER_DEGREE);
    }
}
