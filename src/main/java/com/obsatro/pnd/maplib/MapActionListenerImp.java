/*
 * Routes the gestures of one map view to a renderer-specific MapActionListener, which the
 * constructor picks: MapActionsRichfield for a map viewer, or the inner MichiActions for a map
 * holder. Drags, pinches and double-tap zoom are passed on only while the controller's pan or zoom
 * switch allows it, and drags are the only gesture reported to the map listeners. Taps, double
 * taps and long presses then go through handleTouch. It asks the renderer to select a renderable,
 * then a marker, and reports a map touch when neither is selected. The mMarkerSelected flag links
 * handleTouch with the selection callbacks, so it carries one touch at a time.
 */
package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.Point;

import java.util.List;

/**
 * Applies the pan and zoom switches of the controller to the gestures, hands them on to the
 * renderer and tells the map listeners about them. Touches select a renderable first, then a
 * marker; a touch that selects neither is reported as a touch on the map.
 */
class MapActionListenerImp implements MapActionListener {

    /**
     * The renderer-specific actions; every gesture and selection method of this class delegates to
     * them.
     */
    @NonNull
    private final MapActionListener mActions;
    @NonNull
    private final MapController mController;
    /**
     * Shared with the MapView; iterated only while holding its lock.
     */
    @NonNull
    private final List<MapListener> mListeners;
    /**
     * Set by onMarkerSelected, or by MichiActions, during one handleMarkerTouch call; handleTouch
     * clears it just before that call and reads it right after.
     */
    private boolean mMarkerSelected;

    /**
     * Richfield variant: the actions get this listener so they can report selections back through
     * onMarkerSelected and onRenderableSelected.
     */
    MapActionListenerImp(@NonNull final MapViewer2Wrapper mapViewer,
            @NonNull final MapController controller, @NonNull final List<MapListener> listeners) {
        mController = controller;
        mListeners = listeners;
        mActions = new MapActionsRichfield(this, controller, mapViewer);
    }

    /**
     * Michi variant: MichiActions is an inner class and reaches mController, mMarkerSelected and
     * onRenderableSelected directly.
     */
    MapActionListenerImp(@NonNull final MapHolder mapHolder,
            @NonNull final MapController controller, @NonNull final List<MapListener> listeners) {
        mController = controller;
        mListeners = listeners;
        mActions = new MichiActions(mapHolder);
    }

    @Override
    public void startTranslation(final int x, final int y) {
        mActions.startTranslation(x, y);
    }

    @Override
    public void endTranslation() {
        mActions.endTranslation();
    }

    @Override
    public void onDrag(final int startX, final int startY, final int endX, final int endY) {
        // With pan disabled the drag is dropped entirely, so the listeners hear nothing of it
        // either.
        if (mController.isPanEnabled()) {
            mActions.onDrag(startX, startY, endX, endY);
            // Locks the shared list, as the MapView does, so listeners can't be added or removed
            // during the loop.
            synchronized (mListeners) {
                for (final MapListener listener : mListeners) {
                    listener.onDrag(startX, startY, endX, endY);
                }
            }
        }
    }

    @Override
    public void onPinch(final int x, final int y, final float factor) {
        // Pinches are only applied to the map, never reported to the map listeners.
        if (mController.isZoomEnabled()) {
            mActions.onPinch(x, y, factor);
        }
    }

    @Override
    public void onTap(final int x, final int y) {
        mActions.onTap(x, y);
        handleTouch(x, y, MapListener.TouchType.SINGLE_TAP);
    }

    @Override
    public void onDoubleTap(final int x, final int y) {
        // Only the zoom step depends on the switch; the double tap is still offered for selection
        // below.
        if (mController.isZoomEnabled()) {
            mActions.onDoubleTap(x, y);
        }
        handleTouch(x, y, MapListener.TouchType.DOUBLE_TAP);
    }

    @Override
    public void onLongPress(final int x, final int y) {
        mActions.onLongPress(x, y);
        handleTouch(x, y, MapListener.TouchType.LONG_PRESS_BEGIN);
    }

    @Override
    public void onLongPressReleased(final int x, final int y) {
        mActions.onLongPressReleased(x, y);
        handleTouch(x, y, MapListener.TouchType.LONG_PRESS_END);
    }

    @Override
    public void handleMarkerTouch(final int x, final int y, final MapListener.TouchType touchType) {
        mActions.handleMarkerTouch(x, y, touchType);
    }

    @Override
    public boolean handleRenderableTouch(final int x, final int y,
            final MapListener.TouchType touchType) {
        return mActions.handleRenderableTouch(x, y, touchType);
    }

    /**
     * Called by the renderer's actions when a marker was selected.
     */
    void onMarkerSelected(final Marker marker, final MapListener.TouchType touchType) {
        mMarkerSelected = true;
        synchronized (mListeners) {
            for (final MapListener listener : mListeners) {
                listener.onMarkerSelected(marker, touchType);
            }
        }
    }

    /**
     * Called by the renderer's actions when a renderable was selected.
     */
    void onRenderableSelected(final Renderable renderable, final int x, final int y,
            final MapListener.TouchType touchType) {
        synchronized (mListeners) {
            for (final MapListener listener : mListeners) {
                listener.onRenderableSelected(renderable, x, y, touchType);
            }
        }
    }

