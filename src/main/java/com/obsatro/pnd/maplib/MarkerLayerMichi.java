/*
 * Backs the abstract marker layer with a child layer of the native map library. Each instance adds
 * its own Layer under a shared root marker layer and turns every Marker into a native marker built
 * from a coordinate, an icon URI and a placement anchor. It also keeps the base class's
 * id-to-Marker map in step with the native layer. Native click, long-click and long-click-release
 * callbacks all go through one handler type that notifies every listener of the MapView. Marker
 * ids are the hash codes of their native markers, and the layer counts as valid only while its own
 * id is non-zero.
 */
package com.obsatro.pnd.maplib;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.MarkerBuilder;
import com.obsatro.navkit.map.MarkerClickEvent;
import com.obsatro.navkit.map.MarkerClickListener;
import com.obsatro.navkit.map.MarkerLongClickListener;
import com.obsatro.navkit.map.MarkerLongClickReleaseListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

class MarkerLayerMichi extends MarkerLayer {

    private static final String TAG = MarkerLayerMichi.class.getSimpleName();
    /**
     * Classpath resource used as the icon when neither the marker nor the layer has one; see
     * getFullResourceUri.
     */
    private static final String DEFAULT_MARKER_RESOURCE = "res/raw/ic_map_default_marker.png";
    /**
     * Prefix of the value returned when caching the default icon fails; the resource name follows
     * it.
     */
    private static final String BAD_RESOURCE_URI = "bad-resource-uri?";
    private static final String FILE_SCHEME = "file://";
    /**
     * Query appended to every pin URI that getMarkerIconUrl hands to the native builder.
     */
    private static final String FLIP_ICON = "?flip=yes";

    @NonNull
    private final MapView mMapView;

    @NonNull
    private final Layer mRootMarkerLayer;

    @NonNull
    private final Layer mLayer;
    /**
     * Starts as the native layer's hash code; setId may replace it, and isValid treats 0 as
     * invalid.
     */
    private long mId;

    public MarkerLayerMichi(@NonNull final MapView mapView,
            @NonNull Layer rootMarkerLayer) {
        this.mMapView = mapView;
        this.mRootMarkerLayer = rootMarkerLayer;
        // Each instance owns a fresh child of the root layer, which setLayerOrder later moves
        // among its siblings.
        this.mLayer = rootMarkerLayer.addLayer();
        this.mId = mLayer.hashCode();
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    void setId(final long id) {
        this.mId = id;
    }

    @Override
    void setLayerOrder(long layerOrder) {
        assert (mId >= 0);
        // The child layer is found by object, not by id; the id is only checked by the assertion.
        mRootMarkerLayer.moveLayer(mLayer, layerOrder);
    }

    @Override
    void setVisibility(boolean isVisible) {
        // Keeps the base flag read by isVisible() in step with the native layer's visibility.
        super.setVisibility(isVisible);
        mLayer.setVisibility(isVisible);
    }

    @Override
    public Marker createMarkerAt(double latitude, double longitude)
            throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Unable to create Marker; layer is invalid");
        }

        Uri iconUri = Uri.parse(FILE_SCHEME + getIconPath());
        Marker result;
        if (TextUtils.isEmpty(getIconPath())) {
            result = new Marker(this, latitude, longitude);
        } else {
            result = new Marker(this, latitude, longitude, iconUri);
            result.setAnchorPoint(0, -1);
        }

