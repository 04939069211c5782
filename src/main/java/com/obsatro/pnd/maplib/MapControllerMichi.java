/*
 * Connects a native vector map engine to this library's map controller API, and also acts as the
 * GLSurfaceView renderer. The constructor first creates a map holder from an environment and loads
 * the style. It then adds the named primitives and markers layers and a default marker layer, and
 * applies the zoom, center and language before starting the positioning extension. Every later
 * call goes through the shared mMapHolder, which onDestroy sets to null. GL callbacks pass surface
 * creation, resize and drawing to the holder's surface adapter on one render thread, and the
 * adapter's draw requests come back through SurfaceAdapterDelegateAdapter. Route and traffic
 * extensions are created only when first shown, and sensor location mode swaps the positioning
 * extension for a marker layer plus SensorDrivingContextProvider.
 */
package com.obsatro.pnd.maplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.CoordinateVector;
import com.obsatro.navkit.map.DrivingContext;
import com.obsatro.navkit.map.DrivingContextProvider;
import com.obsatro.navkit.map.InvalidEnvironment;
import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.Position;
import com.obsatro.navkit.map.StyleLayer;
import com.obsatro.navkit.map.SurfaceAdapter;
import com.obsatro.navkit.map.TomTomNavKitMapJNI;
import com.obsatro.navkit.map.camera.Camera;
import com.obsatro.navkit.map.camera.CameraProperties;
import com.obsatro.navkit.map.camera.CameraUpdate;
import com.obsatro.navkit.map.extension.positioning.PositioningExtension;
import com.obsatro.navkit.map.extension.routes.RouteExtension;
import com.obsatro.navkit.map.extension.traffic.TrafficExtension;
import com.obsatro.navui.navpadsystemport.StyleFilePatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL callbacks below only run once this object is set as a surface view's renderer.
 */
class MapControllerMichi extends BaseMapController implements GLSurfaceView.Renderer {

    private static final String TAG = MapControllerMichi.class.getSimpleName();

    static final String ASSET_BASE_PATH =
            "/system/usr/share/mapviewer2/SceneRenderer/michi_assets/";

