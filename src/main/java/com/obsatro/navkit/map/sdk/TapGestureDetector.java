package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Point;

/**
 * Detects tap (and double tap gestures).
 */
final class TapGestureDetector extends GestureDetector.SimpleOnGestureListener {

    /** Interaction interface. Used to report tap gestures. */
    private final Interaction mInteraction;

    /** Android GestureDetector. */
    private GestureDetector mGestureDetector;

    /**
     * The GestureDetector sends its callbacks to this listener.
     */
    public TapGestureDetector(final Context context, final Interaction interaction) {
        mInteraction = interaction;
        mGestureDetector = new GestureDetector(context, this);
    }

    public boolean processMotionEvent(final MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    // Events occur in the following order:
    // onDown()
    // onShowPress()
    // onSingleTapUp()
    // onSingleTapConfirmed()
    // therefore all action should be done in onSingleTapConfirmed()

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        // Coordinates are cut to whole pixels.
        final Point point = new Point((int) e.getX(), (int) e.getY());

        mInteraction.tap(point);
        return true;
    }

    /**
     * GestureDetector does not confirm a single tap that becomes a double tap, so a double tap
     * reports only doubleTap, not tap.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        final Point point = new Point((int) e.getX(), (int) e.getY());

        mInteraction.doubleTap(point);
        return true;
    }

    /** Sets the GestureDetector. */
    public void setGestureDetector(GestureDetector gestureDetector) {
        // This replaces the detector built in the constructor. All later events go to the new one.
        mGestureDetector = gestureDetector;
    }
}
