package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;

/**
 * This class passes information which is available in motion events to an {@link Interaction} object.
 * Users of this class should override, for example, View's onTouchEvent method and call processMotionEvent here.
 */
public final class MapGestureDetector {
    private static final String TAG = "MapGestureDetector";

    private final PanGestureDetector mPanGestureDetector;
    private final PinchGestureDetector mPinchGestureDetector;
    private final TiltGestureDetector mTiltGestureDetector;
    private final LongPressGestureDetector mLongPressGestureDetector;
    private final TapGestureDetector mTapGestureDetector;
    private final TwoFingerTapGestureDetector mTwoFingerTapGestureDetector;
    private final RotateGestureDetector mRotateGestureDetector;
    private long mLastEventTime = 0;

    /**
     * Create a new gesture detector.
     *
     * @param context The android context.
     * @param environment The NavKit environment contains interaction related properties.
     * @param interaction The interaction object that will be notify of interactions.
     */
    public MapGestureDetector(
            Context context, com.obsatro.navkit.map.Environment environment, Interaction interaction) {
        // All nulls, so every internal detector is a default one.
        this(context, environment, interaction, null,
             null, null,
             null, null,
             null, null);
    }

    /**
     * Create a new gesture detector and overrides the internal gesture detectors.
     * A detector that is null is replaced by a default one.
     *
     * @param context The android context.
     * @param environment The NavKit environment contains interaction related properties.
     * @param interaction The interaction object that will be notify of interactions.
     */
    MapGestureDetector(
            Context context,
            com.obsatro.navkit.map.Environment environment,
            Interaction interaction,
            PanGestureDetector panGestureDetector,
            PinchGestureDetector pinchGestureDetector,
            TiltGestureDetector tiltGestureDetector,
            LongPressGestureDetector longPressGestureDetector,
            TapGestureDetector tapGestureDetector,
            TwoFingerTapGestureDetector twoFingerTapGestureDetector,
            RotateGestureDetector rotateGestureDetector) {
        // A default detector shares this context, environment and interaction. The tilt and rotate
        // detectors take no context.
        mPanGestureDetector = panGestureDetector == null ?
                new PanGestureDetector(context, environment, interaction) : panGestureDetector;

        mPinchGestureDetector = pinchGestureDetector == null ?
                new PinchGestureDetector(context, environment, interaction) : pinchGestureDetector;

        mTiltGestureDetector = tiltGestureDetector == null ?
                new TiltGestureDetector(environment, interaction) : tiltGestureDetector;

        mLongPressGestureDetector = longPressGestureDetector == null ?
                new LongPressGestureDetector(context, interaction) : longPressGestureDetector;

        mTapGestureDetector = tapGestureDetector == null ?
                new TapGestureDetector(context, interaction) : tapGestureDetector;

        mTwoFingerTapGestureDetector = twoFingerTapGestureDetector == null ?
                new TwoFingerTapGestureDetector(context, interaction) : twoFingerTapGestureDetector;

        mRotateGestureDetector = rotateGestureDetector == null ?
                new RotateGestureDetector(interaction) : rotateGestureDetector;
    }

    /**
     * Callback that is called when a motion event should be processed.
     *
     * @param event The motion event.
     */
    public boolean processMotionEvent(MotionEvent event) {
        long eventTime = event.getEventTime();
        // An out-of-order time is only logged: the event is still processed and mLastEventTime
        // moves backwards.
        if (eventTime < mLastEventTime) {
            Log.w(TAG, "Event time (" + eventTime +
                    ") is less than the time for the previous event (" + mLastEventTime +
                    "). Clock is not monotonic.");
        }
        mLastEventTime = eventTime;

        // The non-short-circuit |= makes every detector see every event, even after an earlier one
        // handled it. This keeps each detector's gesture state consistent. Detectors run in a
        // fixed order, pan first and rotate last.
        boolean handled = false;
        handled |= mPanGestureDetector.processMotionEvent(event);
        handled |= mPinchGestureDetector.processMotionEvent(event);
        handled |= mTiltGestureDetector.processMotionEvent(event);
        handled |= mLongPressGestureDetector.processMotionEvent(event);
        handled |= mTapGestureDetector.processMotionEvent(event);
        handled |= mTwoFingerTapGestureDetector.processMotionEvent(event);
        handled |= mRotateGestureDetector.processMotionEvent(event);
        // True when at least one detector handled the event.
        return handled;
    }
}
