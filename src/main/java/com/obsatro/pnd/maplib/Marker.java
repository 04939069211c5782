package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Marker represents a single pushpin object on a map.
 *
 * <p>
 * This class implements the Parcelable interface for convenience.
 */
public class Marker implements Parcelable {

    /**
     * This is null for markers rebuilt from a Parcel. Those markers need setLayer before setIcon,
     * setAnchorPoint or setLocation can update a layer.
     */
    private MarkerLayer mLayer;
    // TODO Should access to these be synchronised? It might not be required.
    private double mLatitude;
    private double mLongitude;
    private int mAnchorX;
    private int mAnchorY;
    private Uri mIconUri;
    private Object mTag;
    private long mId;
    private Object mNativeMarker;

    Marker(MarkerLayer layer, double latitude, double longitude) {
        this(layer, latitude, longitude, null);
    }

    Marker(MarkerLayer layer, double latitude, double longitude, Uri iconUri) {
        mLayer = layer;
        mLatitude = latitude;
        mLongitude = longitude;
        mIconUri = iconUri;
    }

    /**
     * The read order must match writeToParcel exactly: id, latitude, longitude, anchorX, anchorY,
     * icon URI, tag. The tag must be a type that Parcel.writeValue accepts.
     */
    Marker(Parcel in) {
        mLayer = null;
        mId = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAnchorX = in.readInt();
        mAnchorY = in.readInt();
        mIconUri = in.readParcelable(null);
        mTag = in.readValue(null);
    }

    @Deprecated
    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {
        @Override
        @Deprecated
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        @Override
        @Deprecated
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };

    /**
     * {@inheritDoc}
     *
     * @deprecated This method should not be called on a Marker directly.
     */
    @Override
    @Deprecated
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @deprecated This method should not be called on a Marker directly.
     */
    @Override
    @Deprecated
    public void writeToParcel(Parcel dest, int flags) {
        // The 'id' field is written first.
        dest.writeLong(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mAnchorX);
        dest.writeInt(mAnchorY);
        dest.writeParcelable(mIconUri, 0);
        dest.writeValue(mTag);
    }

    /**
     * Set the icon to use for the marker graphic.
     *
     * @param path A relative or absolute path specifying where the icon can be found.
     * @throws FileNotFoundException
     * @throws MarkerOperationException
     */
    public void setIcon(String path) throws FileNotFoundException, MarkerOperationException {
        // The path must name an existing, readable file. On failure the current icon is kept.
        final File iconFile = new File(path);
        if (!iconFile.exists() || !iconFile.canRead()) {
            throw new FileNotFoundException("Unable to read marker icon file: " + path);
        }
        // The field changes before the layer update. If updateMarker throws, the new URI stays
        // set.
        mIconUri = Uri.fromFile(iconFile);

        // Update the marker in its layer.
        mLayer.updateMarker(this);
    }

    /**
     * Set the icon to use for the marker graphic.
     *
     * @param context  A valid Context.
     * @param drawable The Drawable to be used as the marker icon.
     * @throws FileNotFoundException Thrown if the cached icon file could not be read.
     * @throws MarkerOperationException
     */
    public void setIcon(Context context, Drawable drawable) throws FileNotFoundException, MarkerOperationException {
        assert drawable != null;
        // If the drawable cannot be cached (a null path), the icon is left unchanged and no
        // exception is thrown.
        final String path = IconTools.cacheDrawable(context, drawable);
        if (path != null) {
            setIcon(path);
        }
    }

    /**
     * Set the position of the marker anchor in relation to the icon.
     *
     * @param x The horizontal position of the marker anchor point on the icon.
     * @param y The vertical position of the marker anchor point on the icon.
     * @throws MarkerOperationException
     */
    public void setAnchorPoint(int x, int y) throws MarkerOperationException {
        // Both values are stored before the layer update. A throwing update leaves them set.
        mAnchorX = x;
        mAnchorY = y;

        // Update the marker in its layer.
        mLayer.updateMarker(this);
    }

    /**
     * Get the location of the marker.
     *
     * @return The {@link Marker}'s current location.
     */
    public Location getLocation() {
        return LocationConverter.toLocation(mLatitude, mLongitude);
    }

    /**
     * Set the location of the marker.
     *
     * @param location Location value to set the {@link Marker}'s location to.
     * @throws MarkerOperationException
     */
    public void setLocation(Location location) throws MarkerOperationException {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();

        // Update the marker in its layer.
        mLayer.updateMarker(this);
    }

    /**
     * Returns the tag object associated with this {@link Marker}. A tag
     * can be used to store application-specific data with the {@link Marker}.
     * You can also set the tag using {@link #setTag(Object)}
     *
     * @return The tag object associated with this {@link Marker}.
     * Could be null if it is not set.
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Sets the tag object associated with this marker. A tag can be used
     * to store application-specific data with the marker. You can also
     * get the tag using {@link #getTag()}
     *
     * @param tag The tag to set.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * 0 means no ID has been assigned.
     */
    void setId(long id) {
        this.mId = id;
    }

    /**
     * Get the unique ID for this {@link Marker}
     *
     * @return The unique marker ID or 0 if no ID has been set.
     */
    public long getId() {
        return mId;
    }

    /**
     * Assigning a layer immediately pushes the marker's current state to it.
     */
    void setLayer(MarkerLayer layer) throws MarkerOperationException {
        assert layer != null;
        mLayer = layer;
        mLayer.updateMarker(this);
    }

    /**
     * Get the X and Y coordinates of the markers anchor point on the icon.
     *
     * @return An array containing the x and y coordinates respectively.
     */
    float[] getAnchor() {
        // The int anchor values are widened to float for the caller.
        return new float[]{mAnchorX, mAnchorY};
    }

    /**
     * Returns the URI of the icon currently associated with the {@link Marker}.
     *
     * @return A String containing the URI of the icon associated with the marker.
     */
    String getIconUri() {
        // Return null if the icon uri is empty...
        return isEmptyUri(mIconUri) ? null : mIconUri.toString();
    }

    void setNativeMarker(@Nullable Object nativeMarker) {
        mNativeMarker = nativeMarker;
    }

    @Nullable
    Object getNativeMarker() {
        return mNativeMarker;
    }

    @Override
    public String toString() {
        // Produces a one-element JSON-style array describing this marker.
        final StringBuilder sb = new StringBuilder();
        sb.append("[{");
        sb.append("\"type\": \"pushpin\"").append(", \"id\": ").append(mId)
                .append(", \"latitude\": ").append(mLatitude)
                .append(", \"longitude\": ").append(mLongitude);
        if (!isEmptyUri(mIconUri)) {
            sb.append(", \"icon\": \"").append(mIconUri).append("\"");
        }
        // Anchor fields are written only when both values lie in -1..1. For example, (0, 1) is
        // included, while (16, 32) is left out.
        if (mAnchorX >= -1 && mAnchorX <= 1 && mAnchorY >= -1 && mAnchorY <= 1) {
            sb.append(", \"anchorX\": ").append(mAnchorX)
                    .append(", \"anchorY\": ").append(mAnchorY);
        }
        sb.append("}]");
        return sb.toString();
    }

    private static boolean isEmptyUri(@Nullable Uri uri) {
        return uri == null || uri.toString().isEmpty() || uri.toString().equals("file://");
    }

}
