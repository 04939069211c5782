package com.obsatro.navkit.map.sdk;

import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Point;

/**
 * Detects rotate gestures.
 */
final class RotateGestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    /** Interaction interface. Used to report rotate gestures. */
    private final Interaction    mInteraction;
    /**
     * Even though we are only interested in tracking 2 fingers only,
     * when detecting ACTION_POINTER_UP, getPointerId() returns pointer id
     * of the remaining finger - which may not be the first nor the second pointer.
     * For example, let eventTime, Action, pointerCount, Px, Py to be:
     * 0, ACTION_POINTER_DOWN, 1, P0
     * 1, ACTION_POINTER_DOWN, 2, P0, P1
     * 2, ACTION_POINTER_DOWN, 3, P0, P1, P2
     * 3, ACTION_POINTER_UP,   2, P0, P2
     * eventTime.3, first pointer id = 0, second = 1 (not 2!)
     * So, on every move the ids of the first two pointers are read again.
     */
    private float[] mPointerX = new float[2];
    private float[] mPointerY = new float[2];
    private int[]   mPointerId = {INVALID_POINTER_ID, INVALID_POINTER_ID};

    private boolean mProcessing;

    private float mLastAngle = 0.f;
    private float mTotalAngle = 0.f;

    /**
     * Both limits are in degrees and apply to one move. A change above 30 or below 0.5 counts as
     * no rotation, clears the run of good moves and ends any rotation under way.
     */
    private static float MAX_DELTA = 30.f;
    private static float SLOP_DELTA = 0.5f;

    /**
     * Min number of successive rotating events before starting the rotate gesture
     */
    private static int MIN_NUMBER_GOOD_SUCCESSIVE_MOVES = 7;

    /** Number successive rotating events detected */
    private int mNumberGoodSuccessiveMoves;

    /** Constructor. */
    public RotateGestureDetector(final Interaction interaction) {
        mInteraction = interaction;
        mNumberGoodSuccessiveMoves = 0;
        mProcessing = false;
    }

    /**
     * Processes the MotionEvent.
     * @param ev the motionEvent.
     * @return always {@code true}.
     */
    public boolean processMotionEvent(final MotionEvent ev) {

        // Always returns true, and never throws away a pointer. ACTION_CANCEL ends the gesture as
        // ACTION_UP does.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The start positions are recorded only when both ids are in this event. If no
                // ACTION_DOWN id is held, the slot stays -1, findPointerIndex gives -1 and the
                // positions are not updated.
                mPointerId[1] = ev.getPointerId(ev.getActionIndex());
                final int pointer0index = ev.findPointerIndex(mPointerId[0]);
                final int pointer1index = ev.findPointerIndex(mPointerId[1]);
                if (pointer0index >= 0 && pointer1index >= 0) {
                    // Record initial locations
                    mPointerX[0] = ev.getX(pointer0index);
                    mPointerY[0] = ev.getY(pointer0index);
                    mPointerX[1] = ev.getX(pointer1index);
                    mPointerY[1] = ev.getY(pointer1index);
                    // The start line lies at angle 0 to itself.
                    mLastAngle = 0.f;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mPointerId[0] = ev.getPointerId(ev.getActionIndex());
                break;

            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
                    // The ids are read again from indices 0 and 1 on every move. The start
                    // positions stay as they were at the last recorded POINTER_DOWN, so every
                    // angle is measured from that start line.
                    ev.getPointerProperties(0, props);
                    mPointerId[0] = props.id;
                    ev.getPointerProperties(1, props);
                    mPointerId[1] = props.id;
                    final int pointerIndex0 = ev.findPointerIndex(mPointerId[0]);
                    final int pointerIndex1 = ev.findPointerIndex(mPointerId[1]);

                    if ((pointerIndex0 >= 0) && (pointerIndex1 >= 0)) {
                        final float nfX = ev.getX(pointerIndex0);
                        final float nfY = ev.getY(pointerIndex0);
                        final float nsX = ev.getX(pointerIndex1);
                        final float nsY = ev.getY(pointerIndex1);

                        // The new line runs the same way as the start line, so the angle starts
                        // near 0. A step across the ±180 wrap gives a delta near 360, which resets
                        // the run.
                        final float newAngle = angleBetweenLines(mPointerX[0],
                                mPointerY[0], mPointerX[1], mPointerY[1],
                                nfX, nfY,
                                nsX, nsY);
                        float delta = newAngle - mLastAngle;
                        final float deltaAbs = Math.abs(delta);
                        // Seven moves in a row, each between 0.5 and 30 degrees, are needed before
                        // rotateBegin.
                        if (deltaAbs > MAX_DELTA || deltaAbs < SLOP_DELTA) {
                            resetRotation();
                        }
                        else {
                            mNumberGoodSuccessiveMoves++;
                            if (mNumberGoodSuccessiveMoves >= MIN_NUMBER_GOOD_SUCCESSIVE_MOVES) {
                                // rotateBegin is reported only once per run. The six moves that
                                // led up to it are not added to mTotalAngle.
                                if (!mProcessing) {
                                    mTotalAngle = 0.f;
                                    mProcessing = true;
                                    mInteraction.rotateBegin(new Point(0, 0));
                                }
                                mTotalAngle += delta;
                                // The summed degrees are sent as radians, for example 90 degrees
                                // becomes about 1.571.
                                mInteraction.rotateUpdate(new Point(0, 0),
                                        (float) Math.toRadians(mTotalAngle));
                            }
                        }
                        // This runs on a reset too, so the next delta is measured from the latest
                        // reading and not from an older one.
                        mLastAngle = newAngle;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mPointerId[1] = INVALID_POINTER_ID;
                resetRotation();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPointerId[0] = INVALID_POINTER_ID;
                resetRotation();
                break;
            default:
        }

        return true;
    }

    /**
     * This clears the run of good moves. rotateEnd is reported only after rotateBegin, so each
     * begin is paired with one end.
     */
    private void resetRotation() {
        mNumberGoodSuccessiveMoves = 0;
        if ( mProcessing ) {
            mInteraction.rotateEnd(0);
            mProcessing = false;
        }
    }

    private float angleBetweenLines(final float fX, final float fY, final float sX, final float sY,
                            final float nfX, final float nfY, final float nsX, final float nsY) {
        final float angle1 = (float) Math.atan2(fY - sY, fX - sX);
        final float angle2 = (float) Math.atan2(nfY - nsY, nfX - nsX);

        // The result is in degrees within [-180, 180]. The Java % operator keeps the sign, so both
        // ends are folded. For example 270 becomes -90 and -300 becomes 60.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360.f;
        if (angle < -180.f) {angle += 360.f;}
        if (angle > 180.f) {angle -= 360.f;}
        return angle;
    }

}
