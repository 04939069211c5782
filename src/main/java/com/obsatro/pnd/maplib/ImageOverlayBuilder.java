package com.obsatro.pnd.maplib;

import android.content.Context;
import android.location.Location;

/**
 * Used to create new instances of {@code ImageOverlay}s.<BR>
 * <BR>
 * Although the builder pattern requires you to use method chaining, such as:<BR>
 * {@code anImageOverlay = new ImageOverlayBuilder().nw(latLongNW).se(latLongSE).build();}<BR>
 * It is not necessary to use all the methods in the chain.<BR>
 * Missing anchor points are checked when
 * {@code ImageOverlay} creation is attempted.<BR>
 *
 * @see ImageOverlay
 */
public class ImageOverlayBuilder {
    /**
     * Alpha is an integer from 0 to 255 here. ImageOverlay divides it by 255 to get the texture
     * alpha.
     */
    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;

    private GeoPoint mNorthWest;
    private GeoPoint mSouthEast;
    /**
     * Defaults are: visible, not selectable by touch, z-index 0, fully opaque, and no context with
     * resource id 0 until image() is called.
     */
    private boolean mIsVisible = true;
    private boolean mIsSelectable = false;
    private int mZIndex;
    private Context mContext;
    private int mResourceId;
    private int mAlpha = MAX_ALPHA;

    /**
     * Convenience method for specifying the North-West anchor using a {@code
     * Location} object.<BR>
     * The altitude of this {@code Location} object is ignored.
     *
     * @param latitudeLongitude The north west location
     * @return An instance of this builder
     */
    public ImageOverlayBuilder nw(final Location latitudeLongitude) {
        // Each anchor setter replaces the earlier value. Nothing checks that this point lies
        // north-west of the other one. GeoPoint only clamps latitude and wraps longitude.
        this.mNorthWest = new GeoPoint(latitudeLongitude);
        return this;
    }

    /**
     * Convenience method for specifying the South-East anchor using a {@code
     * Location} object.<BR>
     * The altitude of this {@code Location} object is ignored.
     *
     * @param latitudeLongitude The south east location
     * @return An instance of this builder */
    public ImageOverlayBuilder se(final Location latitudeLongitude) {
        this.mSouthEast = new GeoPoint(latitudeLongitude);
        return this;
    }

    /**
     * Convenience method for specifying the North-West and South-East anchor using a {@code
     * Location} objects. The {@code altitude} of these objects is ignored.
     *
     * @param northWestLatitudeLongitude The north west point
     * @param southEastLatitudeLongitude The south east point
     * @return An instance of this builder
     */
    public ImageOverlayBuilder nwse(final Location northWestLatitudeLongitude,
                                    final Location southEastLatitudeLongitude) {
        // Replaces both anchors at once, overriding any earlier nw or se call.
        this.mNorthWest = new GeoPoint(northWestLatitudeLongitude);
        this.mSouthEast = new GeoPoint(southEastLatitudeLongitude);

        return this;
    }

    /**
     * Convenience method for specifying the North-West anchor.<BR>
     * Specifying the North-West point as if it were a {@code GeoPoint} location object.
     *
     * @param latitude  The latitude of the north west location
     * @param longitude The longitude of the north west location
     * @return An instance of this builder
     */
    public ImageOverlayBuilder nw(final double latitude, final double longitude) {
        this.mNorthWest = new GeoPoint(latitude, longitude);
        return this;
    }

    /**
     * Convenience method for specifying the South-East anchor.<BR>
     * Specifying the South-East point as if it were a latitude/longitude pair object.
     *
     * @param latitude  The latitude of the south east location
     * @param longitude The longitude of the south east location
     * @return An instance of this builder
     */
    public ImageOverlayBuilder se(final double latitude, final double longitude) {
        this.mSouthEast = new GeoPoint(latitude, longitude);
        return this;
    }

    /**
     * Convenience method for specifying the North-West and South-East anchor.<BR>
     * Specifying the North-West and South-East point as if they were {@code GeoPoint} location objects.
     *
     * @param northWestLatitude  The latitude of the north west location
     * @param northWestLongitude The longitude of the north west location
     * @param southEastLatitude  The latitude of the south east location
     * @param southEastLongitude The longitude of the south east location
     * @return An instance of this builder
     */
    public ImageOverlayBuilder nwse(final double northWestLatitude, final double northWestLongitude,
                                    final double southEastLatitude, final double southEastLongitude) {
        this.mNorthWest = new GeoPoint(northWestLatitude, northWestLongitude);
        this.mSouthEast = new GeoPoint(southEastLatitude, southEastLongitude);

        return this;
    }

    /**
     * Define North-West point to use in this {@code ImageOverlay}.
     *
     * @param northWest The North-West point to use.
     * @return An instance of this {@code ImageOverlayBuilder}.
     * @see ImageOverlay
     */
    public ImageOverlayBuilder nw(final GeoPoint northWest) {
        // A null point is accepted here. The missing anchor only raises a NullPointerException
        // from build().
        this.mNorthWest = northWest;
        return this;
    }