        // A native failure is logged and reported as null rather than thrown; an invalid layer
        // still throws above.
        try {
            addMarker(result);
        } catch (MarkerOperationException ex) {
            Log.e(TAG, "createMarkerAt: Unable to add Marker", ex);
            result = null;
        }
        return result;
    }

    @Override
    public void updateMarker(final Marker markerToUpdate) throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Unable to update Marker because layer is invalid");
        }
        assert markerToUpdate != null;
        long markerId = markerToUpdate.getId();
        // Id 0 marks a marker that is not on a layer, so such a marker is left untouched.
        if (markerId != 0) {
            try {
                // Groups the native removal and re-addition on this layer into one commit.
                Layer.Batch batch = new Layer.Batch(mLayer);
                // Removes the native marker, unlists it and sets its id to 0.
                removeMarker(markerToUpdate);

                // Please note that adding the marker again will again set
                // mId in the markerToUpdate
                addMarker(markerToUpdate);

                // So now we restore the original id, and list the marker under it again.
                super.removeMarker(markerToUpdate.getId());
                // Example: a marker with id 42 is re-added under new hash 77. It is unlisted under
                // 77, which resets its id to 0, then set back to 42 and listed under 42, while the
                // native marker keeps the new listeners.
                markerToUpdate.setId(markerId);
                super.addMarker(markerToUpdate);

                batch.commit();
            } catch (Layer.Batch.AlreadyStarted | Layer.Batch.AlreadyCommitted e) {
                // Batch errors are only logged; the steps already taken before the error stay in
                // place.
                Log.d(TAG, "Layer.Batch processing failed.", e);
            }
        }
    }

    @Override
    public void addMarker(final Marker markerToAdd) throws MarkerOperationException {
        if (!isValid()) {
            throw new MarkerOperationException("Layer invalid, cannot add a Marker");
        }

        Coordinate coordinate = new Coordinate(markerToAdd.getLocation().getLatitude(),
                markerToAdd.getLocation().getLongitude());

        // The pin URI is the marker's own icon, else the layer icon, else the cached default
        // resource; see getMarkerIconUrl.
        MarkerBuilder markerBuilder = new MarkerBuilder()
                .setCoordinate(coordinate)
                .setPinUri(getMarkerIconUrl(markerToAdd));
        // Convert the marker anchor from [-1, 1] to the [0, 1] placement anchor range
        float[] markerAnchor = markerToAdd.getAnchor();
        // Example: anchor (0, -1) gives U = 0.5 and V = 1, and anchor (-1, 1) gives (0, 0); V is
        // inverted.
        float anchorU = (markerAnchor[0] + 1f) / 2f;
        float anchorV = (1f - markerAnchor[1]) / 2f;
        markerBuilder.setPlacementAnchor(anchorU, anchorV);

        com.obsatro.navkit.map.Marker nativeMarker = mLayer.addMarker(markerBuilder);
        // A null result means the native layer did not add the marker; the marker keeps its old id
        // and stays unlisted.
        if (nativeMarker == null) {
            throw new MarkerOperationException("Unable to add Marker: " + markerToAdd);
        }

        // All three listeners wrap the same handler type and differ only in the touch type
        // reported to MapView listeners.
        nativeMarker.setClickListener(new MichiMarkerClickListener(markerToAdd));
        nativeMarker.setLongClickListener(new MichiMarkerLongClickListener(markerToAdd));
        nativeMarker.setLongClickReleaseListener(
                new MichiMarkerLongClickReleaseListener(markerToAdd));

        // The native marker's hash code becomes the marker id, so re-adding a marker gives it a
        // new id; updateMarker restores the old one afterwards.
        markerToAdd.setId(nativeMarker.hashCode());
        // Stored on the Marker so that removeMarker can hand the same native marker back to the
        // native layer.
        markerToAdd.setNativeMarker(nativeMarker);
        super.addMarker(markerToAdd);
    }

    @Override
    public void removeMarker(Marker markerToRemove) {
        // On an invalid layer nothing is removed, neither natively nor from the map of markers.
        if (isValid()) {
            assert (markerToRemove != null);
            mLayer.removeMarker((com.obsatro.navkit.map.Marker) markerToRemove.getNativeMarker());
            super.removeMarker(markerToRemove);
            markerToRemove.setId(0);
        }
    }

    @Override
    public void removeMarkers(final long[] ids) {
        // Each id is looked up through getMarkerWithId, which returns null for unknown ids and for
        // every id while the layer is invalid; such ids are logged and skipped.
        for (long id : ids) {
            Marker marker = getMarkerWithId(id);
            if (marker == null) {
                Log.e(TAG, "Cannot remove marker. Marker doesn't exist.");
            } else {
                removeMarker(marker);
            }
        }
    }

    Layer getNativeLayer() {
        return this.mLayer;
    }

    @Override
    protected boolean isValid() {
        // A layer whose id was set to 0 reports invalid, so create, add and update throw and
        // getMarkers returns an empty list.
        return mLayer != null && mId != 0;
    }

    private class MichiMarkerClickListener extends MarkerClickListener {

        @NonNull
        private final MichiMarkerClickHandler mHandler;

        public MichiMarkerClickListener(final Marker markerToAdd) {
            mHandler = new MichiMarkerClickHandler(markerToAdd, MapListener.TouchType.SINGLE_TAP);
        }

        @Override
        public boolean onMarkerClick(@NonNull final MarkerClickEvent e) {
            return mHandler.onMarkerClick(e);
        }
    }

    /**
     * Shared body of the three native listeners: it logs the click coordinates, then passes the
     * Marker and the stored touch type to each listener that the MapView enumerates.
     */
    private final class MichiMarkerClickHandler {

        private final String TAG = MichiMarkerClickListener.class.getSimpleName();

        @NonNull
        private final Marker mMarker;

        @NonNull
        private final MapListener.TouchType mTouchType;

        public MichiMarkerClickHandler(@NonNull final Marker marker,
                final MapListener.TouchType touchType) {
            this.mMarker = marker;
            this.mTouchType = touchType;
        }

        public boolean onMarkerClick(@NonNull final MarkerClickEvent e) {
            Log.d(TAG, "onMarkerClick(" + mTouchType.name() + ") at ("
                  + e.getClickCoordinates().getCoordinate().getLatitude() + ", "
                  + e.getClickCoordinates().getCoordinate().getLongitude() + ")");

            Iterator<MapListener> i = mMapView.enumerateMapListeners();
            while (i.hasNext()) {
                MapListener l = i.next();
                l.onMarkerSelected(mMarker, this.mTouchType);
            }

            // Returns true whether or not any MapView listener exists.
            return true;
        }
    }

    private class MichiMarkerLongClickReleaseListener extends MarkerLongClickReleaseListener {

        @NonNull
        private final MichiMarkerClickHandler mHandler;

        public MichiMarkerLongClickReleaseListener(final Marker markerToAdd) {
            mHandler = new MichiMarkerClickHandler(markerToAdd,
                    MapListener.TouchType.LONG_PRESS_END);
        }

        @Override
        public boolean onMarkerLongClickRelease(@NonNull final MarkerClickEvent e) {
            return mHandler.onMarkerClick(e);
        }
    }

    @NonNull
    private String getMarkerIconUrl(@NonNull Marker markerToAdd) {
        String iconPath = markerToAdd.getIconUri();
        if (TextUtils.isEmpty(iconPath)) {
            iconPath = getIconPath();
            if (TextUtils.isEmpty(iconPath)) {
                iconPath = getFullResourceUri(DEFAULT_MARKER_RESOURCE);
            }
        }
        return iconPath + FLIP_ICON;
    }

    private class MichiMarkerLongClickListener extends MarkerLongClickListener {

        @NonNull
        private final MichiMarkerClickHandler mHandler;

        public MichiMarkerLongClickListener(final Marker markerToAdd) {
            mHandler = new MichiMarkerClickHandler(markerToAdd,
                    MapListener.TouchType.LONG_PRESS_BEGIN);
        }

        @Override
        public boolean onMarkerLongClick(@NonNull final MarkerClickEvent e) {
            return mHandler.onMarkerClick(e);
        }
    }

    @NonNull
    private String getFullResourceUri(@NonNull String resource) {
        Drawable defaultDrawable = readDrawableResource(resource);
        String fileUri;
        try {
            String cachePath = IconTools.cacheDrawable(mMapView.getContext(), defaultDrawable);
            fileUri = FILE_SCHEME + cachePath;
        } catch (MarkerOperationException e) {
            e.printStackTrace();
            fileUri = BAD_RESOURCE_URI + resource;
        }
        return fileUri;
    }

    /**
     * Loads through MarkerLayer's class loader and closes the stream whatever createFromStream
     * does; a failure to close is ignored.
     */
    private static Drawable readDrawableResource(String resourceName) {
        InputStream inputStream = null;
        try {
            inputStream = MarkerLayer.class.getClassLoader().getResourceAsStream(resourceName);
            return Drawable.createFromStream(inputStream, resourceName);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing when closing fails
                }
            }
        }
    }
}
