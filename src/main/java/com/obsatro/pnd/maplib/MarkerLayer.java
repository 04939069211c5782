package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a layer of Markers on an associated MapView.
 * <p>
 * Each layer is identified by a layer id and has a visibility toggle.<br>
 * A MarkerLayer will draw all of its associated Markers in one layer.<br>
 * <p>
 * Depending on the api, a MarkerLayer may become {@link #isValid() invalid}.<br>
 */
@SuppressFBWarnings(
        justification = "This library needs to be lean so we do not drag in NavUI libs just to "
                      + "write to logcat.",
        value = "NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
public abstract class MarkerLayer {

    /**
     * Keyed by marker id. Subclasses assign the id before calling addMarker here, so a second
     * marker with the same id replaces the earlier entry.
     */
    private final Map<Long, Marker> mMarkers = new HashMap<>();

    /**
     * Stays null until setIconPath accepts a file that exists and is readable.
     */
    private Uri mIconUri;
    private boolean mIsVisible = true;

    /**
     * Unique identifier for this layer.
     *
     * @return A unique identifier
     */
    public abstract long getId();

    /**
     * Sets the id of the layer.
     *
     * @param layerId Unique identifier for this layer
     */
    abstract void setId(long layerId);

    /**
     * Sets the order of this layer among the marker layers.
     *
     * @param layerOrder Desired order of this layer
     */
    abstract void setLayerOrder(long layerOrder);

    /**
     * Returns the path of this layer's icon.
     *
     * @return The path to the layer's icon, or an empty string if no icon is set.
     * @see #setIconPath(String)
     */
    public String getIconPath() {
        return mIconUri != null ? mIconUri.getPath() : "";
    }

    /**
     * Sets a path to the designated icon for this Marker layer.
     *
     * @param iconPath The path to a valid icon file.
     * @throws FileNotFoundException The file specified by <code>iconPath</code> is unreadable.
     * @throws NullPointerException if iconPath is null
     * @see #setIcon(Context, Drawable)
     * @see #getIconPath()
     */
    public void setIconPath(String iconPath) throws FileNotFoundException {
        assert (iconPath != null);
        // The File constructor throws NullPointerException on null even when assertions are
        // disabled.
        File iconFile = new File(iconPath);
        // A missing or unreadable file throws here and keeps the previous icon.
        if (!iconFile.exists() || !iconFile.canRead()) {
            throw new FileNotFoundException("Unable to read marker group icon file: "
                                    + iconPath);
        }
        this.mIconUri = Uri.fromFile(iconFile);
    }

    /**
     * Sets a Drawable as the icon for this Marker layer.
     *
     * @param context The application context for access to I/O.
     * @param icon A drawable containing a valid icon image.
     * @throws FileNotFoundException if the cached icon file cannot be read
     * @throws MarkerOperationException if caching the icon fails
     *
     * @see #getIconPath()
     */
    public void setIcon(final Context context, final Drawable icon)
            throws FileNotFoundException, MarkerOperationException {
        // The drawable is written to a cache file first, so it passes the same existence and
        // readability check as any other icon path.
        setIconPath(IconTools.cacheDrawable(context, icon));
    }

    /**
     * Sets the visibility of the markers in this layer.
     *
     * @param isVisible true if this layer and its markers should be made visible.
     */
    void setVisibility(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    /**
     * Indicates whether or not this layer and its markers are set to visible.
     *
     * @return true if this layer is visible, false otherwise.
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Creates a Marker from the properties in the supplied parcel.
     *
     * The Marker will not be present on the MapView until it is added to the layer with
     * {@link #addMarker(Marker)}.
     *
     * @param markerData The parcel containing properties for this Marker.
     * @return the created marker, belonging to this layer.
     * @throws MarkerOperationException if the marker cannot be created
     */
    public Marker createMarkerFrom(Parcel markerData) throws MarkerOperationException {
        // The marker only gets this layer as its owner. It is not in the map, so getMarkers does
        // not list it until addMarker is called.
        Marker newMarker = new Marker(markerData);
        newMarker.setLayer(this);
        return newMarker;
    }

    /**
     * Create a new Marker at <code>latitude, longitude</code> and add it to this layer.
     *
     * @param latitude A coordinate to locate the icon in the latitude dimension.
     * @param longitude A coordinate to locate the icon in the longitude dimension.
     * @throws MarkerOperationException if the layer is invalid
     * @return The Marker instance or {@code null} if adding it failed.
     *
     * @see #setIcon(Context, Drawable)
     * @see #addMarker(Marker)
     */
    public abstract Marker createMarkerAt(double latitude, double longitude)
            throws MarkerOperationException;

    /**
     * Add the supplied marker to this layer.
     *
     * @param marker The Marker to add.
     * @throws MarkerOperationException in case of inconsistency
     */
    public void addMarker(final Marker marker) throws MarkerOperationException {
        // No validity check here. Subclasses check validity and assign the id before delegating.
        mMarkers.put(marker.getId(), marker);
    }

    /**
     * Update the state of an existing Marker on the map by removing and adding it again.
     *
     * @param marker The Marker to update.
     * @throws MarkerOperationException marker update failed
     */
    public abstract void updateMarker(final Marker marker) throws MarkerOperationException;

    /**
     * Remove a Marker from this layer.
     *
     * @param marker The marker to remove.
     */
    public void removeMarker(Marker marker) {
        removeMarker(marker.getId());
    }

    /**
     * Remove a Marker from this layer and reset its id.
     *
     * @param markerId The id of the marker to remove.
     */
    public void removeMarker(final long markerId) {
        if (mMarkers.containsKey(markerId)) {
            // The id is reset to 0 because 0 marks a marker that is not on a layer, and
            // updateMarker implementations skip such markers. An unknown id is ignored.
            mMarkers.get(markerId).setId(0);
        }
        mMarkers.remove(markerId);
    }

    /**
     * Remove the Markers with the given ids from this layer.
     *
     * @param ids the id of the markers to be removed
     */
    public abstract void removeMarkers(final long[] ids);

    /**
     * Retrieve a complete list of Markers in this layer.
     *
     * @return A list of added Markers, empty if this layer is invalid.
     */
    public List<Marker> getMarkers() {
        // Returns a new list on every call, so callers can change it without touching the layer.
        return isValid() ? new ArrayList(mMarkers.values()) : new ArrayList<Marker>();
    }

    /**
     * Retrieve the marker that has the given id.
     *
     * @param markerId the id of the marker to get
     * @return the marker with the given id or null if no such Marker exists in this layer or the
     * layer is invalid.
     */
    Marker getMarkerWithId(long markerId) {
        return !isValid() ? null : mMarkers.get(markerId);
    }

    /**
     * Check whether or not this layer is still a valid layer.
     *
     * @return true if this is a valid layer.
     */
    protected abstract boolean isValid();
}
