/*
 * Turns two-finger vertical drags into tilt begin, update and end calls on the interaction. Each
 * event first goes through the switch, which compares current Y positions with those stored from
 * the previous event, and only then does updateLastPointerLocations store the new positions, so
 * events must pass through processMotionEvent in order. A tilt begins only after seven successive
 * moves in which both fingers shift vertically the same way. It then reports translation from the
 * Y midpoint where it began, and ending it passes a velocity from the shared rate calculator.
 */
package com.obsatro.navkit.map.sdk;

import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.Point;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/** Detects tilt gestures. */
final class TiltGestureDetector {
    /**
     * Any move that fails the test sets the count back to zero, so the seven moves must come in a
     * row.
     */
    private static final int MIN_NUMBER_GOOD_SUCCESSIVE_MOVES = 7;

    /** Interaction interface. Used to report tilt gestures. */
    private final Interaction mInteraction;
    private final RateOfChangeCalculator mVelocityCalculator;

    /**
     * Y midpoint of the two fingers when the tilt began; each update reports an offset from it.
     */
    private float mAnchorY = 0;

    /** Map Pointer ids to last y coords */
    private final SortedMap<Integer, Float> mPointerIdToLastY = new TreeMap<Integer, Float>();

    /** Number successive tilting events detected */
    private int mNumberGoodSuccessiveMoves = 0;

    private boolean mTiltOngoing = false;

    public TiltGestureDetector(final com.obsatro.navkit.map.Environment environment, Interaction interaction) {
        // The threshold scales with screen density, e.g. 160 dpi gives 10.
        final float velocityValueThreshold = environment.getDpi() / 16.0f;
        mVelocityCalculator = new RateOfChangeCalculator(velocityValueThreshold, 200);
        mInteraction = interaction;
    }

    private void updateLastPointerLocations(final MotionEvent ev) {
        // Clearing first drops lifted pointers, so the map holds exactly the pointers of the
        // latest event.
        mPointerIdToLastY.clear();

        for (int ptrIdx = 0; ptrIdx < ev.getPointerCount(); ++ptrIdx) {
            final int ptrId = ev.getPointerId(ptrIdx);
            mPointerIdToLastY.put(ptrId, ev.getY(ptrIdx));
        }
    }

    private float getLastPointerY(int pointerId) {
        final Float result = mPointerIdToLastY.get(pointerId);
        // Returns 0 for an id that was not in the previous event.
        return (result != null) ? result.floatValue() : 0;
    }

    private int getFirstPointerId() {
        Iterator<Integer> iterator = mPointerIdToLastY.keySet().iterator();
        // Needs at least one key; the caller first checks that the map holds two.
        return iterator.next().intValue();
    }

    private int getSecondPointerId() {
        Iterator<Integer> iterator = mPointerIdToLastY.keySet().iterator();
        iterator.next();
        // Needs at least two keys, which the size check in processMotionEvent ensures.
        return iterator.next().intValue();
    }

    public boolean processMotionEvent(final MotionEvent ev) {
        Point anchorPoint = null;

        final int action = ev.getActionMasked();

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            boolean success = false;
            // This event and the previous one must each carry exactly two pointers, so a third
            // finger ends the tilt.
            if ((ev.getPointerCount() == 2) && (mPointerIdToLastY.size() == 2)) {
                // Note that numerically lower IDs will come before (higher)
                // IDs.
                final int ptrId1 = getFirstPointerId();
                final int ptrId2 = getSecondPointerId();
                final int pointerIndex1 = ev.findPointerIndex(ptrId1);
                final int pointerIndex2 = ev.findPointerIndex(ptrId2);
                
                final float y1 = ev.getY(pointerIndex1);
                // Positive when the finger moved up since the last event, because screen Y grows
                // downward.
                final float dy1 = getLastPointerY(ptrId1) - y1;
                final float y2 = ev.getY(pointerIndex2);
                final float dy2 = getLastPointerY(ptrId2) - y2;

                // A finger that held still, or fingers moving opposite ways, leaves success false
                // and ends any tilt below.
                if ((dy1 != 0) && (dy2 != 0)) {
                    final boolean dy1Positive = (dy1 > 0);
                    final boolean dy2Positive = (dy2 > 0);
                    if (dy1Positive == dy2Positive) {
                        ++mNumberGoodSuccessiveMoves;

                        // Good moves before the seventh only raise the count, but they still set
                        // success so the count is kept.
                        if (mNumberGoodSuccessiveMoves >= MIN_NUMBER_GOOD_SUCCESSIVE_MOVES) {
                            final long time = ev.getEventTime();
                            if (!mTiltOngoing) {
                                mTiltOngoing = true;
                                // Calculate the ends of the pinch to get
                                // the pinch anchor point. It is currently
                                // its centre.
                                final float x1 = ev.getX(pointerIndex1);
                                final float x2 = ev.getX(pointerIndex2);
                                final float x = (x1 + x2) / 2;
                                mAnchorY = (y2 + y1) / 2;

                                anchorPoint = new Point((int) x, (int) mAnchorY);
                                mInteraction.tiltBegin(anchorPoint);
                                // Velocity sampling restarts at the anchor with this event's time.
                                mVelocityCalculator.reset(mAnchorY, time);
                            }

                            final float averageY = (y2 + y1) / 2;
                            mVelocityCalculator.addValue(averageY, time);
                            // E.g. an anchor of 500 and an average of 470 give -30 after both
                            // fingers moved up 30 pixels.
                            final int translationY = (int) (averageY - mAnchorY);
                            mInteraction.tiltUpdate(translationY);
                        }
                        success = true;
                    }
                }
            }
            
            if (!success) {
                tiltEnd();
            }

            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            tiltEnd();
            break;
        default:
            break;
        }

        // Runs after every action, so the next move is compared against this event's positions.
        updateLastPointerLocations(ev);

        return true;
    }

    private void tiltEnd() {
        mNumberGoodSuccessiveMoves = 0;
        if (mTiltOngoing) {
            final int velocity = (int) mVelocityCalculator.getRateOfChange();
            mInteraction.tiltEnd(velocity);
            mTiltOngoing = false;
        }
    }
}
