/*
 * Drives a MapViewer2 map through the BaseMapController API. The constructor builds a
 * MapViewer2Wrapper whose connection observer posts connect and disconnect tasks to a main-looper
 * Handler. Those tasks flip mIsMapReady and notify the weakly held MapEventCallbacks. On connect,
 * onMapReady replays saved state: auto-centering, pan, zoom, last center, and route and traffic
 * visibility. Camera calls such as setMapCenter and setAutoCenterEnabled reach the viewer only
 * while the map is ready, and the saved fields carry their effect across a reconnect. Marker
 * layers are MarkerLayerRichfield objects kept in the base mLayers map, stock layers are addressed
 * by enum ordinal, and onDestroy releases the viewer, so nothing that touches it may be called
 * afterwards.
 */
package com.obsatro.pnd.maplib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2Layers;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2ViewControl;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2ConnectionObserver;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2CameraBehavior;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SurfaceCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2ViewportCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implementation of MapController for Richfield SDK maps to work.
 */
@SuppressFBWarnings(
        value = "NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG",
        justification = "This library needs to be lean so we do not drag in NavUI libs just to write to logcat.")
class MapControllerRichfield extends BaseMapController {

    /**
     * Smallest map scale accepted by setMapScale.
     */
    private static final int MINIMUM_SCALE = 500;
    /**
     * Largest map scale accepted by setMapScale.
     */
    private static final int MAXIMUM_SCALE = 524288000;

    /**
     * Base URI handed to the wrapper; the visual customization file URI below is appended to it to
     * form the customization path.
     */
    private static final String SCENE_RENDERER_URI = "file:///system/usr/share/mapviewer2/SceneRenderer/";
    private static final String VISUAL_FEATURE_CUSTOMIZATION_FILE_URI = "VisualCustomization/VisualFeatureCustomization.xml";
    /**
     * Its existence is the only test isRichfieldCapable uses, and the static initializer relies on
     * that test to decide whether to load the native library.
     */
    private static final String RICHFIELD_IDENTIFIER_PATH = "/system/usr/share/mapviewer2/SceneRenderer/schemes-preset";

    @SuppressFBWarnings(
            value = "DMI_HARDCODED_ABSOLUTE_FILENAME",
            justification = "It will always be at that location")
    static boolean isRichfieldCapable() {
        return new File(RICHFIELD_IDENTIFIER_PATH).exists();
    }

    /**
     * Guards mEventCallbacks for registration and for both notify loops, so callbacks registered
     * during a notification wait until the loop ends.
     */
    private final Object mLock = new Object();
    /**
     * A set view over a WeakHashMap: the controller never keeps a listener alive, and an entry
     * disappears once its listener is garbage collected.
     */
    private final Set<MapEventCallbacks> mEventCallbacks = Collections.newSetFromMap(new WeakHashMap<MapEventCallbacks, Boolean>());
    /**
     * Bound to the main looper so the connect and disconnect tasks always run on the main thread,
     * whichever thread the viewer reports from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationConverterRichfield mConverter;
    private MapViewer2Wrapper mMapViewer;
    /**
     * Id of the layer created in the constructor; getDefaultMarkerLayer returns it.
     */
    private final long mDefaultLayerId;
    /**
     * Set true only by mNotifyConnectedTask and set false by mNotifyDisconnectedTask and
     * onDestroy; most camera setters check it before touching the viewer.
     */
    private boolean mIsMapReady;
    /**
     * Zoom level that onMapReady reapplies; starts at 16 and is refreshed on disconnect and by
     * each setZoomLevel.
     */
    private int mCurrentZoomLevel = 16;
    /**
     * Updated only when setMapCenter actually reaches the viewer, so it always holds the last
     * center that was applied, for onMapReady to restore.
     */
    private Location mLastMapCenterLocation;
    private boolean mIsRouteVisible;
    private boolean mIsTrafficVisible;
    private int mId;
    /**
     * Created lazily by initSensorLocationLayer and never stored in mLayers, so removeLayer and
     * the id-based setLayerVisibility do not see it.
     */
    private MarkerLayer mSensorLocationLayer;
    private LocationMarker mSensorMarker;
    /**
     * Pixel size given through setViewDimensions; getMapArea uses it, and it stays 0 until that
     * method is called.
     */
    private int mMapViewWidth;
    private int mMapViewHeight;
    /**
     * Remains null if the CustomOverlayRenderer constructor throws, in which case
     * getRenderableLayer returns null.
     */
    private CustomOverlayRenderer mOverlay;

