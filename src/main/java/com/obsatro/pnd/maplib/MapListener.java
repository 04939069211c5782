package com.obsatro.pnd.maplib;

/**
 * Receives the touch events of a {@link MapView}.
 */
public interface MapListener {

    /**
     * The kinds of touch that are reported.
     */
    enum TouchType {
        SINGLE_TAP, DOUBLE_TAP, LONG_PRESS_BEGIN, LONG_PRESS_END
    }

    /**
     * The map was dragged from the previous to the new position, in view pixels.
     */
    void onDrag(int prevX, int prevY, int newX, int newY);

    /**
     * The map was touched where no renderable or marker is.
     */
    void onMapTouched(int x, int y, TouchType touchType);

    /**
     * A marker was touched.
     */
    void onMarkerSelected(Marker marker, TouchType touchType);

    /**
     * A renderable was touched at the given position, in view pixels.
     */
    void onRenderableSelected(Renderable renderable, int x, int y, TouchType touchType);
}
