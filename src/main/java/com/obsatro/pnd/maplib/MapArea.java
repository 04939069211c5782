package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.CoordinateRegion;

/**
 * Contains information about visible map area
 */
public class MapArea {

    /**
     * Both corners are final and never null. Top-left is the north-west corner and bottom-right is
     * the south-east corner.
     */
    @NonNull
    private final GeoPoint mTopLeftPoint;
    @NonNull
    private final GeoPoint mBottomRightPoint;

    /**
     * Construct a map area from a coordinate region.
     *
     * @param bounds @NonNull The bounds of the map area
     */
    MapArea(@NonNull CoordinateRegion bounds) {
        // The north-west corner is built from the north-east latitude and the south-west
        // longitude. The south-east corner is built from the south-west latitude and the
        // north-east longitude.
        this(new GeoPoint(bounds.getNorthEast().getLatitude(), bounds.getSouthWest().getLongitude()),
                new GeoPoint(bounds.getSouthWest().getLatitude(), bounds.getNorthEast().getLongitude()));
    }

    /**
     * Construct a map area from corner points of the screen.
     *
     * @param topLeftLatitude      The top left latitude of the map area
     * @param topLeftLongitude     The top left longitude of the map area
     * @param bottomRightLatitude  The bottom right latitude of the map area
     * @param bottomRightLongitude The bottom right longitude of the map area
     */
    public MapArea(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude, double bottomRightLongitude) {
        mTopLeftPoint = new GeoPoint(topLeftLatitude, topLeftLongitude);
        mBottomRightPoint = new GeoPoint(bottomRightLatitude, bottomRightLongitude);
    }

    private MapArea(@NonNull GeoPoint topLeftPoint, @NonNull GeoPoint bottomRightPoint) {
        mTopLeftPoint = topLeftPoint;
        mBottomRightPoint = bottomRightPoint;
    }

    @NonNull
    public GeoPoint getTopLeftPoint() {
        return mTopLeftPoint;
    }

    @NonNull
    public GeoPoint getBottomRightPoint() {
        return mBottomRightPoint;
    }

    @Override
    public String toString() {
        return "(" + mTopLeftPoint + "); (" + mBottomRightPoint + ")";
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
         if (obj != null && obj instanceof MapArea) {
             MapArea area = (MapArea) obj;
             // Two areas are equal only when both corners match in the same roles.
             result = mTopLeftPoint.equals(area.mTopLeftPoint)
                          && mBottomRightPoint.equals(area.mBottomRightPoint);
         }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Both corners are weighted by the same prime, so an area and its corner-swapped copy hash
        // alike even though they are not equal.
        result += prime * mTopLeftPoint.hashCode();
        result += prime * mBottomRightPoint.hashCode();
        return result;
    }
}
