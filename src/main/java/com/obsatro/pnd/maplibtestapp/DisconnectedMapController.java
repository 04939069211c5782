/*
 * Stands in for a MapController while no map service is connected. Every setter, listener
 * registration, lifecycle call and marker or layer call does nothing, and every getter returns a
 * fixed value: false, 0, NORTH_UP, null, or one of the two shared fields. ImageOverlayActivity
 * holds one from creation until onMapConnected swaps in the real controller, and switches back to
 * it in onMapDisconnected, so calls made in between never reach a map. Because nothing is stored,
 * a value passed to a setter is never seen by the matching getter.
 */
package com.obsatro.pnd.maplibtestapp;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;

import com.obsatro.pnd.maplib.LocationConverter;
import com.obsatro.pnd.maplib.MapArea;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.Marker;
import com.obsatro.pnd.maplib.MarkerLayer;
import com.obsatro.pnd.maplib.RenderableLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * MapController when no Map Service is connected.
 */

public class DisconnectedMapController implements MapController {

    /**
     * Empty list that getLayers returns as-is on every call. Nothing in this class adds to it, but
     * a caller that modifies the returned list changes what later calls see.
     */
    private List<MarkerLayer> mDummyLayers = new ArrayList<MarkerLayer>();
    /**
     * Shared answer of getMapCenter. A new Location given only a provider has latitude and
     * longitude 0, and setMapCenter never updates it.
     */
    private Location mDummyLocation = new Location("gps");

    @Override
    public void setZoomEnabled(final boolean enabled) {
    }

    @Override
    public boolean isZoomEnabled() {
        return false;
    }

    @Override
    public int getMinZoomLevel() {
        return 0;
    }

    @Override
    public int getMaxZoomLevel() {
        // Zero here doubles as the sign of an unloaded map: ImageOverlayActivity.onMapConnected
        // builds its overlay only when getMaxZoomLevel() is not 0.
        return 0;
    }

    @Override
    public int getZoomLevel() {
        return 0;
    }

    @Override
    public void setZoomLevel(final int level) {
    }

    /**
     * The listener is dropped, so it is never called, even after a real controller takes over.
     */
    @Override
    public void addOnZoomEnabledChangedListener(final OnZoomEnabledChangedListener listener) {
    }

    @Override
    public Location getMapCenter() {
        return mDummyLocation;
    }

    @Override
    public void setPanEnabled(final boolean enabled) {
    }

    @Override
    public boolean isPanEnabled() {
        return false;
    }

    @Override
    public void addOnPanEnabledChangedListener(final OnPanEnabledChangedListener listener) {
    }

    @Override
    public void setAutoCenterEnabled(final boolean enabled) {
    }

    @Override
    public boolean isAutoCenterEnabled() {
        return false;
    }

    @Override
    public void addOnAutoCenterChangedListener(final OnAutoCenterChangedListener listener) {
    }

    @Override
    public void setMapOrientation(final MapOrientation mapOrientation) {
    }

    @Override
    public MapOrientation getMapOrientation() {
        // setMapOrientation stores nothing, so this stays NORTH_UP whatever was set.
        return MapOrientation.NORTH_UP;
    }

    @Override
    public void setUserPanDisablesAutoCenterEnabled(final boolean enabled) {
    }

    @Override
    public boolean isUserPanDisablesAutoCenterEnabled() {
        return false;
    }

    @Override
    public void setMapCenterToCurrentLocation() {
    }

    @Override
    public void setMapCenter(final Location location) {
    }

    @Override
    public void setMapCenter(final double latitude, final double longitude) {
    }

    @Override
    public void setMapArea(final double topLeftLatitude, final double topLeftLongitude, final double bottomRightLatitude, final double bottomRightLongitude) {
    }

    @NonNull
    @Override
    public MapArea getMapArea() {
        return null;
    }

    @Override
    public boolean isLayerVisible(final MarkerLayer layer) {
        return false;
    }

    @Override
    public LocationConverter getLocationConverter() {
        return null;
    }

    @Override
    public void setSensorLocationEnabled(final boolean enable, final Drawable locationIconDrawable) {
    }

    @Override
    public boolean isSensorLocationEnabled() {
        return false;
    }

    @Override
    public void registerMapEventCallbacks(final MapEventCallbacks listener) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isMapReady() {
        // False lets callers tell that no map is behind this controller.
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Marker getMarkerWithId(final long markerId) {
        return null;
    }

    @Override
    public void removeMarkers(final long[] ids) {
    }

    @Override
    public void removeMarkers(final long layerId, final long[] ids) {
    }

    /**
     * Callers must check for null before adding markers to the result, or the call throws
     * NullPointerException.
     */
    @Override
    public MarkerLayer createLayer() {
        return null;
    }

    @Override
    public void removeLayer(final MarkerLayer layer) {
    }

    @Override
    public List<MarkerLayer> getLayers() {
        return mDummyLayers;
    }

    @Override
    public MarkerLayer getLayerWithId(final long layerId) {
        return null;
    }

    @Override
    public void setLayerVisibility(final MarkerLayer layer, final boolean setVisible) {
        // No op
    }

    @Override
    public void setLayerVisibility(final long layerId, final boolean setVisible) {
        // No op
    }

    @Override
    public RenderableLayer getRenderableLayer() {
        // No renderable layer exists while disconnected, so code that adds to this result needs a
        // null check first.
        return null;
    }

    @Override
    public void setId(final int id) {
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void setMapScale(final int scalePercent) {
        // No op
    }

    @Override
    public int getMapScale() {
        return 0;
    }
}