    /**
     * The order of setup matters. The asset manager goes to the native side before the environment
     * and holder exist, the style is set before custom layers are looked up by name, and the root
     * markers layer exists before createLayer builds the default layer on top of it. Failures in
     * holder creation or style loading are rethrown as InitialisationException, while a missing
     * initial location is only logged.
     */
    public MapControllerMichi(@NonNull final MapView mapView, @NonNull final GLSurfaceView surfaceView) throws InitialisationException {
        super(mapView.getContext());
        mMapView = mapView;

        // Gives the native side the app's AssetManager before any map object is created.
        TomTomNavKitMapJNI.nativeSetAssetManager(mContext.getAssets());
        mEnvironment = new MichiEnvironment(mContext);
        try {
            mMapHolder = MapHolder.createInstance(mEnvironment);
        } catch (final InvalidEnvironment e) {
            Log.e(TAG, "Invalid Environment");
            throw new InitialisationException("Invalid environment", e);
        }
        final Map map = mMapHolder.getMap();

        try {
            // getMapStyle reads either the external override file or the bundled asset. The three
            // catches turn parse, I/O and missing-style failures into InitialisationException.
            final String style = getMapStyle();
            map.setStyle(style);
        } catch (final Map.InvalidStyleDefinition e) {
            throw new InitialisationException("Default map style not valid", e);
        } catch (final IOException e) {
            throw new InitialisationException("Unable to read default map style file: " +
                    DEFAULT_MAP_STYLE_FILENAME, e);
        } catch (Map.NoStyleAvailable e) {
            throw new InitialisationException("No style available: " + DEFAULT_MAP_STYLE_FILENAME, e);
        }

        // Kept in a field so onResume can reattach the same delegate after onPause detached it.
        mSurfaceAdapterDelegateAdapter = new SurfaceAdapterDelegateAdapter(surfaceView);
        mMapHolder.getSurfaceAdapter().setDelegate(mSurfaceAdapterDelegateAdapter);

        // Both custom layers are looked up by name in the style just set. getCustomLayer falls
        // back to an unnamed layer if a name is missing or already taken.
        mRootRenderableLayer = new RenderableLayer(map, getCustomLayer(MAPLIB_PRIMITIVES_LAYER));
        mRootNativeMarkerLayer = getCustomLayer(MAPLIB_MARKERS_LAYER);
        // Default layer is used for all markers which are not associated with a layer
        mDefaultMarkerLayerId = createLayer().getId();

        // Initial configuration
        setZoomLevel(DEFAULT_ZOOM_LEVEL);
        // The camera starts at the current location when one is known; otherwise it is left as is
        // and only a debug line is logged.
        try {
            setMapCenterToCurrentLocation();
        } catch (UnknownLocationException e) {
            Log.d(TAG, "Unable to set initial location.");
        }

        // Applies the current locale now. The receiver registered next reapplies it on every
        // locale change until onDestroy unregisters it.
        setMapPreferredLanguageToCurrentLanguage();
        mContext.registerReceiver(mLocaleChangedBroadcastReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // Shows the built-in position chevron by default; sensor location mode later stops this
        // extension.
        startPositioningExtension();
    }

    @Override
    public int getMinZoomLevel() {
        return 1;
    }

    /**
     * For example, with a SCALE array of 10 entries the highest reported level is 8.
     */
    @Override
    public int getMaxZoomLevel() {
        // Upper border marks the "stop" scale, whilst the implicit buffer zone consists
        // of the start scale of the last designated zoom level.
        return SCALE.length - 2;
    }

    /**
     * Reads the camera's current scale, truncates it to a long and maps it to a zoom level through
     * findZoomLevel.
     */
    @Override
    public int getZoomLevel() {
        final long value = (long) mMapHolder.getMap().getCamera().getProperties().getScale();
        return findZoomLevel(value);
    }

    /**
     * The center is the camera's look-at coordinate, converted to an Android Location.
     */
    @Override
    public Location getMapCenter() {
        final Map map = mMapHolder.getMap();
        final Camera camera = map.getCamera();
        final CameraProperties cameraProperties = camera.getProperties();
        final Coordinate lookAt = cameraProperties.getLookAt();
        return LocationConverter.toLocation(lookAt.getLatitude(), lookAt.getLongitude());
    }

    /**
     * The orientation picks the camera follow mode. DRIVING_DIRECTION follows look-at and heading,
     * and NORTH_UP resets the heading to 0 with following off. Any other value turns following off
     * and keeps the current heading. The change animates linearly over CAMERA_ANIMATION_TIME_MS
     * (750 ms).
     */
    @Override
    public void setMapOrientation(final MapOrientation mode) {
        mMapOrientation = mode;
        final Camera camera = mMapHolder.getMap().getCamera();
        final CameraProperties props = camera.getProperties();

        CameraProperties.FollowPositionMode cameraMode =
                CameraProperties.FollowPositionMode.kDisabled;
        switch (mMapOrientation) {
            case DRIVING_DIRECTION:
                cameraMode = CameraProperties.FollowPositionMode.kLookAtAndHeading;
                break;
            case NORTH_UP:
                // Falls through to the empty default, leaving cameraMode at kDisabled.
                props.setHeading(0);
            default:
        }
        props.setFollowPositionMode(cameraMode);
        camera.setProperties(props, Camera.Interpolation.kLinear, CAMERA_ANIMATION_TIME_MS);
    }

    @Override
    public MapOrientation getMapOrientation() {
        return mMapOrientation;
    }

    /**
     * Does nothing before the map is ready or after onDestroy, because isMapReady checks
     * mMapHolder. An invalid location is only rejected once the map is ready.
     */
    @Override
    public void setMapCenter(final Location location) {
        if (isMapReady()) {
            if (!MapUtils.isValidLocation(location)) {
                throw new IllegalArgumentException("Invalid location: " + location);
            }

            setMapCenter(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * When auto-center is on, explicit centering requests are dropped; autoCenterMap calls lookAt
     * directly instead.
     */
    @Override
    public void setMapCenter(final double lat, final double lon) {
        if (!isAutoCenterEnabled()) { // Don't interfere with autoCenter
            lookAt(lat, lon);
        }
    }

    /**
     * Checks both corners and their order, then asks the map for camera properties that fit both
     * coordinates into its safe area and applies them. Example: (52.5, 13.3) to (52.4, 13.5)
     * passes. Equal latitudes also pass, but equal longitudes fail the left-of check.
     */
    @Override
    public void setMapArea(final double upperLeftLat, final double upperLeftLon,
                           final double bottomRightLat, final double bottomRightLon) throws IllegalArgumentException {

        if (!MapUtils.isValidLocation(upperLeftLat, upperLeftLon)) {
            throw new IllegalArgumentException(
                    "First location for setMapArea invalid: " + upperLeftLat + ", " + upperLeftLon);
        }
        if (!MapUtils.isValidLocation(bottomRightLat, bottomRightLon)) {
            throw new IllegalArgumentException(
                    "Second location for setMapArea invalid: " + bottomRightLat + ", "
                            + bottomRightLon);
        }
        // Longitude must strictly increase from left to right, so an area from 179 to -179 is
        // rejected.
        if (upperLeftLon >= bottomRightLon) {
            throw new IllegalArgumentException(
                    "First location should be to the left of second: " + upperLeftLon
                            + " >= " + bottomRightLon);
        }
        if (upperLeftLat < bottomRightLat) {
            throw new IllegalArgumentException("First location should be above second: "
                    + upperLeftLat + " < " + bottomRightLat);
        }

        final CoordinateVector coordinateVector = new CoordinateVector();
        coordinateVector.add(new Coordinate(upperLeftLat, upperLeftLon));
        coordinateVector.add(new Coordinate(bottomRightLat, bottomRightLon));
        final CameraProperties cameraProperties =
                mMapHolder.getMap().fitCoordinatesToSafeArea(coordinateVector, 0);
        mMapHolder.getMap().getCamera().setProperties(cameraProperties);
    }

    /**
     * Built from the map's current bounds, so it reflects the camera at the moment of the call.
     */
    @NonNull
    @Override
    public MapArea getMapArea() {
        return new MapArea(mMapHolder.getMap()
                .getBounds()
                .getCoordinateRegion());
    }

    /**
     * Each marker layer is a child of the shared root markers layer. It is registered in mLayers
     * under its ID, which is how setLayerVisibility and removeLayer find it later.
     */
    @Override
    public MarkerLayer createLayer() {
        MarkerLayer layer = new MarkerLayerMichi(mMapView, mRootNativeMarkerLayer);
        mLayers.put(layer.getId(), layer);
        return layer;
    }

    /**
     * Only layers registered in mLayers are touched; any other layer is ignored. Markers are
     * removed by their collected IDs before the native layer is taken off the map, then the
     * layer's ID is set to 0 and its entry dropped.
     */
    @Override
    public void removeLayer(MarkerLayer layer) {
        assert layer != null;

        long layerId = layer.getId();
        if (mLayers.containsKey(layerId)) {
            List<Marker> managedMarkers = layer.getMarkers();
            long[] toBeRemoved = new long[managedMarkers.size()];
            int i = 0;
            for (Marker marker : managedMarkers) {
                toBeRemoved[i++] = marker.getId();
            }
            layer.removeMarkers(toBeRemoved);

            // Registered layers come from createLayer, which builds MarkerLayerMichi instances.
            Layer nativeLayer = ((MarkerLayerMichi) layer).getNativeLayer();
            mMapHolder.getMap().removeLayer(nativeLayer);

            layer.setId(0);
            mLayers.remove(layerId);
        }
    }

    @Override
    public void setLayerVisibility(MarkerLayer layer, boolean isVisible) {
        layer.setVisibility(isVisible);
    }

    /**
     * IDs 4 and 5 go to the route and traffic extensions, so these two IDs never reach the mLayers
     * lookup. Other IDs that are not registered are only logged.
     */
    @Override
    public void setLayerVisibility(long layerId, boolean isVisible) {
        if (layerId == 4L) {
            setRouteVisibility(isVisible);
        } else if (layerId == 5L) {
            setTrafficVisibility(isVisible);
        } else if (mLayers.containsKey(layerId)) {
            setLayerVisibility(mLayers.get(layerId), isVisible);
        } else {
            Log.d(TAG, "Cannot change visibility of unknown layer with ID " + layerId + " to " + isVisible);
        }
    }

    @Override
    public boolean isLayerVisible(MarkerLayer layer) {
        assert layer != null;
        return layer.isVisible();
    }

    /**
     * Returns a new converter bound to the current map on every call.
     */
    @Override
    public LocationConverter getLocationConverter() {
        return new LocationConverterMichi(mMapHolder.getMap());
    }

    /**
     * Enabling hides the chevron, prepares the sensor marker layer, turns sensor updates on and
     * centers on a valid location. It then stops the positioning extension and installs
     * SensorDrivingContextProvider, so positions from updateSensorLocation reach the holder.
     * Disabling hides the marker layer, restarts the positioning extension and releases location
     * updates.
     */
    @Override
    public void setSensorLocationEnabled(final boolean enabled, @NonNull final Drawable drawable) {
        Log.d(TAG, "Setting sensor location enabled: " + enabled);

        if (enabled) {
            if (mChevronLayer != null) {
                mChevronLayer.setVisibility(false);
            }

            initSensorLocationLayer(drawable);

            // This inherited one-argument overload is a different method from the two-argument one
            // running here.
            setSensorLocationEnabled(true);
            acquireLocationManager();
            Location currentLocation = getCurrentLocation();
            if (MapUtils.isValidLocation(currentLocation)) {
                setMapCenter(currentLocation);
            }

            // Besides stopping the extension, this deletes the chevron style layer hidden above.
            stopPositioningExtension();

            // Set our driving context provider to supply sensor position to extensions + navigation
            mMapHolder.setDrivingContextProvider(mSensorDrivingContextProvider);

        } else {
            if (mSensorLocationLayer != null) {
                mSensorLocationLayer.setVisibility(false);
            }

            startPositioningExtension();
            releaseLocationManager();
            setSensorLocationEnabled(false);
        }

        // Reapplies the current auto-center setting after the location source has changed; nothing
        // happens when auto-center is off.
        if (isAutoCenterEnabled()) {
            setAutoCenterEnabled(isAutoCenterEnabled());
        }
    }

    /**
     * Each callback waits CONNECTION_NOTIFICATION_DELAY_MILLIS (1000 ms) and fires only if the
     * controller is resumed. Otherwise it reposts itself, polling once a second until onResume has
     * run. The runnables are kept in mMapConnectedCallbacks so onDestroy can cancel any still
     * pending.
     */
    @Override
    public void registerMapEventCallbacks(final MapEventCallbacks eventCallbacks) {
        Runnable mapConnectedCallback = new Runnable() {
            public void run() {
                if (mIsResumed) {
                    eventCallbacks.onMapConnected(MapControllerMichi.this);
                } else {
                    mMainThreadHandler.postDelayed(this, CONNECTION_NOTIFICATION_DELAY_MILLIS);
                }
            }
        };
        mMapConnectedCallbacks.add(mapConnectedCallback);
        mMainThreadHandler.postDelayed(mapConnectedCallback, CONNECTION_NOTIFICATION_DELAY_MILLIS);
    }

    /**
     * The delegate is reattached before resuming and mIsResumed is set last, so a pending
     * connection callback never sees the flag set while the holder is still paused.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        mMapHolder.getSurfaceAdapter().setDelegate(mSurfaceAdapterDelegateAdapter);
        mMapHolder.resume();
        mIsResumed = true;
    }

    /**
     * The flag is cleared and the delegate detached first, so no connection callback fires and no
     * draw request reaches the surface view while the holder pauses.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mIsResumed = false;
        mMapHolder.getSurfaceAdapter().setDelegate(null);
        mMapHolder.pause();
    }

    /**
     * Cancels pending callbacks, releases location updates, stops and deletes the extensions, and
     * unregisters the locale receiver. Finally it nulls mMapHolder, after which isMapReady returns
     * false. Most other methods need a non-null holder and must not be called after this.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        removePendingMapConnectedCallbacks();

        // Sensor location is switched off first, so that its location updates are released too.
        setSensorLocationEnabled(false);
        releaseLocationManager();

        stopTrafficExtension();
        stopRouteExtension();
        // Besides stopping the extension, this deletes the chevron style layer.
        stopPositioningExtension();

        mLayers.clear();
        mSensorLocationLayer = null;

        mContext.unregisterReceiver(mLocaleChangedBroadcastReceiver);
        mMapHolder = null;
    }

    /**
     * Ready means the holder exists, since onDestroy nulls it, and the surface delegate was
     * created in the constructor.
     */
    @Override
    public boolean isMapReady() {
        return mMapHolder != null && mSurfaceAdapterDelegateAdapter != null;
    }

    @Override
    public RenderableLayer getRenderableLayer() {
        return mRootRenderableLayer;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Records the calling thread as the render thread; onSurfaceChanged and onDrawFrame assert
     * that they run on that same thread. A null gl skips the call.
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        if (gl != null) {
            Log.d(TAG, "onSurfaceCreated");
            mRenderThread.set();
            mMapHolder.getSurfaceAdapter().onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        if (gl != null) {
            Log.d(TAG, "onSurfaceChanged: " + width + ", " + height);
            mRenderThread.assertThread();
            try {
                // Wrong-thread and not-initialised errors from the adapter are printed and not
                // rethrown, so the renderer thread keeps running.
                mMapHolder.getSurfaceAdapter().onSurfaceChanged(width, height);
            } catch (final SurfaceAdapter.InvalidThreadAccess | SurfaceAdapter.NotYetInitialized e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        if (gl != null) {
            mRenderThread.assertThread();
            try {
                // Handled the same way; a frame that cannot be drawn is skipped.
                mMapHolder.getSurfaceAdapter().onDrawFrame();
            } catch (final SurfaceAdapter.InvalidThreadAccess | SurfaceAdapter.NotYetInitialized e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps to MINIMUM_SCALE..MAXIMUM_SCALE first, so 500 becomes 1,000 and 300,000,000 becomes
     * 225,966,736.
     */
    @Override
    public void setMapScale(int scale) {
        setScale(MathUtils.clamp(scale, MINIMUM_SCALE, MAXIMUM_SCALE));
    }

    @Override
    public int getMapScale() {
        // Truncates the camera's scale to an int.
        return (int) mMapHolder.getMap().getCamera().getProperties().getScale();
    }

    @NonNull
    MapHolder getHolder() {
        return mMapHolder;
    }

    @NonNull
    com.obsatro.navkit.map.Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Moves the camera directly through lookAt, bypassing the auto-center guard in
     * setMapCenter(double, double).
     */
    @Override
    protected void autoCenterMap(@NonNull final Location location) {
        lookAt(location.getLatitude(), location.getLongitude());
    }

    /**
     * Moves the marker, redraws it through its layer, then forwards the position to
     * SensorDrivingContextProvider. A marker error is logged and skips the provider update for
     * that position. Both sensor fields must exist, so sensor mode must have been enabled at least
     * once.
     */
    @Override
    protected void updateSensorLocation(Location location) {
        try {
            mSensorMarker.setLocation(location);
            mSensorLocationLayer.updateMarker(mSensorMarker);
            mSensorDrivingContextProvider.setLocation(location);
        } catch (MarkerOperationException e) {
            Log.e(TAG, "Unable to update sensor location marker: " + e.getLocalizedMessage());
        }
    }

    /**
     * The check covers callers other than setMapScale, which already clamps the value to at least
     * 1,000.
     */
    @Override
    protected void setScale(long scale) {
        if (scale <= 0L) { // This should be impossible, but let's be paranoid.
            throw new IllegalArgumentException("Scale value should be larger than zero.");
        }

        Map map = mMapHolder.getMap();
        Camera camera = map.getCamera();
        CameraUpdate cameraUpdate = new CameraUpdate();
        cameraUpdate.zoomTo(scale);
        camera.updateProperties(cameraUpdate);
    }

    /**
     * ID of the layer created in the constructor for markers added without an explicit layer.
     */
    @Override
    protected long getDefaultMarkerLayer() {
        return mDefaultMarkerLayerId;
    }

    /**
     * An override file on external storage takes priority and is used unchanged; otherwise the
     * bundled default.json asset is read and run through StyleFilePatcher. The stream is closed in
     * finally even if reading fails.
     */
    private @NonNull String getMapStyle() throws IOException {
        boolean shouldPatch = true;
        final InputStream fis;
        final File override = new File(OVERRIDE_MAP_STYLE_PATH);
        if (override.exists()) {
            fis = new FileInputStream(OVERRIDE_MAP_STYLE_PATH);
            Log.i(TAG,"Using customized style file at " + OVERRIDE_MAP_STYLE_PATH);
            shouldPatch = false;
        } else {
            fis = mContext.getAssets().open(DEFAULT_MAP_STYLE_FILENAME);
            Log.i(TAG,"Using default style file");
        }
        String style;
        try {
            style = readTextFile(fis);
        } finally {
            fis.close();
        }
        if(shouldPatch) {
            Log.i(TAG,"Patching style file");
            style = StyleFilePatcher.patchMapStyle(style);
        } else {
            Log.i(TAG,"NOT Patching style file");
        }
        return style;
    }

    /**
     * Decodes with the platform default charset and joins lines without the separators that
     * readLine strips, giving one continuous string. The caller owns and closes the stream.
     */
    private static @NonNull String readTextFile(@NonNull InputStream inputStream) throws IOException {
        InputStreamReader input = new InputStreamReader(inputStream, Charset.defaultCharset());
        final BufferedReader reader = new BufferedReader(input);
        StringBuilder out = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        return out.toString();
    }

    /**
     * Showing creates the traffic extension once and keeps it. A null result or creation error is
     * only logged and leaves the field null, so the next show tries again. Hiding stops and
     * deletes it, so the next show creates a fresh one.
     */
    @Override
    protected void setTrafficVisibility(final boolean visibility) {
        if (visibility) {
            // Only create the Traffic Extension if it doesn't exist yet
            if (mTrafficExtension == null) {
                try {
                    mTrafficExtension = TrafficExtension.create(mMapHolder.getMap(),
                            TRAFFIC_EXTENSION_ID);
                    if (mTrafficExtension == null) {
                        Log.e(TAG, "Could not create traffic extension, native method returned nullptr");
                    }
                } catch (InvalidExtensionId | Map.LayerNotFound e) {
                    Log.e(TAG, "Could not create Traffic extension: " + e.getMessage());
                }
            }
        } else {
            stopTrafficExtension();
        }
    }

    @Override
    protected void setRouteVisibility(final boolean visibility) {
        if (visibility) {
            // Follows the same life cycle as traffic, and the new extension is enabled and set to
            // the automatic policy right after creation.
            if (mRouteExtension == null) {
                try {
                    mRouteExtension = RouteExtension.create(mMapHolder.getMap(),
                            ROUTE_EXTENSION_ID);
                    if (mRouteExtension == null) {
                        Log.e(TAG, "Could not create Route extension");
                    } else {
                        // Enable this extension with the automatic policy
                        mRouteExtension.enable();
                        mRouteExtension.setPolicy(RouteExtension.Policy.kAutomatic);
                    }
                } catch (InvalidExtensionId | Map.LayerNotFound e) {
                    Log.e(TAG, "Could not create Route extension: " + e.getMessage());
                }
            }
        } else {
            stopRouteExtension();
        }
    }

    private static final int CAMERA_ANIMATION_TIME_MS = 750;
    /**
     * Delay before each map-connected notification and between its retries.
     */
    private static final int CONNECTION_NOTIFICATION_DELAY_MILLIS = 1000;
    private static final String DEFAULT_MAP_STYLE_FILENAME = "default.json";
    /**
     * Resolved once, at class load, from the external storage directory.
     */
    private static final String OVERRIDE_MAP_STYLE_PATH = Environment.getExternalStorageDirectory() + "/mapstyle.json";
    /** ID used by the positioning extension to register itself in the Map object. */
    private static final String POSITIONING_EXTENSION_ID = "positioningExtension";
    /** ID used by the route extension to register itself in the Map object. */
    private static final String ROUTE_EXTENSION_ID = "routeExtension";
    /** ID used by the traffic extension to register itself in the Map object. */
    private static final String TRAFFIC_EXTENSION_ID = "trafficExtension";
    /** ID of the style layer that shows the position chevron. */
    private static final String CHEVRON_LAYER_ID = "position-marker";
    /** Layer backing the root renderable layer. */
    private static final String MAPLIB_PRIMITIVES_LAYER = "maplib-primitives";
    /** Layer to which all markers from MapLib will be put under (i.e. the root layer). */
    private static final String MAPLIB_MARKERS_LAYER = "maplib-markers";
    // Hard boundaries for the map scale.
    private static final int MINIMUM_SCALE = 1_000;
    private static final int MAXIMUM_SCALE = 225_966_736;

    static {
        // Runs once when the class is loaded, before any instance exists.
        Log.i(TAG, "MapLib version " + MapView.getVersion());
    }

    /**
     * Captures the render thread in onSurfaceCreated and checks it on later GL callbacks.
     */
    private final ThreadAssert mRenderThread = new ThreadAssert();
    /**
     * Entries stay in the list after their runnable has fired; only
     * removePendingMapConnectedCallbacks clears it.
     */
    @NonNull
    private final List<Runnable> mMapConnectedCallbacks = new ArrayList<>();
    private final long mDefaultMarkerLayerId;
    /**
     * Root layer for custom marker layers created by MapLib (not the default Michi marker layers).
     * All marker layers retrieved from createLayer method will be added to this single layer.
     */
    @NonNull
    private final Layer mRootNativeMarkerLayer;
    /**
     * Root Renderable Layer contains all main custom objects managed by MapLib.
     */
    @NonNull
    private final RenderableLayer mRootRenderableLayer;
    @NonNull
    private final com.obsatro.navkit.map.Environment mEnvironment;
    /**
     * Bound to the main looper, so connection callbacks run on the UI thread whichever thread
     * registered them.
     */
    @NonNull
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Feeds sensor positions to the holder once it is installed as the driving context provider in
     * sensor location mode.
     */
    @NonNull
    private SensorDrivingContextProvider mSensorDrivingContextProvider =
            new SensorDrivingContextProvider();
    /**
     * Non-null only while traffic is shown and creation succeeded.
     */
    @Nullable
    private TrafficExtension mTrafficExtension;
    @Nullable
    private RouteExtension mRouteExtension;
    /**
     * Set once in the constructor, then attached and detached by onResume and onPause.
     */
    private SurfaceAdapterDelegateAdapter mSurfaceAdapterDelegateAdapter;
    /**
     * Shared by nearly every method; null after onDestroy.
     */
    private MapHolder mMapHolder;
    private final MapView mMapView;
    private int mId;

    /**
     * Only setMapOrientation updates this, and the constructor does not apply it to the camera.
     */
    private MapOrientation mMapOrientation = MapOrientation.NORTH_UP;
    /**
     * Sensor location marker, {@code null} until sensor location mode is first enabled.
     */
    @Nullable
    private LocationMarker mSensorMarker;
    /**
     * Created on the first sensor enable and reused afterwards.
     */
    @Nullable
    private MarkerLayer mSensorLocationLayer;
    /**
     * Set while built-in positioning is active, that is, outside sensor location mode, and only
     * when creation succeeded.
     */
    @Nullable
    private PositioningExtension mPositioningExtension;
    /**
     * Looked up when the positioning extension is created and deleted when it stops.
     */
    @Nullable
    private StyleLayer mChevronLayer;
    /**
     * Set by onResume and onPause; gates the map-connected notifications.
     */
    private boolean mIsResumed;

    /**
     * Moves only the look-at point through a camera update.
     */
    private void lookAt(final double lat, final double lon) {
        Camera camera = mMapHolder.getMap().getCamera();
        CameraUpdate cameraUpdate = new CameraUpdate();
        cameraUpdate.lookAtMoveTo(lat, lon);
        camera.updateProperties(cameraUpdate);
    }

    /**
     * Does nothing when no extension exists, so onDestroy can call it either way. Clearing the
     * field lets setTrafficVisibility create a new one.
     */
    private void stopTrafficExtension() {
        if (mTrafficExtension != null) {
            mTrafficExtension.stop();
            mTrafficExtension.delete();
            mTrafficExtension = null;
        }
    }

    private void stopRouteExtension() {
        if (mRouteExtension != null) {
            mRouteExtension.stop();
            mRouteExtension.delete();
            mRouteExtension = null;
        }
    }

    /**
     * Creates the extension once and, on success, looks up and shows the chevron style layer; if
     * the extension already exists, only the chevron is shown again. Errors are logged. If the
     * chevron lookup throws after creation, the extension stays set with no chevron layer.
     */
    private void startPositioningExtension() {
        if (mPositioningExtension == null) {
            try {
                mPositioningExtension = PositioningExtension.create(mMapHolder, POSITIONING_EXTENSION_ID);
                if (mPositioningExtension == null) {
                    Log.e(TAG,
                            "Could not create positioning extension, PositioningExtension.create() returned null");
                } else {
                    mChevronLayer = mMapHolder.getMap().getStyleLayer(CHEVRON_LAYER_ID);
                    mChevronLayer.setVisibility(true);
                }
            } catch (final InvalidExtensionId | IllegalArgumentException e) {
                Log.e(TAG, "Could not create positioning extension", e);
            } catch (Map.LayerNotFound layerNotFoundException) {
                Log.e(TAG, "Could not find layer with position chevron",
                        layerNotFoundException);
            } catch (MapHolder.MapHolderEmpty mapHolderEmptyException) {
                Log.e(TAG, "Map Holder empty", mapHolderEmptyException);
            }
        } else {
            if (mChevronLayer != null) {
                mChevronLayer.setVisibility(true);
            }
        }
    }

    /**
     * Initialize layer and current location marker for sensor location mode.
     *
     * @param drawable to be used to draw location marker.
     */
    private void initSensorLocationLayer(@NonNull final Drawable drawable) {
        // The first call, or a call after either field is null, builds a layer through createLayer
        // and a marker with the given icon. Later calls only show the layer again and swap the
        // icon. Either way the marker moves to the current location when one is known.
        if (mSensorLocationLayer == null || mSensorMarker == null) {
            mSensorLocationLayer = createLayer();
            mSensorMarker = new LocationMarker(mSensorLocationLayer);

            try {
                mSensorMarker.setIcon(mContext, drawable);
                mSensorLocationLayer.addMarker(mSensorMarker);
            } catch (FileNotFoundException | MarkerOperationException e) {
                Log.e(TAG, "Can't set icon for a marker", e);
            }
        } else {
            mSensorLocationLayer.setVisibility(true);
            try {
                mSensorMarker.setIcon(mContext, drawable);
            } catch (FileNotFoundException | MarkerOperationException e) {
                Log.e(TAG, "Can't set icon for a marker", e);
            }
        }

        Location currentLocation = getCurrentLocation();
        // Only null is checked here, not MapUtils validity.
        if (currentLocation != null) {
            try {
                mSensorMarker.setLocation(currentLocation);
            } catch (MarkerOperationException e) {
                Log.e(TAG, "Can't set location for sensor marker", e);
            }
        }
    }

    /**
     * The chevron is hidden and deleted before the extension stops. Clearing both fields lets
     * startPositioningExtension create fresh ones.
     */
    private void stopPositioningExtension() {
        if (mPositioningExtension != null) {
            if (mChevronLayer != null) {
                mChevronLayer.setVisibility(false);
                mChevronLayer.delete();
                mChevronLayer = null;
            }

            mPositioningExtension.stop();
            mPositioningExtension.delete();
            mPositioningExtension = null;
        }
    }

    /**
     * Cancels each posted connection runnable and forgets them all, so none fires after onDestroy.
     */
    private void removePendingMapConnectedCallbacks() {
        for (final Runnable mapConnectedCallback : mMapConnectedCallbacks) {
            mMainThreadHandler.removeCallbacks(mapConnectedCallback);
        }
        mMapConnectedCallbacks.clear();
    }

    /**
     * Converts the configuration locale to a BCP 47 language tag through LocaleUtils and sets it
     * as the map's preferred language.
     */
    private void setMapPreferredLanguageToCurrentLanguage() {
        final Locale currentLocale = mContext.getResources().getConfiguration().locale;
        final String languageTag = LocaleUtils.toBcp47Language(currentLocale);
        Log.i(TAG, "Setting new language for map to " + languageTag);
        mMapHolder.getMap().setPreferredLanguage(languageTag);
    }

    /**
     * Registered in the constructor and unregistered in onDestroy; the action check ignores any
     * other intent delivered to it.
     */
    private final BroadcastReceiver mLocaleChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                Log.v(TAG, "System locale changed");
                setMapPreferredLanguageToCurrentLanguage();
            }
        }
    };

    /**
     * Tries the layer named in the style. If that ID is already taken or missing from the style,
     * it logs a warning and returns a new unnamed layer, so callers always get a layer.
     */
    private Layer getCustomLayer(final String layerName) {
        Layer layer;

        final Map map = mMapHolder.getMap();

        try {
            layer = map.addLayer(layerName);
        } catch (final Map.DuplicateLayerId e) {
            Log.w(TAG, "The " + layerName + " is already in use, reverting to simple layer",
                    e);
            layer = map.addLayer();
        } catch (final Map.LayerNotFound e) {
            Log.w(TAG, "Unable to find " + layerName + " in style file; reverting to simple layer", e);
            layer = map.addLayer();
        }

        return layer;
    }

    /**
     * Sensor driving provider used for sensor location marker.
     */
    private class SensorDrivingContextProvider extends DrivingContextProvider {
        /* private constants */
        private static final long DEFAULT_APPLY_AFTER_TIME_MS = 100L;
        private static final String DEFAULT_ROAD_CLASS = "";

        /**
         * Stays null until the holder supplies a sink; updateSink drops positions reported before
         * that.
         */
        private DrivingContextSink mSink;

        @Override
        public void setDrivingContextSink(@NonNull final DrivingContextSink sink) {
            mSink = sink;
        }

        /**
         * Wraps latitude, longitude and bearing in a Position whose GPS status is always kValid.
         */
        public void setLocation(@NonNull final Location location) {
            updateSink(new Position(location.getLatitude(), location.getLongitude(), location.getBearing(),
                Position.GpsFixStatus.kValid));
        }

        /**
         * Each update is sent with DEFAULT_APPLY_AFTER_TIME_MS (100 ms) as its second argument.
         */
        private void updateSink(@NonNull final Position position) {
            if (mSink != null) {
                mSink.onDrivingContextChange(new DrivingContext(position, DEFAULT_ROAD_CLASS), DEFAULT_APPLY_AFTER_TIME_MS);
            }
        }
    }

    /**
     * Passes the engine's draw requests to the GLSurfaceView, which then calls onDrawFrame on its
     * render thread. The class is static, so it holds only the view, not the controller.
     */
    private static final class SurfaceAdapterDelegateAdapter extends SurfaceAdapter.SurfaceAdapterDelegate {
        private final GLSurfaceView mSurfaceView;

        private SurfaceAdapterDelegateAdapter(@NonNull final GLSurfaceView surfaceView) {
            mSurfaceView = surfaceView;
        }

        @Override
        public void requestDraw() {
            // Only request a render when the MapView is visible
            if (mSurfaceView.isShown()) {
                mSurfaceView.requestRender();
            }
        }

    }
}
