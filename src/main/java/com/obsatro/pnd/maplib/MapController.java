package com.obsatro.pnd.maplib;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Public interface for a map.
 */
public interface MapController {

    /**
     * NORTH_UP keeps north at the top of the screen, and DRIVING_DIRECTION turns the map with the
     * direction of travel.
     */
    enum MapOrientation {
        NORTH_UP, DRIVING_DIRECTION
    }

    /**
     * Lifecycle hooks. Callbacks registered with registerMapEventCallbacks are told about these
     * events.
     */
    void onPause();

    void onResume();

    void onDestroy();

    /**
     * The listener must not be null. It receives the new value whenever the setting changes.
     */
    void addOnAutoCenterChangedListener(@NonNull OnAutoCenterChangedListener listener);

    void addOnPanEnabledChangedListener(@NonNull OnPanEnabledChangedListener listener);

    void addOnZoomEnabledChangedListener(@NonNull OnZoomEnabledChangedListener listener);

    /**
     * Creates a layer for use on the map.
     *
     * @return MarkerLayer that was created
     */
    @NonNull
    MarkerLayer createLayer();

    /**
     * Returns the MarkerLayer associated with the given layerId.
     *
     * @param layerId identifies the Layer
     * @return the Layer or null if no such Layer is found
     */
    @Nullable
    MarkerLayer getLayerWithId(final long layerId);

    /**
     * Returns a list of all Layers associated with the map.
     *
     * @return a List of all Layers associated with this map.
     */
    @NonNull
    List<MarkerLayer> getLayers();

    /**
     * Returns the MapArea that should be displayed.
     * Contains the northwest point and the southeast point of the boundaries rectangle.
     *
     * @return MapArea that should be displayed
     */
    @NonNull
    MapArea getMapArea();

    /**
     * Returns the value last chosen through setMapOrientation.
     */
    MapOrientation getMapOrientation();

    /**
     * Gets the marker with the given id.
     *
     * @param id The Marker's id
     * @return The marker with the specified id, or null if no such Marker is found
     */
    @Nullable
    Marker getMarkerWithId(long id);

    /**
     * Returns minimum zoom level available.
     *
     * @return minimum zoom level
     */
    int getMinZoomLevel();

    /**
     * Returns maximum zoom level available.
     *
     * @return maximum zoom level
     */
    int getMaxZoomLevel();

    /**
     * Touch handling asks this layer for the top-most renderable at a longitude/latitude pair
     * within a tolerance given in degrees of longitude.
     */
    RenderableLayer getRenderableLayer();

    int getZoomLevel();

    /**
     * Gets the current auto center setting.
     * @return {@code true} if auto center is enabled and {@code false} if it is disabled.
     */
    boolean isAutoCenterEnabled();

    /**
     * Gets the current layer visibility.
     * @param layer to check visibility of
     * @return {@code true} if {@code layer} is visible on the map.
     */
    boolean isLayerVisible(@NonNull MarkerLayer layer);

    /**
     * State indicating if the UI shows the map ready to absorb input from the user. Input
     * here implies that such input is from an interaction input device (e.g. touch screen). The
     * interplay between this flag and other UI creation flags such as showMapOnCreate should be
     * carefully considered. Defaults false until initial map rendering has completed after construction.
     * The map is obscured until it is ready for an interaction with the user. It is returned to an
     * obscured state on destruction or pause and requires the view associated with this controller to
     * become the top of the in-view UI stack again to recover map ready state.
     *
     * @return boolean map ready state
     */
    boolean isMapReady();

    boolean isPanEnabled();

    /**
     * Checks whether the current sensor location is used for the maps center location.
     * @return true if the last known position is used for the center location, false if the center location is set by the user manually
     *
     */
    boolean isSensorLocationEnabled();

    /**
     * Reports the setting made by setUserPanDisablesAutoCenterEnabled.
     */
    boolean isUserPanDisablesAutoCenterEnabled();

    /**
     * When false, pinch gestures are dropped without moving the anchor or changing the scale.
     */
    boolean isZoomEnabled();

    /**
     * Registers a MapEventCallbacks.
     * <p/>
     * MapEventCallbacks will be called for lifecycle events of the map (eg: onPause(), onResume())
     *
     * @param callbacks the callbacks
     */
    void registerMapEventCallbacks(MapEventCallbacks callbacks);

    /**
     * Removes the MarkerLayer form the map.
     * Returns silently if no such Layer is registered in the map.
     *
     * @param layer the MarkerLayer
     */
    void removeLayer(MarkerLayer layer);

    /**
     * Removes given markers from a given layer.
     *
     * @param layerId Id of layer to remove marker from
     * @param markers markers that are to be removed
     */
    void removeMarkers(long layerId, long[] markers);

    /**
     * Removes given markers from all layers of the map.
     *
     * @param markers Markers that are to be removed
     */
    void removeMarkers(long[] markers);

