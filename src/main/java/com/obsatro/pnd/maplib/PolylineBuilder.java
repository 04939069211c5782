package com.obsatro.pnd.maplib;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A builder for {@link Polyline}.
 */
public class PolylineBuilder {
    private final List<GeoPoint> mPoints = new ArrayList<>();
    /**
     * The color defaults to opaque red in ARGB.
     */
    private int mColor = 0xFFFF0000, mZIndex;
    /**
     * The default width is the minimum allowed, so a polyline built without width() is always in
     * range.
     */
    private float mWidth = 1;
    private boolean mIsVisible = true, mIsSelectable = false;

    /** Maximum and minimum line width values. */
    public static final float MAX_WIDTH = 7.0f, MIN_WIDTH = 1.0f;

    /**
     * Add a point to the polyline to be created.
     *
     * @param p The point to be added
     * @return This builder
     */
    public PolylineBuilder add(Location p) {
        mPoints.add(new GeoPoint(p));
        return this;
    }

    /**
     * Add a point with coordinates pointed by {@code lat} and {@code lng} to the polyline to be
     * created.
     *
     * @param lat The latitude of the added point
     * @param lng The longitude of the added point
     * @return This builder
     */
    public PolylineBuilder add(double lat, double lng) {
        mPoints.add(new GeoPoint(lat, lng));
        return this;
    }


    /**
     * Add a point to the polyline to be created.
     *
     * @param p The point to be added
     * @return This builder
     */
    public PolylineBuilder add(GeoPoint p) {
        mPoints.add(p);
        return this;
    }

    /**
     * Add the vertices to the polyline to be created.
     *
     * @param p The vertices to be added
     * @return This builder
     */
    public PolylineBuilder addAll(Collection<? extends GeoPoint> p) {
        mPoints.addAll(p);
        return this;
    }

    /**
     * Add the vertices to the polyline to be created.
     *
     * @param points The vertices to be added (If you add P1(x1,y1), P2(x2,y2),..., Pn(xn,yn) then
     * the polyline will be drawn like P1->P2->...->Pn)
     * @return This builder
     */
    public PolylineBuilder addAll(double[] points) {
        // An odd count is rejected before anything is added, so the builder stays unchanged. An
        // empty array adds nothing.
        if (points.length % 2 != 0) {
            throw new IllegalArgumentException("Input data invalid.");
        }
        // Latitude comes first in each pair: {52.1, 4.3, 52.2, 4.4} gives P1(52.1, 4.3) and then
        // P2(52.2, 4.4).
        for (int i = 0; i < points.length; i += 2) {
            double lng = points[i + 1];
            double lat = points[i];
            this.mPoints.add(new GeoPoint(lat, lng));
        }
        return this;
    }

    /**
     * Set the color for the new polyline.
     * <p>
     * If this method is not used, the color is set to opaque red.
     *
     * @param color The color in the ARGB format
     * @return This builder
     */
    public PolylineBuilder color(int color) {
        mColor = color;
        return this;
    }

    /**
     * Set the desired width for the new polyline.
     * <p>
     * If this method is not used, the width is set to 1. The valid width range is {@link
     * #MIN_WIDTH} to {@link #MAX_WIDTH} inclusive.
     *
     * @param width The width of the polyline
     * @return This builder
     * @throws IllegalArgumentException if width is not in range ({@link #MIN_WIDTH},{@link
     * #MAX_WIDTH} )
     */
    public PolylineBuilder width(float width) throws IllegalArgumentException {
        // Both bounds are inclusive. NaN fails both tests and throws, and the previous width is
        // kept.
        if (width >= MIN_WIDTH && width <= MAX_WIDTH) {
            mWidth = width;
        } else {
            throw new IllegalArgumentException(
                    "The width must be in range [" + MIN_WIDTH + ", " + MAX_WIDTH + "].");
        }
        return this;
    }

    /**
     * Set the visibility of the new polyline.
     * <p>
     * If this method is not called, it is visible ({@code true}).
     *
     * @param visibility If the polyline will be visible
     * @return This builder
     */
    public PolylineBuilder visibility(boolean visibility) {
        mIsVisible = visibility;
        return this;
    }

    /**
     * Makes the polyline selectable or not.
     * <p>
     * If this method is not called, it is not selectable ({@code false}).
     *
     * @param selectable If the polyline will be selectable
     * @return This builder
     */
    public PolylineBuilder selectable(boolean selectable) {
        mIsSelectable = selectable;
        return this;
    }

    /**
     * Sets the zIndex of the new polyline.
     * <p>
     * If this method is not called, the zIndex is 0.
     *
     * @param zIndex the z-index
     * @return This builder
     */
    public PolylineBuilder zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /**
     * @return The points set.
     */
    public List<GeoPoint> getPoints() {
        // Returns the live list. Polyline keeps this same list, so later edits here reach a built
        // polyline's point list.
        return mPoints;
    }

    /**
     * @return The color
     */
    public int getColor() {
        return mColor;
    }

    /**
     * @return The width
     */
    public float getWidth() {
        return mWidth;
    }

    /**
     * @return {@code true} if the polyline is set to be visible
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * @return {@code true} if the polyline is set to be selectable
     */
    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * @return z-index set
     */
    public int getZIndex() {
        return mZIndex;
    }

    /**
     * @return A new polyline
     */
    public Polyline build() {
        // Each call builds a new polyline, and every polyline built shares this builder's point
        // list.
        return new Polyline(this);
    }
}