    static {
        // The native MapViewer2 library is only present on Richfield capable devices.
        if (isRichfieldCapable()) {
            System.loadLibrary("MapViewer2");
        }
        Log.i(MapControllerRichfield.class.getSimpleName(), "MapLib version " + MapView.getVersion());
    }

    /**
     * Order matters: the converter and the first layer both need mMapViewer. Field initializers
     * such as mConnectionObserver run before this body, so the observer is already set when the
     * wrapper is built.
     */
    public MapControllerRichfield(@NonNull Context context, int reflectionPort) {
        super(context);

        mMapViewer = createMapViewer2Wrapper(reflectionPort);

        mConverter = new LocationConverterRichfield(mMapViewer);

        // The first created layer becomes the default marker layer; createLayer also registers it
        // in mLayers.
        MarkerLayer layer = createLayer();
        mDefaultLayerId = layer.getId();

        // An IOException here is only logged, so the controller still works without custom
        // overlays.
        try {
            mOverlay = new CustomOverlayRenderer();
            mMapViewer.GetVisualFeaturesConfiguration().RegisterCustomOverlaysHandler(
                    TiMapViewer2StockLayer.EiMapViewer2LayerCustomOverlayNames,
                    mOverlay);
        } catch (IOException e) {
            Log.d(MapControllerRichfield.class.getSimpleName(), "Can't create CustomOverlayRenderer: " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the wrapper with the display density and the customization file path. A reflection
     * port of zero or less falls back to 3000, and the camera starts in manual 2D mode.
     */
    private MapViewer2Wrapper createMapViewer2Wrapper(int reflectionPort) {
        MapViewer2Wrapper result = new MapViewer2Wrapper(
                SCENE_RENDERER_URI,
                mContext.getResources().getDisplayMetrics().densityDpi,
                reflectionPort > 0 ? reflectionPort : 3000,
                mConnectionObserver, null,
                SCENE_RENDERER_URI + VISUAL_FEATURE_CUSTOMIZATION_FILE_URI);
        result.GetViewControl().SetCameraBehavior(TiMapViewer2CameraBehavior.EiMapViewer2ManualCamera2D);
        return result;
    }

    public MapViewer2Wrapper getMapViewer() {
        return mMapViewer;
    }

    @Override
    public int getMinZoomLevel() {
        // Scans SCALE from index 0 upward and returns the first index whose scale does not exceed
        // the viewer's maximum scale, or 0 when none does.
        long maxScale = mMapViewer.GetViewControl().GetMaxScale();
        for (int i = 0; i < SCALE.length; i++) {
            if (SCALE[i] <= maxScale) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getMaxZoomLevel() {
        // Scans SCALE from the last index downward and returns the first index whose scale is at
        // least the viewer's minimum scale, or the last index when none is.
        long minScale = mMapViewer.GetViewControl().GetMinScale();
        for (int i = SCALE.length - 1; i >= 0; i--) {
            if (SCALE[i] >= minScale) {
                return i;
            }
        }
        return SCALE.length - 1;
    }

    @Override
    public void setZoomLevel(int level) {
        super.setZoomLevel(level);
        // The base class keeps its own level private, so onMapReady restores this copy.
        mCurrentZoomLevel = level;
    }

    @Override
    public int getZoomLevel() {
        // Reads the live scale from the viewer rather than mCurrentZoomLevel, then maps it to a
        // level.
        return findZoomLevel(mMapViewer.GetViewControl().GetAbsoluteScale());
    }

    @Override
    public Location getMapCenter() {
        // The world-coordinate wrapper is released with delete() right after conversion, because
        // the Location result no longer needs it.
        TiMapViewer2WorldCoordinates coords = mMapViewer.GetViewControl().GetLookAtPointWorldCoords();
        Location result = mConverter.toLocation(coords);
        coords.delete();
        return result;
    }

    @Override
    public void setAutoCenterEnabled(boolean enable) {
        super.setAutoCenterEnabled(enable);
        // Without a connection nothing is sent; onMapReady calls this again on connect. The camera
        // is first reset to manual 2D and switched to follow-vehicle north-up only when enabling
        // with sensor location off, so sensor mode keeps a manual camera.
        if (isMapReady()) {
            mMapViewer.GetViewControl().SetCameraBehavior(TiMapViewer2CameraBehavior.EiMapViewer2ManualCamera2D);
            if (enable && !isSensorLocationEnabled()) {
                mMapViewer.GetViewControl().SetCameraBehavior(TiMapViewer2CameraBehavior.EiMapViewer2FollowVehicle2DNorthUpManualScale);
            }
        }
    }

    @Override
    public void setMapOrientation(MapController.MapOrientation orientation) {
        Log.d(MapControllerRichfield.class.getSimpleName(), "Ignoring setting map orientation to " + orientation);
    }

    @Override
    public void setMapCenter(Location location) {
        // Before connection the call is silently ignored, including an invalid location, which is
        // neither checked nor saved for onMapReady.
        if (isMapReady()) {
            if (!MapUtils.isValidLocation(location)) {
                throw new IllegalArgumentException("Invalid location: " + location);
            }

            CMapViewer2ViewControl control = mMapViewer.GetViewControl();
            TiMapViewer2WorldCoordinates lookAt = mConverter.toWorldCoords(location);
            control.SetLookAtPointViaWorldCoords(lookAt);
            lookAt.delete();
            mLastMapCenterLocation = location;
        }
    }

    @Override
    public void setMapCenter(double latitude, double longitude) {
        setMapCenter(LocationConverter.toLocation(latitude, longitude));
    }

    @Override
    public void setMapArea(double latitudeFirst, double longitudeFirst, double latitudeSecond, double longitudeSecond)
            throws IllegalArgumentException {
        // Both corners must be valid. The first corner must be strictly left of and not below the
        // second. For example (52.4, 4.8, 52.3, 4.9) passes, while swapping the two latitudes
        // throws.
        if (!MapUtils.isValidLocation(latitudeFirst, longitudeFirst)) {
            throw new IllegalArgumentException("First location for setMapArea invalid: " + latitudeFirst + ", " + longitudeFirst);
        }
        if (!MapUtils.isValidLocation(latitudeSecond, longitudeSecond)) {
            throw new IllegalArgumentException("Second location for setMapArea invalid: " + latitudeSecond + ", " + longitudeSecond);
        }
        if (longitudeFirst >= longitudeSecond) {
            throw new IllegalArgumentException("First location should be to the left of second: " + longitudeFirst + " >= " + longitudeSecond);
        }
        if (latitudeFirst < latitudeSecond) {
            throw new IllegalArgumentException("First location should be above second: " + latitudeFirst + " < " + latitudeSecond);
        }

        Location topLeft = LocationConverter.toLocation(latitudeFirst, longitudeFirst);
        Location bottomRight = LocationConverter.toLocation(latitudeSecond, longitudeSecond);

        TiMapViewer2WorldCoordinates topLeftWorldCoordinates = mConverter.toWorldCoords(topLeft);
        TiMapViewer2WorldCoordinates bottomRightWorldCoordinates = mConverter.toWorldCoords(bottomRight);

        // The viewport bounds span almost the full int range, so FitMapArea is not restricted to a
        // sub-rectangle of the view.
        TiMapViewer2ViewportCoordinates minViewport = new TiMapViewer2ViewportCoordinates(-Integer.MAX_VALUE, -Integer.MAX_VALUE);
        TiMapViewer2ViewportCoordinates maxViewport = new TiMapViewer2ViewportCoordinates(Integer.MAX_VALUE, Integer.MAX_VALUE);

        mMapViewer.GetViewControl().FitMapArea(topLeftWorldCoordinates, bottomRightWorldCoordinates, minViewport, maxViewport);
        // Each wrapper is released in reverse creation order once FitMapArea has used it.
        maxViewport.delete();
        minViewport.delete();
        bottomRightWorldCoordinates.delete();
        topLeftWorldCoordinates.delete();
    }

    @Override
    @NonNull
    public MapArea getMapArea() {
        // The top-left corner comes from the minimal viewport coordinate. The bottom-right corner
        // is the last pixel (width-1, height-1) of the view, turned into viewport and then world
        // coordinates, so setViewDimensions must have been called first.
        TiMapViewer2ViewportCoordinates topLeftViewport = new TiMapViewer2ViewportCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
        TiMapViewer2SurfaceCoordinates bottomRightSurface = new TiMapViewer2SurfaceCoordinates(mMapViewWidth - 1, mMapViewHeight - 1);
        TiMapViewer2ViewportCoordinates bottomRightViewport = mMapViewer.GetViewControl().GetViewportCoordinates(bottomRightSurface);
        TiMapViewer2WorldCoordinates topLeftCoordinates =
                mMapViewer.GetViewControl().GetWorldCoordinates(topLeftViewport);
        TiMapViewer2WorldCoordinates bottomRightCoordinates = mMapViewer.GetViewControl().GetWorldCoordinates(
                bottomRightViewport);

        // Three of the four converted values are clamped by the helpers below. For example, a
        // top-left longitude that converts to -185.0 becomes -180.0, and a bottom-right longitude
        // of 181.0 becomes 179.9999.
        MapArea currentMapArea = new MapArea(
                calculateTopLeftLatitude(topLeftCoordinates.getLatitudeMicroDegrees()),
                calculateTopLeftLongitude(topLeftCoordinates.getLongitudeMicroDegrees()),
                calculateBottomRightLatitude(bottomRightCoordinates.getLatitudeMicroDegrees()),
                calculateBottomRightLongitude(bottomRightCoordinates.getLongitudeMicroDegrees()));

        topLeftCoordinates.delete();
        bottomRightCoordinates.delete();
        bottomRightViewport.delete();
        bottomRightSurface.delete();
        topLeftViewport.delete();
        return currentMapArea;
    }

    @Override
    public MarkerLayer createLayer() {
        // Registers the layer in mLayers before notifyNewLayerAdded, so the sensor layer can be
        // reordered against its id.
        MarkerLayer newLayer = new MarkerLayerRichfield(mMapViewer);
        mLayers.put(newLayer.getId(), newLayer);
        notifyNewLayerAdded(newLayer.getId());
        return newLayer;
    }

    @Override
    public void removeLayer(MarkerLayer layer) {
        assert layer != null;
        // The id is captured first because setId(0) below overwrites it, and mLayers.remove must
        // still use the original key.
        final long layerId = layer.getId();
        // Only layers registered in mLayers are released; any other layer is left untouched.
        if (mLayers.containsKey(layerId)) {
            mMapViewer.GetLayers().ReleaseCustomLayer(layerId);

            // The layer is valid, so a valid id is assigned to it.
            // Therefore, to avoid problems the id of the layer should be reset.
            layer.setId(0);
            mLayers.remove(layerId);
        }
    }

    @Override
    public void setLayerVisibility(MarkerLayer layer, boolean newVisibility) {
        assert layer != null;
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        // Updates both the viewer and the layer's own flag; isLayerVisible reads only that flag.
        layers.SetLayerVisibility(layer.getId(), newVisibility);
        layer.setVisibility(newVisibility);
    }

    @Override
    public void setLayerVisibility(long layerId, boolean newVisibility) {
        // Ids 4 and 5 stand for the route and traffic stock layers.
        if (layerId == 4L) {
            mIsRouteVisible = newVisibility;
            setRouteVisibility(newVisibility);
        } else if (layerId == 5L) {
            mIsTrafficVisible = newVisibility;
            setTrafficVisibility(newVisibility);
        } else if (mLayers.containsKey(layerId)) {
            setLayerVisibility(mLayers.get(layerId), newVisibility);
        }

    }

    @Override
    public boolean isLayerVisible(MarkerLayer layer) {
        assert layer != null;
        // Returns the layer's cached flag, not a value queried from the viewer.
        return layer.isVisible();
    }

    @Override
    public LocationConverter getLocationConverter() {
        return mConverter;
    }

    @Override
    public void setSensorLocationEnabled(boolean enable, Drawable icon) {
        // When enabling, the current-position layer is hidden and the sensor layer is set up
        // before the flag flips. The map is then centered on the marker, which
        // initSensorLocationLayer has just created or refreshed.
        if (enable) {
            setChevronVisibility(false);
            initSensorLocationLayer(icon);
            setSensorLocationEnabled(enable);
            acquireLocationManager();
            setMapCenter(mSensorMarker.getLocation());
        } else {
            // The sensor layer may not exist yet if sensor location was never enabled.
            if (mSensorLocationLayer != null) {
                setLayerVisibility(mSensorLocationLayer, false);
            }
            setChevronVisibility(true);
            releaseLocationManager();
            setSensorLocationEnabled(enable);
        }

        // Re-apply auto-centering so the camera behavior matches the sensor state.
        if (isAutoCenterEnabled()) {
            setAutoCenterEnabled(isAutoCenterEnabled());
        }
    }

    @Override
    public void registerMapEventCallbacks(MapEventCallbacks eventCallback) {
        // A listener that registers after the map is ready gets onMapConnected at once, so it does
        // not miss the event that already happened.
        synchronized (mLock) {
            mEventCallbacks.add(eventCallback);
            if (mIsMapReady) {
                eventCallback.onMapConnected(this);
            }
        }
    }

    @Override
    public void onResume() {
        mMapViewer.SetActive(true);
    }

    @Override
    public void onPause() {
        mMapViewer.SetActive(false);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag first turns camera setters into no-ops during the rest of teardown.
        mIsMapReady = false;
        // Sensor location is switched off first, so that location updates are released too.
        setSensorLocationEnabled(false);
        releaseLocationManager();
        if (mOverlay != null) {
            mOverlay.releaseResources();
        }
        // Pending connect or disconnect tasks are dropped so they cannot run against the deleted
        // viewer.
        mHandler.removeCallbacks(mNotifyConnectedTask);
        mHandler.removeCallbacks(mNotifyDisconnectedTask);
        // After this point mMapViewer is null, and any call that uses it throws
        // NullPointerException.
        mMapViewer.delete();
        mMapViewer = null;
        mConnectionObserver = null;
    }

    @Override
    public boolean isMapReady() {
        return mIsMapReady;
    }

    @Override
    public RenderableLayer getRenderableLayer() {
        RenderableLayer layer = null;
        if (mOverlay == null) {
            Log.d(MapControllerRichfield.class.getSimpleName(), "RenderableLayer doesn't exist.");
        } else {
            layer = mOverlay.getRootRenderableLayer();
        }
        return layer;
    }

    @Override
    public void setId(int id) {
        this.mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setMapScale(int mapScale) {
        // Clamps into [MINIMUM_SCALE, MAXIMUM_SCALE]; for example 100 becomes 500, so setScale's
        // positive check always passes on this path.
        setScale(MathUtils.clamp(mapScale, MINIMUM_SCALE, MAXIMUM_SCALE));
    }

    @Override
    public int getMapScale() {
        // The viewer's long scale is cast to int.
        return (int) mMapViewer.GetViewControl().GetAbsoluteScale();
    }

    void setViewDimensions(int width, int height) {
        mMapViewWidth = width;
        mMapViewHeight = height;
    }

    @Override
    protected void updateSensorLocation(Location location) {
        try {
            // Assumes initSensorLocationLayer has already created the marker and layer; marker
            // failures are only logged.
            mSensorMarker.setLocation(location);
            mSensorLocationLayer.updateMarker(mSensorMarker);
        } catch (MarkerOperationException e) {
            Log.e(MapControllerRichfield.class.getSimpleName(), "Can't update marker inside a layer: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void setScale(long scale) {
        // Rejects zero and negative scales before anything reaches the viewer.
        if (scale <= 0) {
            throw new IllegalArgumentException("Scale value should be larger than zero.");
        }
        CMapViewer2ViewControl viewControl = mMapViewer.GetViewControl();
        viewControl.SetAbsoluteScale(scale);
    }

    @Override
    protected long getDefaultMarkerLayer() {
        return mDefaultLayerId;
    }

    @Override
    protected void autoCenterMap(@NonNull Location location) {
        // Goes through setMapCenter, so auto-centering has no effect while the map is not ready.
        setMapCenter(location);
    }

    private final Runnable mNotifyConnectedTask = new Runnable() {
        @Override
        public void run() {
            // The flag is set before onMapReady because the setters it replays check isMapReady.
            mIsMapReady = true;
            onMapReady();
            notifyMapIsConnected();
        }
    };

    private final Runnable mNotifyDisconnectedTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that setters called from disconnect listeners become no-ops.
            mIsMapReady = false;
            // Kept, with any later setZoomLevel, for onMapReady to restore on reconnect.
            mCurrentZoomLevel = getZoomLevel();
            notifyMapIsDisconnected();
        }
    };

    private void notifyNewLayerAdded(long id) {
        // While sensor location is on, the new id is passed to the sensor layer's setLayerOrder.
        if (isSensorLocationEnabled()) {
            mSensorLocationLayer.setLayerOrder(id);
        }
    }

    private void notifyMapIsConnected() {
        synchronized (mLock) {
            for (MapEventCallbacks eventCallback : mEventCallbacks) {
                // Null entries are skipped while iterating the weak-keyed set.
                if (eventCallback != null) {
                    eventCallback.onMapConnected(this);
                }
            }
        }
    }

    private void onMapReady() {
        // Each getter returns the saved base state and each setter pushes it to the freshly
        // connected viewer.
        this.setAutoCenterEnabled(isAutoCenterEnabled());
        this.setPanEnabled(isPanEnabled());
        this.setZoomEnabled(isZoomEnabled());
        this.setZoomLevel(mCurrentZoomLevel);

        if (mLastMapCenterLocation != null) {
            setMapCenter(mLastMapCenterLocation);
        }

        // Stock layers are reset on every connect: route and traffic follow the saved flags, while
        // junctions, favorites, work and home icons are hidden.
        setDefaultColorScheme();
        setRouteVisibility(mIsRouteVisible);
        setTrafficVisibility(mIsTrafficVisible);
        setJunctionsVisibility(false);
        setFavoriteLocationsVisibility(false);
        setWorkIconVisibility(false);
        setHomeIconVisibility(false);
    }

    protected IMapViewer2ConnectionObserver mConnectionObserver = new IMapViewer2ConnectionObserver() {

        @SuppressFBWarnings(
                value = "NM_METHOD_NAMING_CONVENTION",
                justification = "Method is from external library")
        @Override
        public void OnMapViewer2ConnectedToNavKit(CMapViewer2 aMapViewer) {
            // Observer callbacks only post to the handler; all state changes happen on the main
            // thread.
            mHandler.post(mNotifyConnectedTask);
        }

        @SuppressFBWarnings(
                value = "NM_METHOD_NAMING_CONVENTION",
                justification = "Method is from external library")
        @Override
        public void OnMapViewer2ConnectionToNavKitLost(CMapViewer2 aMapViewer) {
            mHandler.post(mNotifyDisconnectedTask);
        }
    };

    private void setDefaultColorScheme() {
        // Loads the first stock scheme whose name contains "2D_day"; if none matches, the current
        // scheme stays.
        String[] stockColorSchemes = mMapViewer.GetColorScheme().GetStockColorSchemes();
        for (String schemeName : stockColorSchemes) {
            if (schemeName.contains("2D_day")) {
                mMapViewer.GetColorScheme().LoadColorScheme(schemeName);
                break;
            }
        }
    }

    @Override
    protected void setRouteVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        // The stock enum's ordinal is used as the viewer's layer id.
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerActiveRoute.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerDepartureIcon.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerDestinationIcon.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerWaypointIcons.ordinal(), visibility);
        // Safety cameras and heavy-vehicle restrictions follow route visibility, while black-spot,
        // danger and risk zones are hidden in every case.
        setSafetyCamerasLayersVisibility(visibility);
        setRestrictedRoadsVisibility(visibility);
        hideBlackSpots();
    }

    private void setSafetyCamerasLayersVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_MobileCamera.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_LikelyMobileCamera.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_FixedCamera.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_SpeedEnforcementZone.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_RedLightCamera.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_AverageSpeedZone.ordinal(), visibility);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_TrafficRestrictionCamera.ordinal(), visibility);
    }

    private void hideBlackSpots() {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_AccidentBlackspot.ordinal(), false);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_DangerZone.ordinal(), false);
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_RiskZone.ordinal(), false);
    }

    @Override
    protected void setTrafficVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerTraffic.ordinal(), visibility);
    }

    private void setJunctionsVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerJunctionsView.ordinal(), false);
    }

    private void setFavoriteLocationsVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerFavoriteLocations.ordinal(), false);
    }

    private void setHomeIconVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerHomeIcon.ordinal(), false);
    }

    private void setWorkIconVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerWorkIcon.ordinal(), false);
    }

    private void setRestrictedRoadsVisibility(boolean visibility) {
        // Passes the flag to the visual-features configuration, not to a layer.
        mMapViewer.GetVisualFeaturesConfiguration().SetShowHeavyVehicleRestrictionsOnRoads(visibility);
    }

    private void setChevronVisibility(boolean visibility) {
        CMapViewer2Layers layers = mMapViewer.GetLayers();
        // Toggles the current-position layer, which is hidden while the sensor marker is shown.
        layers.SetLayerVisibility(TiMapViewer2StockLayer.EiMapViewer2LayerCurrentPosition.ordinal(), visibility);
    }

    private void initSensorLocationLayer(Drawable icon) {
        // The first call creates the layer and marker and adds the marker. Later calls show the
        // existing layer again and push a possibly new icon through updateMarker.
        if (mSensorLocationLayer == null) {
            mSensorLocationLayer = new MarkerLayerRichfield(mMapViewer);
            mSensorMarker = new LocationMarker(mSensorLocationLayer);
            try {
                mSensorLocationLayer.addMarker(mSensorMarker);
                mSensorMarker.setIcon(mContext, icon);
            } catch (FileNotFoundException e) {
                Log.e(MapControllerRichfield.class.getSimpleName(), "Can't set icon for a marker: " + e.getLocalizedMessage());
            } catch (MarkerOperationException e) {
                Log.e(MapControllerRichfield.class.getSimpleName(), "Can't set icon for a marker: " + e.getLocalizedMessage());
            }
        } else {
            setLayerVisibility(mSensorLocationLayer, true);
            try {
                mSensorMarker.setIcon(mContext, icon);
                mSensorLocationLayer.updateMarker(mSensorMarker);
            } catch (FileNotFoundException e) {
                Log.e(MapControllerRichfield.class.getSimpleName(), "Can't set icon for a marker: " + e.getLocalizedMessage());
            } catch (MarkerOperationException e) {
                Log.e(MapControllerRichfield.class.getSimpleName(), "Can't set icon for a marker: " + e.getLocalizedMessage());
            }
        }
        // The marker is seeded with the last known location when there is one; otherwise it keeps
        // its previous location.
        Location loc = getCurrentLocation();
        if (loc != null) {
            try {
                mSensorMarker.setLocation(loc);
            } catch (MarkerOperationException e) {
                Log.e(MapControllerRichfield.class.getSimpleName(), "Can't set location for sensor marker: " + e.getLocalizedMessage());
            }
        }
    }

    private void notifyMapIsDisconnected() {
        synchronized (mLock) {
            for (MapEventCallbacks eventCallback : mEventCallbacks) {
                if (eventCallback != null) {
                    eventCallback.onMapDisconnected();
                }
            }
        }
    }

    private static double calculateTopLeftLatitude(int latitudeMicroDegrees) {
        // Clamped from below only, so a value beneath -90.0 becomes -90.0.
        return Math.max(LocationConverterRichfield.fromMicroDegreesToDecimal(latitudeMicroDegrees), -90.0);
    }

    private static double calculateTopLeftLongitude(int longitudeMicroDegrees) {
        return Math.max(LocationConverterRichfield.fromMicroDegreesToDecimal(longitudeMicroDegrees), -180.0);
    }

    private static double calculateBottomRightLatitude(int latitudeMicroDegrees) {
        return LocationConverterRichfield.fromMicroDegreesToDecimal(latitudeMicroDegrees);
    }

    private static double calculateBottomRightLongitude(int longitudeMicroDegrees) {
        // Clamped from above only, so a value over 179.9999 becomes 179.9999.
        return Math.min(LocationConverterRichfield.fromMicroDegreesToDecimal(longitudeMicroDegrees), 179.9999);
    }

}
