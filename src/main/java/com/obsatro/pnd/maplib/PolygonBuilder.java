package com.obsatro.pnd.maplib;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A builder for {@link Polygon}.
 */
public class PolygonBuilder {

    /**
     * Vertices are kept in insertion order. Duplicates and an empty list are accepted, since
     * nothing here checks them before build.
     */
    private final List<GeoPoint> mPoints = new ArrayList<>();
    /**
     * Both colors default to opaque red in ARGB. The texture alpha defaults to fully opaque.
     */
    private int mBorderColor = 0xFFFF0000, mFillColor = 0xFFFF0000, mZIndex, mTextureAlpha = 0xFF;
    private float mBorderWidth = 0;
    private boolean mIsVisible = true, mIsSelectable = false;
    /**
     * Zero means no texture; see isTextureMode.
     */
    private int mTextureResourceId;
    private Context mContext;

    /** Maximum border width value. */
    public static final float MAX_BORDER_WIDTH = 7.0f;
    /** Minimum border width value. */
    public static final float MIN_BORDER_WIDTH = 0.0f;
    private static final int MIN_ALPHA = 0, MAX_ALPHA = 0xFF;

    /**
     * Adds a point to the polygon to be created.
     *
     * @param point The point to be added
     * @return This builder
     */
    public PolygonBuilder add(Location point) {
        mPoints.add(new GeoPoint(point));
        return this;
    }

    /**
     * Adds a point with coordinates pointed by {@code lat} and {@code lng} to the polygon to be
     * created.
     *
     * @param lat The latitude of location
     * @param lng The longitude of location
     * @return This builder
     */
    public PolygonBuilder add(double lat, double lng) {
        mPoints.add(new GeoPoint(lat, lng));
        return this;
    }

    /**
     * Add a point to the polygon to be created.
     *
     * @param point The point to be added
     * @return This builder
     */
    public PolygonBuilder add(GeoPoint point) {
        mPoints.add(point);
        return this;
    }

    /**
     * Adds the vertices to the polygon to be created.
     *
     * @param points The vertices to be added
     * @return This builder
     */
    public PolygonBuilder addAll(Collection<? extends GeoPoint> points) {
        mPoints.addAll(points);
        return this;
    }

    /**
     * Adds the vertices to the polygon to be created.
     *
     * @param points The vertices to be added, as latitude and longitude pairs
     * @return This builder
     */
    public PolygonBuilder addAll(double[] points) throws IllegalArgumentException {
        // An odd count leaves a latitude without a longitude. The check runs before any point is
        // added, so a rejected array leaves the builder unchanged. An empty array adds nothing.
        if (points.length % 2 != 0) {
            throw new IllegalArgumentException("Input data invalid.");
        }
        // Values are read as latitude, longitude pairs: {52.1, 4.3, 52.2, 4.4} adds (52.1, 4.3)
        // and then (52.2, 4.4).
        for (int i = 0; i < points.length; i += 2) {
            double longitude = points[i + 1];
            double latitude = points[i];
            this.mPoints.add(new GeoPoint(latitude, longitude));
        }
        return this;
    }

    /**
     * Set the border color for the new polygon.
     * <p>
     * If this method is not used, the border color is set to opaque red.
     *
     * @param color The color in the ARGB format
     * @return This builder
     */
    public PolygonBuilder borderColor(int color) {
        mBorderColor = color;
        return this;
    }

    /**
     * Set the fill color for the new polygon.
     * <p/>
     * If this method is not used, the fill color is set to opaque red.
     *
     * @param color The color in the ARGB format
     * @return This builder
     */
    public PolygonBuilder fillColor(int color) {
        mFillColor = color;
        return this;
    }

    /**
     * Set the desired border width for the new polygon.
     * <p/>
     * Default width is set to 0. The valid width range is {@link #MIN_BORDER_WIDTH} to {@link
     * #MAX_BORDER_WIDTH} inclusive.
     *
     * @param width The border width
     * @return This builder
     */
    public PolygonBuilder borderWidth(float width) throws IllegalArgumentException {
        // Both bounds are inclusive. NaN fails both comparisons and is rejected, and a rejected
        // width keeps the previous value.
        if (width >= MIN_BORDER_WIDTH && width <= MAX_BORDER_WIDTH) {
            mBorderWidth = width;
        } else {
            throw new IllegalArgumentException(
                    "The width must be in range [" + MIN_BORDER_WIDTH + "," + MAX_BORDER_WIDTH +
                            "].");
        }
        return this;
    }

    /**
     * Set the visibility of the new polygon.
     * <p/>
     * If this method is not called, it is visible ({@code true}).
     *
     * @param visible If the polygon will be visible
     * @return This builder
     */
    public PolygonBuilder visibility(boolean visible) {
        mIsVisible = visible;
        return this;
    }

    /**
     * Makes the polygon selectable or not.
     * <p/>
     * If this method is not called, it is not selectable ({@code false}).
     *
     * @param selectable If the polygon will be selectable
     * @return This builder
     */
    public PolygonBuilder selectable(boolean selectable) {
        mIsSelectable = selectable;
        return this;
    }

    /**
     * Sets the zIndex of the new polygon.
     * <p/>
     * If this method is not called, the zIndex is 0.
     *
     * @param zIndex the z-index
     * @return This builder
     */
    public PolygonBuilder zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /**
     * Set the texture for the new polygon.
     * <p/>
     * If this method is not used, texture is not set.
     *
     * @param context The {@link Context} of drawing target
     * @param resourceId The resource id of the texture
     * @return This builder
     */
    public PolygonBuilder texture(Context context, int resourceId)
            throws IllegalArgumentException {
        // The resource id itself is not checked. An id of 0 or below stores the context but leaves
        // isTextureMode false.
        if (context == null) {
            throw new IllegalArgumentException("The context can't be null.");
        }
        mContext = context;
        this.mTextureResourceId = resourceId;
        return this;
    }

    /**
     * Sets the alpha of polygon's texture. Alpha coefficient is clamped to a range from 0 to 255
     * (fully transparent to fully opaque).
     *
     * @param alpha the alpha of polygon's texture.
     */
    public PolygonBuilder textureAlpha(int alpha) {
        // Out-of-range values are clamped, not rejected: 300 becomes 255 and -5 becomes 0.
        mTextureAlpha = Math.max(MIN_ALPHA, Math.min(MAX_ALPHA, alpha));
        return this;
    }

    /**
     * @return The points set.
     */
    public List<GeoPoint> getPoints() {
        // Returns the live list, not a copy, so changes made through it affect any later build.
        return mPoints;
    }

    /**
     * @return The border color
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * @return The fill color
     */
    public int getFillColor() {
        return mFillColor;
    }

    /**
     * @return The border width
     */
    public float getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * @return {@code true} if the polygon is set to be visible
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * @return {@code true} if the polygon is set to be selectable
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
     * @return resource id of the texture
     */
    public int getTextureId() {
        return mTextureResourceId;
    }

    /**
     * @return alpha of the texture
     */
    public int getTextureAlpha() {
        return mTextureAlpha;
    }

    Context getContext() {
        return mContext;
    }

    boolean isTextureMode() {
        // Texture mode depends only on a positive resource id, not on whether a context was given.
        return (mTextureResourceId > 0);
    }

    /**
     * @return A new polygon
     */
    public Polygon build() {
        // Each call creates a new polygon from the builder's current state.
        return new Polygon(this);
    }
}
