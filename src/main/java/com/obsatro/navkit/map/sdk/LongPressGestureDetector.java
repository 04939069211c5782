package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Point;

/**
 * This class passes information about long press gestures to a {@link Interaction} object.
 */
final class LongPressGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private final Interaction mInteraction;

    private GestureDetector mGestureDetector;
    private boolean mLongPressFired = false;

    public LongPressGestureDetector(Context context, Interaction interaction) {
        mInteraction = interaction;
        // The detector calls back into this listener, which is how onLongPress is reached.
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Callback that is called when a motion event should be processed.
     *
     * @param event The motion event.
     * @return True when the event is handled.
     */
    public boolean processMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on every new gesture so a release is reported only for the press that
                // fired a long press.
                mLongPressFired = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The flag is not cleared here; the next DOWN clears it.
                if (mLongPressFired) {
                    mInteraction.longPressRelease(new Point((int) event.getX(), (int) event.getY()));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mLongPressFired = false;
                break;
            }
        }

        // Every event also reaches the GestureDetector, including those handled above. Only its
        // result is returned.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        mLongPressFired = true;
        mInteraction.longPress(new Point((int) event.getX(), (int) event.getY()));
    }

    /**
     * Set the gestureDetector.
     *
     * @param gestureDetector The gestureDetector.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        // The replacement detector must deliver to this listener, or onLongPress never fires.
        mGestureDetector = gestureDetector;
    }
}