    /**
     * Renderables win over markers: when one is selected, markers are not asked and no map touch
     * is reported. The flag is cleared before the markers are asked, because an earlier touch may
     * have left it set. For example, a double tap on Michi selects no marker, so the flag stays
     * false and the listeners get onMapTouched with DOUBLE_TAP.
     */
    private void handleTouch(final int x, final int y, final MapListener.TouchType touchType) {
        if (!handleRenderableTouch(x, y, touchType)) {
            mMarkerSelected = false;
            handleMarkerTouch(x, y, touchType);
            if (!mMarkerSelected) {
                synchronized (mListeners) {
                    for (final MapListener listener : mListeners) {
                        listener.onMapTouched(x, y, touchType);
                    }
                }
            }
        }
    }

    /**
     * The map actions of the Michi renderer, through the map holder's interaction. Its marker
     * listeners tell the map listeners themselves.
     */
    private final class MichiActions implements MapActionListener {
        /**
         * Horizontal pixel distance used to derive the touch radius, as on Richfield.
         */
        private static final int TOUCH_OFFSET_PIXELS = 11;

        @NonNull
        private final MapHolder mMapHolder;
        /**
         * Pixel position where the current translation began; drags are sent to the map as offsets
         * from it.
         */
        private int mStartX;
        private int mStartY;
        /**
         * True from the first onPinch of a gesture until endTranslation, so pinchBegin is sent
         * once per gesture.
         */
        private boolean mIsPinching;
        /**
         * The change of the finger distance since the pinch began.
         */
        private float mPinchRatio;

        private MichiActions(@NonNull final MapHolder mapHolder) {
            mMapHolder = mapHolder;
        }

        @Override
        public void startTranslation(final int x, final int y) {
            mStartX = x;
            mStartY = y;
            getInteraction().panBegin(new Point(x, y));
        }

        @Override
        public void endTranslation() {
            final Interaction interaction = getInteraction();
            // A pinch is closed before the pan it happens within.
            if (mIsPinching) {
                mIsPinching = false;
                interaction.pinchEnd(0);
            }
            interaction.panEnd(new Point(0, 0));
        }

        @Override
        public void onDrag(final int startX, final int startY, final int endX, final int endY) {
            // Michi takes the total offset since panBegin, not the step: start (100, 200) and end
            // (130, 180) give panUpdate(30, -20). The drag's own start point is not used.
            getInteraction().panUpdate(new Point(endX - mStartX, endY - mStartY));
        }

        @Override
        public void onPinch(final int x, final int y, final float factor) {
            final Interaction interaction = getInteraction();
            final Point focus = new Point(x, y);
            if (!mIsPinching) {
                mIsPinching = true;
                mPinchRatio = 1.0f;
                interaction.pinchBegin(focus);
            }
            // The factors are per call, so they are multiplied into a ratio since the pinch began:
            // factors 1.1 then 1.2 send 1.1 and then 1.32.
            mPinchRatio *= factor;
            interaction.pinchUpdate(focus, mPinchRatio);
        }

        /**
         * Taps reach Michi through handleMarkerTouch instead, as long presses do.
         */
        @Override
        public void onTap(final int x, final int y) {
        }

        @Override
        public void onDoubleTap(final int x, final int y) {
            getInteraction().doubleTap(new Point(x, y));
        }

        @Override
        public void onLongPress(final int x, final int y) {
        }

        @Override
        public void onLongPressReleased(final int x, final int y) {
        }

        @Override
        public void handleMarkerTouch(final int x, final int y,
                final MapListener.TouchType touchType) {
            final Interaction interaction = getInteraction();
            final Point point = new Point(x, y);
            // The interaction returns whether a marker took the touch, and that sets the outer
            // class's flag that handleTouch checks. DOUBLE_TAP and any other type leave the flag
            // unchanged.
            switch (touchType) {
                case SINGLE_TAP:
                    mMarkerSelected = interaction.tap(point);
                    break;
                case LONG_PRESS_BEGIN:
                    mMarkerSelected = interaction.longPress(point);
                    break;
                case LONG_PRESS_END:
                    mMarkerSelected = interaction.longPressRelease(point);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean handleRenderableTouch(final int x, final int y,
                final MapListener.TouchType touchType) {
            final Map map = mMapHolder.getMap();
            final Coordinate position = map.screenToCoordinate(new Point(x, y));
            // The touch radius is the longitude span of TOUCH_OFFSET_PIXELS pixels to the right of
            // the touch, so in degrees it shrinks as the map zooms in.
            final Coordinate besidePosition =
                    map.screenToCoordinate(new Point(x + TOUCH_OFFSET_PIXELS, y));
            // Longitude goes first and latitude second, both in decimal degrees.
            final double[] touchPoint = {position.getLongitude(), position.getLatitude()};
            final Renderable hitRenderable = mController.getRenderableLayer()
                    .selectTopMostRenderableAt(touchPoint,
                            Math.abs(besidePosition.getLongitude() - position.getLongitude()));
            // A hit is reported to the listeners here, before true is returned.
            if (hitRenderable != null) {
                onRenderableSelected(hitRenderable, x, y, touchType);
            }
            return hitRenderable != null;
        }

        private Interaction getInteraction() {
            return mMapHolder.getInteraction();
        }
    }
}
