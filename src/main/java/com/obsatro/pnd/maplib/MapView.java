package com.obsatro.pnd.maplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.utils.ConfigChooser;
import com.obsatro.mapviewer2.utils.ContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * MapView provides rendered map data, along with a method for asynchronous
 * notification when the view is ready to be used.
 */
public class MapView extends GLSurfaceView {
    private static final String TAG = MapView.class.getSimpleName();
    private static final Version VERSION = new Version(16, 0);
    /**
     * The superclass state is nested under this key. The map settings sit beside it in the same
     * Bundle.
     */
    private static final String SAVED_INSTANCE = "saved-instance";
    private static final String SAVED_AUTO_CENTER = "saved-auto-center";
    private static final String SAVED_PAN_ENABLED = "saved-pan-enabled";
    private static final String SAVED_ZOOM_ENABLED = "saved-zoom-enabled";
    private static final String SAVED_ZOOM_LEVEL = "saved-zoom-level";
    private static final String SAVED_LAT = "saved-lat";
    private static final String SAVED_LON = "saved-lon";

    private final MapController mMapController;
    private MapGestureListener mMapGestureListener;
    /**
     * This list is shared by reference with the action listener, so add and remove take effect
     * there at once.
     */
    private final List<MapListener> mMapListenerList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only the Richfield controller receives the view size. It gets it again after every layout
     * pass.
     */
    @NonNull
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Ensure that the {@link MapControllerRichfield} knows about the View's
            // dimensions.
            if (mMapController instanceof MapControllerRichfield) {
                ((MapControllerRichfield) mMapController).setViewDimensions(getWidth(), getHeight());
            }
        }
    };

    /**
     * Standard Android View constructor.
     * <p>
     * Used automatically when inflating from xml
     *
     * @param context The Context for the View
     * @param attrs Attribute set specified in xml for the view
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        assert context != null;

        // In layout-editor preview no controller or gesture listener is created, and
        // mMapController stays null.
        if (!isInEditMode()) {
            if (MapControllerRichfield.isRichfieldCapable()) {
                // Used when attrs is null or the attribute is missing.
                int reflectionPort = -1;
                if (attrs != null) {
                    reflectionPort = attrs.getAttributeIntValue(null, "reflectionPort",
                        reflectionPort);
                }
                mMapController = initRichfield(context, reflectionPort);
            } else {
                // initMichi returns null when the renderer fails to initialise.
                mMapController = initMichi(context);
            }
        } else {
            mMapController = null;
        }

        // Registered in every mode, and removed again in onDestroy.
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Retrieve the library version for this build
     *
     * @return An instance of Version representing the library version for this build
     */
    public static Version getVersion() {
        return VERSION;
    }

    /**
     * Add a listener that will receive the map view events.
     */
    public void addMapListener(MapListener mapListener) {
        mMapListenerList.add(mapListener);
    }

    /**
     * Remove a listener that is currently registered to receive the map view events.
     */
    public void removeMapListener(MapListener mapListener) {
        mMapListenerList.remove(mapListener);
    }

    /**
     * Method to pass on all the listeners to any other objects
     * @return An iterator over all of the listeners attached to this map
     */
    Iterator<MapListener> enumerateMapListeners() {
        // A synchronized list does not lock its iterator. Callers must synchronize on the list
        // while they iterate.
        return mMapListenerList.iterator();
    }

    /**
     * Initialize MapView and retrieve MapController.
     * <p>
     * Registers callbacks that are notified about the MapController's events.
     *
     * @param eventCallbacks The MapEventCallbacks to be called when the MapController is ready.
     */
    public void getMapControllerAsync(MapEventCallbacks eventCallbacks) {
        // Without a controller (the renderer failed to initialise) the callbacks never fire.
        if (mMapController != null) {
            mMapController.registerMapEventCallbacks(eventCallbacks);
        }
    }

    /**
     * Initialize MapView and retrieve MapController with a particular ID
     *
     * @param id An ID to be associated with the MapView instance
     * @param eventCallbacks The MapEventCallbacks to be called when the MapController is ready.
     */
    public void getMapControllerAsync(int id, MapEventCallbacks eventCallbacks) {
        // The ID is set before the callbacks are registered.
        if (mMapController != null) {
            mMapController.setId(id);
            mMapController.registerMapEventCallbacks(eventCallbacks);
        }
    }

    /**
     * Determine whether this MapView is ready.
     * <p>
     * @return true if ready
     */
    public boolean isReady() {
        return mMapController != null && mMapController.isMapReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapController != null) {
            mMapController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapController != null) {
            mMapController.onPause();
        }
    }

    public void onDestroy() {
        // Clean up all resources
        if (mMapController != null) {
            mMapController.onDestroy();
        }
        if (mMapGestureListener != null) {
            mMapGestureListener.onDestroy();
        }

        // Remove the OnGlobalLayoutListener to be nice.
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * When neither panning nor zooming is allowed, or the map is not ready, the event is not
     * consumed. It can then reach views behind the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // User can still use UI controls so map does not have to be enabled.
        return (isReady() && isUserInteractionAllowed()) ?
                mMapGestureListener.onTouch(event) : false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Save important parameters to restore the map to its previous state
        final Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_INSTANCE, super.onSaveInstanceState());
        // Without a controller (the renderer failed to initialise) only the view's own state is
        // saved.
        if (mMapController == null) {
            return bundle;
        }
        // The three flags are always saved. Zoom and centre are saved only when the map is ready,
        // because only then do they hold real values.
        bundle.putBoolean(SAVED_AUTO_CENTER, mMapController.isAutoCenterEnabled());
        bundle.putBoolean(SAVED_PAN_ENABLED, mMapController.isPanEnabled());
        bundle.putBoolean(SAVED_ZOOM_ENABLED, mMapController.isZoomEnabled());

        // Only save valid values.
        if (mMapController.isMapReady()) {
            bundle.putInt(SAVED_ZOOM_LEVEL, mMapController.getZoomLevel());
            final Location mapCenter = mMapController.getMapCenter();
            bundle.putDouble(SAVED_LAT, mapCenter.getLatitude());
            bundle.putDouble(SAVED_LON, mapCenter.getLongitude());
        }

        return bundle;
    }

    @Override
    @SuppressLint("Assert")
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState.
        assert state instanceof Bundle;
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(SAVED_INSTANCE));
        if (mMapController == null) {
            return;
        }
        mMapController.setAutoCenterEnabled(bundle.getBoolean(SAVED_AUTO_CENTER));
        mMapController.setPanEnabled(bundle.getBoolean(SAVED_PAN_ENABLED));
        mMapController.setZoomEnabled(bundle.getBoolean(SAVED_ZOOM_ENABLED));

        // Only restore valid values.
        final int zoomLevel = bundle.getInt(SAVED_ZOOM_LEVEL, -1);
        if (zoomLevel != -1) {
            mMapController.setZoomLevel(zoomLevel);
        }
        // The defaults sit one degree below the valid range (-91 and -181). A missing centre
        // therefore fails isValidLocation and the map centre is left unchanged.
        final double lat = bundle.getDouble(SAVED_LAT, MapUtils.MIN_LATITUDE - 1);
        final double lon = bundle.getDouble(SAVED_LON, MapUtils.MIN_LONGITUDE - 1);
        if (MapUtils.isValidLocation(lat, lon)) {
            mMapController.setMapCenter(lat, lon);
        }
    }

    /**
     * Check to see if map interaction should be allowed.
     * <p>
     * User should not be able to interact with the map if the panning or zooming has been been
     * disabled. However, the user should still be able to interact with the buttons.
     *
     * @return true if user interaction should be allowed.
     */
    private boolean isUserInteractionAllowed() {
        // Either permission alone is enough to pass touches to the gesture listener.
        return mMapController.isPanEnabled() || mMapController.isZoomEnabled();
    }

    /**
     * Initialise the MapView with Richfield
     *
     * @param context of the application or activity
     * @param reflectionPort port number taken from the "reflectionPort" layout attribute
     * @return MapControllerRichfield instance with which we control the Richfield map
     */
    private MapController initRichfield(@NonNull Context context, int reflectionPort) {
        final MapControllerRichfield mapController = new MapControllerRichfield(context,
                reflectionPort);
        final MapViewer2Wrapper mapViewer = mapController.getMapViewer();

        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer.
        setEGLContextFactory(new ContextFactory(ConfigChooser.GLES_V2));
        setEGLConfigChooser(new ConfigChooser(ConfigChooser.GLES_V2, ConfigChooser.FORMAT_RGB565, 16, true));
        // Keeps the EGL context across onPause where the device allows it, so GL resources need
        // not be rebuilt.
        setPreserveEGLContextOnPause(true);
        setRenderer(mapViewer);
        mMapGestureListener = new MapGestureListener(context,
                new MapActionListenerImp(mapViewer, mapController, mMapListenerList));
        return mapController;
    }

    /**
     * Initialise the MapView with Michi
     *
     * @param context of the application or activity
     * @return MapControllerMichi instance with which we control the Michi map
     */
    private MapController initMichi(@NonNull Context context) {
        MapControllerMichi mapController = null;
        try {
            mapController = new MapControllerMichi(this, this);
        } catch (InitialisationException e) {
            // The caller stores this null as the controller, and no gesture listener is created.
            Log.e(TAG, "Unable to initialise Michi renderer. " + e);
            return null;
        }

        setEGLContextFactory(new ContextFactory(ConfigChooser.GLES_V2));
        setEGLConfigChooser(new ConfigChooser(ConfigChooser.GLES_V2, ConfigChooser.FORMAT_RGBA8888, 24, true));
        setPreserveEGLContextOnPause(true);
        setRenderer(mapController);
        // GLSurfaceView only accepts a render mode after setRenderer. With this mode, frames are
        // drawn only when a render is requested.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mMapGestureListener = new MapGestureListener(context,
                new MapActionListenerImp(mapController.getHolder(), mapController, mMapListenerList));
        return mapController;
    }
}
