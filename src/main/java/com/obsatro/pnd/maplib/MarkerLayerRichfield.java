/*
 * Backs the abstract marker layer with a custom layer of the MapViewer2 API. The constructor asks
 * the API for a custom layer id. Each marker is sent as one custom element and takes the element
 * id that the API returns, and removal releases elements by id. The layer id from the API doubles
 * as the validity flag, where 0 means invalid. Updating a marker here gives it a new id.
 */
package com.obsatro.pnd.maplib;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obsatro.mapviewer2.MapViewer2Wrapper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;

@SuppressFBWarnings(
        justification = "This library needs to be lean so we do not drag in NavUI libs just to "
                      + "write to logcat.",
        value = "NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
class MarkerLayerRichfield extends MarkerLayer {
    private static final String TAG = MarkerLayerRichfield.class.getSimpleName();

    private final MapViewer2Wrapper mApi;

    /**
     * Custom layer id from the API; 0 makes the layer invalid.
     */
    private long mId;

    /***
     * Create a new custom layer without a lower layer.
     */
    MarkerLayerRichfield(@NonNull MapViewer2Wrapper api) {
        this(api, null);
    }

    /***
     * Create a new custom layer, ordered relative to the specified lower layer.
     */
    MarkerLayerRichfield(@NonNull MapViewer2Wrapper api, @Nullable MarkerLayer lowerLayer) {
        assert (api != null);
        this.mApi = api;
        // Passes 0 when there is no lower layer, otherwise that layer's id, for the API to place
        // the new layer relative to it.
        final long lowerLayerId = (lowerLayer == null ? 0 : lowerLayer.getId());
        this.mId = mApi.GetLayers().CreateCustomLayer(lowerLayerId);
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    void setId(final long id) {
        assert (id >= 0);
        this.mId = id;
    }

    @Override
    void setLayerOrder(long layerOrder) {
        assert (mId >= 0);
        mApi.GetLayers().SetCustomLayerOrder(mId, layerOrder);
    }

    @Override
    public Marker createMarkerAt(double latitude, double longitude)
            throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Unable to create Marker; layer is invalid");
        }
        Marker result;

        // The icon, and with it anchor (0, -1), is used only if a file exists at the layer's icon
        // path.
        final File iconFile = new File(getIconPath());
        if (iconFile.exists()) {
            result = new Marker(this, latitude, longitude, Uri.fromFile(iconFile));
            result.setAnchorPoint(0, -1);
        } else {
            result = new Marker(this, latitude, longitude);
        }

        try {
            addMarker(result);
        } catch (MarkerOperationException ex) {
            Log.e(TAG, "createMarkerAt: Unable to add Marker " + ex.getLocalizedMessage());
            result = null;
        }

        return result;
    }

    @Override
    public void updateMarker(final Marker markerToUpdate) throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Unable to update Marker because layer is invalid");
        }
        assert (markerToUpdate != null);
        // Only markers with a positive id are re-sent. Removal releases the element and sets the
        // id to 0, and adding stores the newly returned element id, so the marker's id changes.
        if (markerToUpdate.getId() > 0) {
            removeMarker(markerToUpdate);
            addMarker(markerToUpdate);
        }
    }

    @Override
    public void addMarker(final Marker markerToAdd) throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Layer invalid, cannot add a Marker");
        }
        if (markerToAdd == null) {
            throw new MarkerOperationException("Cannot add a null Marker to a MarkerLayer");
        }

        // Generate a new ID for this marker.
        final long[] elementIds =
                mApi.GetCustomElements()
                    .AddCustomElementsFromJson(mId, markerToAdd.toString());

        // One marker must yield exactly one element id; a null result, none or several throw and
        // leave the marker unlisted with its old id.
        if (elementIds == null || elementIds.length != 1) {
            throw new MarkerOperationException("Unable to add Marker: " + markerToAdd);
        }

        markerToAdd.setId(elementIds[0]);
        super.addMarker(markerToAdd);
    }

    @Override
    public void removeMarker(final Marker markerToRemove) {
        if (isValid()) {
            assert (markerToRemove != null);
            // Releases the API element under the marker's current id before unlisting the marker.
            mApi.GetCustomElements()
                .ReleaseCustomElement(
                        markerToRemove.getId());
            super.removeMarker(markerToRemove);
            markerToRemove.setId(0);
        }
    }

    @Override
    public void removeMarker(final long id) {
        // Unknown ids, and any id while the layer is invalid, are logged and nothing is released.
        Marker marker = getMarkerWithId(id);
        if (marker == null) {
            Log.e(TAG, "Cannot remove marker. Marker doesn't exist.");
        } else {
            super.removeMarker(marker.getId());
            mApi.GetCustomElements().ReleaseCustomElement(id);
        }
    }

    @Override
    public void removeMarkers(final long[] ids) {
        // All ids are released in one API call before the loop, including ids not held by this
        // layer; the loop then unlists only the markers it finds.
        mApi.GetCustomElements().ReleaseCustomElements(ids);

        for (long id : ids) {
            Marker marker = getMarkerWithId(id);
            if (marker == null) {
                Log.e(TAG, "Cannot remove marker. Marker doesn't exist.");
            } else {
                super.removeMarker(marker);
            }
        }
    }

    @Override
    protected boolean isValid() {
        return this.mId != 0;
    }
}
