package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Point;

/** Detects 2 finger tap gestures. */
final class TwoFingerTapGestureDetector {

    /** Timeout for tap. If it is longer, then it is not a tap anymore. */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    /** Maximum distance in pixel that the touch location can move with tap. */
    private final int mTouchSlop;

    /** Interaction interface. Used to report tap gestures. */
    private final Interaction mInteraction;

    /** Pointer Id of the first finger that is used for detecting tap **/
    private int mFirstPointerId;

    /** Pointer Id of the second finger that is used for detecting tap **/
    private int mSecondPointerId;

    /** Location of the first finger that is used for detecting tap. */
    private float mFirstTouchX = 0;
    private float mFirstTouchY = 0;

    /** Location of the second finger that is used for detecting tap. */
    private float mSecondTouchX = 0;
    private float mSecondTouchY = 0;

    /** Counter for number of touches **/
    private int mTouchCount = 0;

    /**
     * The touch slop is in pixels, scaled for screen density.
     */
    public TwoFingerTapGestureDetector(final Context context, final Interaction interaction) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mInteraction = interaction;
    }

    public boolean processMotionEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            final int actionIndex = motionEvent.getActionIndex();
            mFirstPointerId = motionEvent.getPointerId(actionIndex);
            mFirstTouchX = motionEvent.getX(actionIndex);
            mFirstTouchY = motionEvent.getY(actionIndex);
            // Each new gesture starts counting again from this first finger.
            mTouchCount = 1;
            return true;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            // A third finger, or a second finger with no ACTION_DOWN first, cancels the tap.
            if (mTouchCount == 1) {
                final int actionIndex = motionEvent.getActionIndex();
                mSecondPointerId = motionEvent.getPointerId(actionIndex);
                mSecondTouchX = motionEvent.getX(actionIndex);
                mSecondTouchY = motionEvent.getY(actionIndex);
                mTouchCount = 2;
                return true;
            }
            mTouchCount = 0;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // A tracked finger that moves at least mTouchSlop away from where it
            // touched down cancels the tap. A move carries every pointer, so each is checked.
            for (int pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); pointerIndex++) {
                final int pointerId = motionEvent.getPointerId(pointerIndex);
                if ((pointerId == mFirstPointerId) || (pointerId == mSecondPointerId)) {
                    final float firstX = ((pointerId == mFirstPointerId) ? mFirstTouchX : mSecondTouchX);
                    final float firstY = ((pointerId == mFirstPointerId) ? mFirstTouchY : mSecondTouchY);
                    final float distX = Math.abs(firstX - motionEvent.getX(pointerIndex));
                    final float distY = Math.abs(firstY - motionEvent.getY(pointerIndex));
                    // Reaching the slop on one axis is enough. For example, with a slop of 8, an 8 px
                    // move in x alone cancels the tap.
                    if ((distX >= mTouchSlop) || (distY >= mTouchSlop)) {
                        mTouchCount = 0;
                        break;
                    }
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // Lifting the second finger is an ACTION_POINTER_UP, which is ignored, so the count
            // stays 2 until the last finger lifts. The time runs from the first finger down to the
            // last finger up.
            if ((2 == mTouchCount) && ((motionEvent.getEventTime()
                    - motionEvent.getDownTime()) < TAP_TIMEOUT)) {
                // Two fingers touched down and were lifted within the tap timeout
                // => it's a tap.
                mInteraction.twoFingerTap(new Point((int) ((mFirstTouchX + mSecondTouchX) / 2),
                        (int) ((mFirstTouchY + mSecondTouchY) / 2)));
                mTouchCount = 0;
                return true;
            }
            mTouchCount = 0;
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            mTouchCount = 0;
            break;
        }
        default:
            break;
        }
        // Returns true only for the first down, the second down and a reported tap.
        return false;
    }
}