    /**
     * Enable or disable auto center. If enabled, the map will center the current position of the positioning service.
     * <p/>
     * Note that when enabled, auto center will automatically drag the map view to the current position.
     *
     * @param enable
     *         {@code true} to enable the auto center function, {@code false} to disable it.
     */
    void setAutoCenterEnabled(boolean enable);

    /**
     * Paired with getId, which returns the id set here.
     */
    void setId(int idOfController);

    /**
     * Changes the visibility of a layer.
     *
     * @param layer to change visibility of
     * @param visible {@code true} if {@code layer} should be visible on the map.
     */
    void setLayerVisibility(@NonNull MarkerLayer layer, boolean visible);
    /**
     * Changes the visibility of a layer.
     *
     * @param layerId the ID of the layer to change visibility of.
     * @param makeVisible If true, make markers visible in this layer.
     */
    void setLayerVisibility(long layerId, boolean makeVisible);

    /**
     * Sets the map area.
     * Map area is represent as a rectangle in which the map should be displayed.
     * The view will center on the rectangle and zoom in on it.
     *
     * @param firstLatitude   latitude of first coordinate
     * @param firstLongitude  longitude of first coordinate
     * @param secondLatitude  latitude of second coordinate
     * @param secondLongitude longitude of second coordinate
     * @throws IllegalArgumentException if specified coordinate values aren't correct ones
     */
    void setMapArea(double firstLatitude, double firstLongitude, double secondLatitude, double secondLongitude) throws IllegalArgumentException;

    /**
     * Sets the center of the MapView to the given geographical longitude/latitude in decimal degrees.
     *
     *
     * @param latitude
     *            the latitude (in decimal degrees) of the new position of the center of the MapView
     * @param longitude
     *            the longitude (in decimal degrees) of the new center of the MapView.
     */
    void setMapCenter(double latitude, double longitude);

    /**
     * Sets the center of the MapView to the given location. This call will automatically disable auto center.
     * To enable it again call {@link #setAutoCenterEnabled(boolean)} with the value {@code true}
     *
     * Locations specified using this method will initiate a call to {@link OnAutoCenterChangedListener#onAutoCenterChanged(boolean)}
     * setting the auto center setting to false.
     *
     *
     * @param location
     *            the new {@link android.location.Location} of the center of the map view.
     */
    void setMapCenter(Location location);

    Location getMapCenter();

    /**
     * Sets the center of the map to the current sensor position.
     */
    void setMapCenterToCurrentLocation();

    /**
     * Setting the map orientation.
     *
     * @param orientation
     *            the new map orientation
     */
    void setMapOrientation(MapOrientation orientation);

    /**
     * Paired with getMapScale.
     */
    void setMapScale(int scale);

    void setPanEnabled(boolean isEnabled);

    /**
     * Enables displaying the current location of the sensor.
     * @param enable
     *            {@code true} to enable the display, {@code false} to disable it.
     */
    void setSensorLocationEnabled(boolean enable, @Nullable final Drawable customIcon);

    /**
     * If enabled, then panning will be disabled on touch events.
     *
     * @param enable
     *            {@code true} to enable the user pan disable of auto center function, {@code false} to disable it.
     */
    void setUserPanDisablesAutoCenterEnabled(boolean enable);

    /**
     * Enables or disables MapController internal gesture detectors.
     * @param isEnabled the Boolean flag for touch events processing.
     */
    void setZoomEnabled(boolean isEnabled);

    /**
     * Sets the zoom level of the MapView.
     *
     * @param zoomLevel
     *            the desired zoom level of the MapView
     */
    void setZoomLevel(int zoomLevel);

    LocationConverter getLocationConverter();

    /**
     * Unchecked because it extends IllegalStateException, so code that catches
     * IllegalStateException also catches it.
     */
    class UnknownLocationException extends IllegalStateException {
        public UnknownLocationException(String s) {
            super(s);
        }

        /**
         * Changing this value makes instances serialized earlier fail to deserialize.
         */
        private static final long serialVersionUID = -2561372793691176861L;
    }

    /**
     * Callback interface for receiving updates about the auto center setting.
     */
    interface OnAutoCenterChangedListener {
        /**
         * newValue is the setting after the change, not the previous one.
         */
        void onAutoCenterChanged(boolean newValue);
    }

    /**
     * Callback interface for receiving updates about enabled/disabled state of panning.
     */
    interface OnPanEnabledChangedListener {
        void onPanEnabledChanged(boolean newValue);
    }

    /**
     * Callback interface for receiving updates about enabled/disabled state of zooming.
     */
    interface OnZoomEnabledChangedListener {
        /**
         * Fired when setZoomEnabled changes the zoom state; newValue is the new state.
         */
        void onZoomEnabledChanged(boolean newValue);
    }

    int getMapScale();

    int getId();
}
