package com.obsatro.pnd.maplib;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for all the map controller specializations. Contains functionality common to all the
 * map renderers.
 */
abstract class BaseMapController implements MapController {

    protected static final int DEFAULT_ZOOM_LEVEL = 16;

    private static final String TEST_PROVIDER_NAME = "TomTomTest";

    private static final String TAG = BaseMapController.class.getSimpleName();

    /**
     * Scale per zoom level, indexed by level. Each entry is half the previous one, from 524288000
     * at level 0 down to 500 at level 20, so the default level 16 gives 8000.
     */
    protected static final long[] SCALE =
    { 524288000, 262144000, 131072000,
        65536000,  32768000,  16384000,   8192000,   4096000, 2048000,
        1024000,    512000,    256000,    128000,     64000,   32000,
        16000,       8000,      4000,      2000,      1000,      500
    };

    /* auto center */
    private boolean mIsAutoCenterEnabled;
    /**
     * Copy-on-write lists let a listener add listeners during a callback without a
     * ConcurrentModificationException. The same listener added twice is called twice.
     */
    private final List<OnAutoCenterChangedListener> mAutoCenterListeners = new CopyOnWriteArrayList<OnAutoCenterChangedListener>();

    /* zoom */
    private final List<OnZoomEnabledChangedListener> mZoomEnabledListeners = new CopyOnWriteArrayList<OnZoomEnabledChangedListener>();
    private int mCurrentZoomLevel = DEFAULT_ZOOM_LEVEL;
    private boolean mIsUserAllowedToZoom = true;

    /* pan */
    private final List<OnPanEnabledChangedListener> mPanEnabledListeners = new CopyOnWriteArrayList<OnPanEnabledChangedListener>();
    private boolean mIsPanEnabled = true;
    private boolean mUserPanningDisablesAutoCenter;

    protected final Map<Long, MarkerLayer> mLayers = new HashMap<Long, MarkerLayer>();

    /* Type of the sensor: boolean. Indicating whether the map should use sensor location data. */
    private boolean mIsSensorLocationEnabled = false;

    /* Location provider name. */
    private String mLocationProviderName;

    /* Application context */
    protected final Context mContext;

    @Nullable
    private SensorLocationManager mSensorLocationManager;

    /**
     * Creates a new map controller.
     *
     * @param context Application context.
     */
    protected BaseMapController(@NonNull final Context context) {
        mContext = context;
    }

    /**
     * Set user zooming enabled.
     */
    @Override
    public void setZoomEnabled(boolean enable) {
        // Ignored until the map is ready. Listeners run before the field changes, so
        // isZoomEnabled() inside a callback still returns the old value.
        if (isMapReady()) {
            Log.d(TAG, (enable ? "Enable" : "Disable") + " user zooming");

            if (mIsUserAllowedToZoom != enable) {
                // State changes, send callbacks
                for (OnZoomEnabledChangedListener listener : mZoomEnabledListeners) {
                    listener.onZoomEnabledChanged(enable);
                }
            }
            mIsUserAllowedToZoom = enable;
        }
    }

    /**
     * Check if user zooming is enabled.
     */
    @Override
    public boolean isZoomEnabled() {
        return mIsUserAllowedToZoom;
    }

