package com.obsatro.pnd.maplib;

/**
 * The map actions the gesture listener triggers, implemented per renderer. Positions are in view
 * pixels.
 */
interface MapActionListener {

    void startTranslation(int x, int y);

    void endTranslation();

    void onDrag(int startX, int startY, int endX, int endY);

    /**
     * @param factor The change of the finger distance since the previous call.
     */
    void onPinch(int x, int y, float factor);

    void onTap(int x, int y);

    void onDoubleTap(int x, int y);

    void onLongPress(int x, int y);

    void onLongPressReleased(int x, int y);

    /**
     * Selects the marker at the position, if any.
     */
    void handleMarkerTouch(int x, int y, MapListener.TouchType touchType);

    /**
     * Selects the top most renderable at the position, if any.
     *
     * @return true if a renderable was selected.
     */
    boolean handleRenderableTouch(int x, int y, MapListener.TouchType touchType);
}