    /**
     * Define South-East point to use in this {@code ImageOverlay}.
     *
     * @param southEast The South-East point to use.
     * @return An instance of this {@code ImageOverlayBuilder}.
     * @see ImageOverlay
     */
    public ImageOverlayBuilder se(final GeoPoint southEast) {
        this.mSouthEast = southEast;
        return this;
    }

    /**
     * Define North-West and South-East point to use in this {@code ImageOverlay}.
     *
     * @param northWest The North-West point to use.
     * @param southEast The South-East point to use.
     * @return An instance of this {@code ImageOverlayBuilder}.
     * @see ImageOverlay
     */
    public ImageOverlayBuilder nw(final GeoPoint northWest, final GeoPoint southEast) {
        // Despite its single-anchor name, this overload sets both anchors.
        this.mNorthWest = northWest;
        this.mSouthEast = southEast;

        return this;
    }

    /**
     * Define the visibility of this {@code ImageOverlay}.
     *
     * @param isVisible The new visibility state.
     * @return An instance of this {@code ImageOverlayBuilder}.
     */
    public ImageOverlayBuilder visibility(final boolean isVisible) {
        this.mIsVisible = isVisible;
        return this;
    }

    /**
     * Indicates if you can select this {@code ImageOverlay} by touch.
     * You should make selectable to be able to receive click events.
     *
     * @param isSelectable Indicates if you can select this {@code ImageOverlay} by touch.
     * @return An instance of this {@code ImageOverlayBuilder}.
     */
    public ImageOverlayBuilder selectable(final boolean isSelectable) {
        this.mIsSelectable = isSelectable;
        return this;
    }

    /**
     * Define the depth levels for this {@code ImageOverlay}.
     *
     * @param zIndex The new depth levels.
     * @return An instance of this {@code ImageOverlayBuilder}.
     */
    public ImageOverlayBuilder zIndex(final int zIndex) {
        this.mZIndex = zIndex;
        return this;
    }

    /**
     * Specify the {@code Image} to use for this {@code ImageOverlay}.
     *
     * @param context    The context to use when loading the image.
     * @param resourceId The resourceId which contains the image.
     * @return An instance of this builder
     */
    public ImageOverlayBuilder image(final Context context, final int resourceId) throws IllegalArgumentException {
        // Only the context is checked. The resource id is passed to the overlay's texture without
        // validation.
        if (null == context) {
            throw new IllegalArgumentException("The context can't be null.");
        }

        this.mContext = context;
        this.mResourceId = resourceId;
        return this;
    }

    /**
     * Define the transparency level for this {@code ImageOverlay}.
     *
     * @param alpha The transparency to set. Values are clamped between 0 and 255.
     * @return An instance of this {@code ImageOverlayBuilder}.
     */
    public ImageOverlayBuilder alpha(final int alpha) {
        // Out-of-range values are clamped, not rejected, e.g. 300 becomes 255 and -5 becomes 0.
        this.mAlpha = Math.max(MIN_ALPHA, Math.min(MAX_ALPHA, alpha));
        return this;
    }

    /**
     * Returns the North-West anchor for this Image.
     *
     * @return The North West anchor for this Image.
     */
    public GeoPoint getNorthWest() {
        return this.mNorthWest;
    }

    /**
     * Returns the South-East anchor for this Image.
     *
     * @return The South East anchor for this Image.
     */
    public GeoPoint getSouthEast() {
        return this.mSouthEast;
    }

    /**
     * Returns the visibility state for this Image.
     *
     * @return The visibility state for this Image.
     */
    public boolean isVisible() {
        return this.mIsVisible;
    }

    /**
     * Returns the interactive click state for this Image.
     *
     * @return The interactive click state for this Image.
     * @see ImageOverlayBuilder#selectable(boolean)
     */
    public boolean isSelectable() {
        return this.mIsSelectable;
    }

    /**
     * Returns the depth level for this Image.
     *
     * @return The depth level for this Image.
     */
    public int getZIndex() {
        return this.mZIndex;
    }

    /**
     * Returns the alpha for this Image.
     *
     * @return The alpha for this Image.
     */
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * Builds an {@code ImageOverlay} object based on the builder's current settings.
     *
     * @return A newly created {@code ImageOverlay} based on the contents of the
     * {@code ImageOverlayBuilder}.
     */
    public ImageOverlay build() {
        // Every call creates a separate overlay with its own texture, so the builder can be reused
        // after changing settings. Throws NullPointerException if either anchor is missing.
        return new ImageOverlay(this);
    }

    public int getResourceId() {
        return this.mResourceId;
    }

    /**
     * Package-private. Returns null when image() was never called.
     */
    Context getContext() {
        return mContext;
    }
}