    /**
     * Set the current map zoom level.
     *
     * @param level the new zoom level
     */
    @Override
    public void setZoomLevel(int level) {
        if (isMapReady()) {
            // The level is clamped only when the map is ready; before that it is stored as given.
            // SCALE has 21 entries, so the clamped level must lie within 0..20.
            mCurrentZoomLevel = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), level));

            if (mCurrentZoomLevel != level) {
                Log.w(TAG, "Zoom level " + level + " out of range [" + getMinZoomLevel() + ", "
                        + getMaxZoomLevel() + "]");
            }

            setScale(SCALE[mCurrentZoomLevel]);
        } else {
            mCurrentZoomLevel = level;
        }
    }

    /**
     * Set zoom change notification listener.
     *
     * @param onZoomEnabledChangedListener the zoom change notification listener
     */
    @Override
    public void addOnZoomEnabledChangedListener(
            OnZoomEnabledChangedListener onZoomEnabledChangedListener) {
        mZoomEnabledListeners.add(onZoomEnabledChangedListener);
    }

    /**
     * Set user panning enabled.
     */
    @Override
    public void setPanEnabled(boolean enable) {
        // Same rules as setZoomEnabled: ignored before the map is ready, and listeners still see
        // the old value.
        if (isMapReady()) {
            Log.d(TAG, (enable ? "Enable" : "Disable") + " user panning");

            if (mIsPanEnabled != enable) {
                // State changes, send callbacks
                for (OnPanEnabledChangedListener listener : mPanEnabledListeners) {
                    listener.onPanEnabledChanged(enable);
                }
            }
            mIsPanEnabled = enable;
        }
    }

    /**
     * Check if user panning is enabled.
     */
    @Override
    public boolean isPanEnabled() {
        return mIsPanEnabled;
    }

    /**
     * Set pan change notification listener.
     *
     * @param onPanEnabledChangedListener
     *            the pan change notification listener
     */
    @Override
    public void addOnPanEnabledChangedListener(OnPanEnabledChangedListener onPanEnabledChangedListener) {
        mPanEnabledListeners.add(onPanEnabledChangedListener);
    }

    /**
     * Enable or disable auto center.
     *
     * @param enable true if auto center is to be enabled.
     */
    @Override
    public void setAutoCenterEnabled(boolean enable) {
        // Ignored until the map is ready. Listeners run before mIsAutoCenterEnabled changes.
        if (isMapReady()) {
            Log.d(TAG, (enable ? "Enable" : "Disable") + " auto center");
            if (mIsAutoCenterEnabled != enable) {
                // State changed, send callbacks
                for (final OnAutoCenterChangedListener listener : mAutoCenterListeners) {
                    listener.onAutoCenterChanged(enable);
                }
            }
            // Unregister from location updates
            releaseLocationManager();
            // Updates are unregistered first (only while sensor location is off) and registered
            // again below when enabling. Panning is re-enabled on every call, which may notify pan
            // listeners. With sensor location on, auto-centering turns panning off again.
            setPanEnabled(true);
            if (enable) {
                acquireLocationManager();
                Location location = getCurrentLocation();
                // An invalid location leaves the map where it is, but auto center is still
                // switched on.
                if (MapUtils.isValidLocation(location)) {
                    setMapCenter(location);
                } else {
                    Log.w(TAG, "Current location unavailable. Auto-centering not possible.");
                }
                if (mIsSensorLocationEnabled) {
                    setPanEnabled(false);
                }
            }
            mIsAutoCenterEnabled = enable;
        }
    }

    /**
     * @return true if auto center is enabled.
     */
    @Override
    public boolean isAutoCenterEnabled() {
        return mIsAutoCenterEnabled;
    }

    /**
     * Set an auto center change notification listener.
     *
     * @param onAutoCenterChangedListener the auto center change notification listener
     */
    @Override
    public void addOnAutoCenterChangedListener(
            OnAutoCenterChangedListener onAutoCenterChangedListener) {
        mAutoCenterListeners.add(onAutoCenterChangedListener);
    }

    @Override
    public MapOrientation getMapOrientation() {
        return MapOrientation.NORTH_UP;
    }

    @Override
    public void setUserPanDisablesAutoCenterEnabled(boolean enable) {
        mUserPanningDisablesAutoCenter = enable;
    }

    @Override
    public boolean isUserPanDisablesAutoCenterEnabled() {
        return mUserPanningDisablesAutoCenter;
    }

    @Override
    public void setMapCenterToCurrentLocation() {
        // Unlike auto center, the location is not checked for validity here; only null throws.
        Location location = getCurrentLocation();
        if (location == null) {
            throw new UnknownLocationException("Unable to acquire the current location. No provider available.");
        } else {
            setMapCenter(location);
        }
    }

    @Override
    public boolean isSensorLocationEnabled() {
        return mIsSensorLocationEnabled;
    }

    @Override
    public void removeMarkers(final long[] markers) {
        // A missing layer is logged, not thrown.
        MarkerLayer layer = getLayerWithId(getDefaultMarkerLayer());
        if (layer == null) {
            Log.e(TAG, "Unable to remove markers: Default layer doesn't exist.");
        } else {
            layer.removeMarkers(markers);
        }
    }

    @Override
    public void removeMarkers(final long layerId, long[] markers) {
        MarkerLayer layer = getLayerWithId(layerId);
        if (layer == null) {
            Log.e(TAG, "Unable to remove markers: Layer doesn't exist.");
        } else {
            layer.removeMarkers(markers);
        }
    }

    @Override
    public Marker getMarkerWithId(final long markerId) {
        Marker result = null;
        // HashMap iteration order is unspecified, so if the same marker id exists in several
        // layers, any one of them may be returned. The result is null when no layer has the id.
        for (MarkerLayer l : mLayers.values()) {
            result = l.getMarkerWithId(markerId);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    @Override
    public List<MarkerLayer> getLayers() {
        List<MarkerLayer> result = new ArrayList<MarkerLayer>(mLayers.values());
        // The default marker layer is never in the result. When it doesn't exist, nothing is
        // removed.
        result.remove(getLayerWithId(getDefaultMarkerLayer()));
        return result;
    }

    @Override
    public MarkerLayer getLayerWithId(final long layerId) {
        MarkerLayer result = null;
        // in case the layer id is unknown there is no layer to return.
        if (mLayers.containsKey(layerId)) {
            result = mLayers.get(layerId);
        }
        return result;
    }

    /**
     * Gets the current location.
     *
     * @return a {@link Location} object with the most recent position. Can be null
     *         if no position was found.
     */
    @Nullable
    protected Location getCurrentLocation() {
        final LocationManager lm = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is chosen once and reused on later calls. The test provider wins if it is
        // enabled. Otherwise the best enabled provider with fine accuracy and bearing is used.
        // Failing that, the network provider is used even if it is disabled, and the last known
        // location may then be null.
        if (TextUtils.isEmpty(mLocationProviderName)) {
            // select test provider
            if (lm.isProviderEnabled(TEST_PROVIDER_NAME)) {
                mLocationProviderName = TEST_PROVIDER_NAME;
            } else {
                // select best provider and check in case it has a valid name
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setBearingRequired(true);
                final String bestProvider = lm.getBestProvider(criteria, true);
                if (!TextUtils.isEmpty(bestProvider)) {
                    mLocationProviderName = bestProvider;
                } else {
                    // fallback to whatever is left
                    mLocationProviderName = LocationManager.NETWORK_PROVIDER;
                }
            }
        }
        return lm.getLastKnownLocation(mLocationProviderName);
    }

    /**
     * Gets the location manager, and sends location updates to this controller for further
     * processing.
     */
    protected void acquireLocationManager() {
        // The manager is created once and reused; each call registers a new listener in place of
        // the last one.
        if (mSensorLocationManager == null) {
            mSensorLocationManager = new SensorLocationManager(mContext);
        }

        mSensorLocationManager.registerLocationUpdates(new SensorLocationUpdateHandler.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // Updates go to the sensor location only while it is enabled. They recenter the
                // map only while auto center is on and the fix is valid.
                if (mIsSensorLocationEnabled) {
                    updateSensorLocation(location);
                }
                // update the map when auto-centering
                if (mIsAutoCenterEnabled && MapUtils.isValidLocation(location)) {
                    autoCenterMap(location);
                }
            }
        });
    }

    /**
     * Unregister from location updates if sensor location is disabled.
     * <p>
     * Does nothing if sensor location is enabled.
     */
    protected void releaseLocationManager() {
        // While sensor location is enabled, updates keep arriving so the sensor location stays
        // current.
        if (!mIsSensorLocationEnabled && mSensorLocationManager != null) {
            mSensorLocationManager.unregisterLocationUpdates();
        }
    }

    protected void setSensorLocationEnabled(boolean isEnabled) {
        mIsSensorLocationEnabled = isEnabled;
    }

    /**
     * Picks the nearest scale by absolute distance, then clamps it. Example: 1500 is 500 away from
     * both 2000 (level 18) and 1000 (level 19). The strict comparison keeps the first match, so
     * the result is 18.
     */
    protected int findZoomLevel(long scaleValue) {
        int result = 0;

        int minDelta = (int) Math.abs(SCALE[0] - scaleValue);
        for (int index = 1; index < SCALE.length; index++) {
            int delta = (int) Math.abs(SCALE[index] - scaleValue);
            if (delta < minDelta) {
                minDelta = delta;
                result = index;
            }
        }
        result = Math.min(getMaxZoomLevel(), Math.max(getMinZoomLevel(), result));
        return result;
    }

    protected abstract long getDefaultMarkerLayer();

    protected abstract void updateSensorLocation(Location location);

    protected abstract void setRouteVisibility(boolean visible);

    protected abstract void setTrafficVisibility(boolean visible);

    protected abstract void setScale(final long scale);

    /**
     * Called on location updates. Sets the new represented location and updates the map view.
     *
     * @param location A new location.
     */
    protected abstract void autoCenterMap(@NonNull Location location);
}
