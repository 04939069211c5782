package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obsatro.navkit.map.Interaction;

/**
 * A pan gesture detector.
 *
 * This gesture detector handles gestures for translation in any direction, based on a
 * single tracked touch point.
 */
final class PanGestureDetector {
    /**
     * Pointer ids are never negative, so findPointerIndex returns -1 for this value and both
     * translations read as 0.
     */
    private static int INVALID_POINTER_ID = -1;

    private final int mTouchSlop;
    private final RateOfChangeCalculator mVelocityCalculatorX;
    private final RateOfChangeCalculator mVelocityCalculatorY;

    private float mOriginX = 0f;
    private float mOriginY = 0f;
    private int mActivePointerId = INVALID_POINTER_ID;
    private boolean mPanOngoing = false;

    private final Interaction mInteraction;

    public PanGestureDetector(Context context, com.obsatro.navkit.map.Environment environment,
                              Interaction interaction) {
        ViewConfiguration configuration = ViewConfiguration.get(context);

        // Distance in pixels. A pan starts only once either axis has moved at least this far from
        // the origin.
        mTouchSlop = configuration.getScaledTouchSlop();
        // Translation changes below dpi / 16 are ignored by the velocity calculation
        float velocityValueThreshold = environment.getDpi() / 16f;
        // Time threshold of 100ms for the velocity calculation
        mVelocityCalculatorX = new RateOfChangeCalculator(velocityValueThreshold, 100);
        // Both axes share these thresholds. For example, at 320 dpi, changes of 20 px or less are
        // ignored within the 100 ms window.
        mVelocityCalculatorY = new RateOfChangeCalculator(velocityValueThreshold, 100);

        mInteraction = interaction;
    }

    /**
     * Process a motion event and forward it to the NavKit library.
     * @return Whether the motion event was managed or not.
     */
    public boolean processMotionEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean managedEvent = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the origin and seeds both velocity calculators at the
                // event time.
                startTrackingPointer(event, event.getActionIndex());

                // We also handle returning true here. This does mean that we hide the event
                // from other detectors if no gesture is ongoing. However, pinch and pan should
                // be able to start simultaneously, and we do not have a way to see whether the
                // pinch gesture will start or not until later.

                managedEvent = true;
                break;
            case MotionEvent.ACTION_UP:
                // The last finger went up: end the pan if ongoing.
                if (mPanOngoing) {
                    panEnd(event);
                    managedEvent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If we have a primary finger down:
                if (1 == event.getPointerCount()) {
                    if (!mPanOngoing) {
                        // Before pan has started we check if we moved far enough to start
                        if (Math.abs(getTotalTranslationX(event)) >= mTouchSlop
                                || Math.abs(getTotalTranslationY(event)) >= mTouchSlop) {
                            panBegin(event);
                            managedEvent = true;
                        }
                    } else {
                        // After pan has started we always update pan with the new translation
                        panUpdate(event);
                        managedEvent = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPanOngoing) {
                    // Discards the rate accumulated so far before panEnd reads the velocity.
                    mVelocityCalculatorX.reset();
                    mVelocityCalculatorY.reset();
                    panEnd(event);
                    managedEvent = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // When another finger goes down the pinch gesture will start.
                // Any ongoing pan must be aborted.
                if (mPanOngoing) {
                    panEnd(event);
                    managedEvent = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers goes up pan continues tracking the other.
                // When the second finger goes up we handle it in the normal
                // ACTION_UP block above
                if (2 == event.getPointerCount()) {
                    startTrackingPointer(event, event.getActionIndex() != 0 ? 0 : 1);
                    managedEvent = true;
                }
                break;
        }
        return managedEvent;
    }

    private float getTotalTranslationX(final MotionEvent event) {
        int pointerIndex = event.findPointerIndex(mActivePointerId);
        // After panEnd the tracked id is invalid, so translations read as 0 until tracking
        // restarts.
        if (pointerIndex < 0) {
            // Tracked pointer not found in this event
            return 0;
        }

        return event.getX(pointerIndex) - mOriginX;
    }

    private float getTotalTranslationY(final MotionEvent event) {
        int pointerIndex = event.findPointerIndex(mActivePointerId);
        if (pointerIndex < 0) {
            // Tracked pointer not found in this event
            return 0;
        }

        return event.getY(pointerIndex) - mOriginY;
    }

    /**
     * Translations are measured from the origin, so both calculators are seeded with 0 rather than
     * the position.
     */
    private void startTrackingPointer(final MotionEvent event, final int pointerIndex) {
        mPanOngoing = false;
        mActivePointerId = event.getPointerId(pointerIndex);
        mOriginX = event.getX(pointerIndex);
        mOriginY = event.getY(pointerIndex);

        long timeNow = event.getEventTime();
        mVelocityCalculatorX.reset(0, timeNow);
        mVelocityCalculatorY.reset(0, timeNow);
    }

    /**
     * The pan begins at the origin, not at the current position. The first update at once sends
     * the distance already moved, for example (24, 0) after a 24 px slop along x.
     */
    private void panBegin(final MotionEvent event) {
        mInteraction.panBegin(new com.obsatro.navkit.map.Point((int) mOriginX, (int) mOriginY));
        mPanOngoing = true;

        panUpdate(event);
    }

    private void panUpdate(MotionEvent event) {
        long timeNow = event.getEventTime();
        float translationX = getTotalTranslationX(event);
        float translationY = getTotalTranslationY(event);
        mVelocityCalculatorX.addValue(translationX, timeNow);
        mVelocityCalculatorY.addValue(translationY, timeNow);

        // Translations are cumulative since the origin and are truncated toward zero.
        mInteraction.panUpdate(
                new com.obsatro.navkit.map.Point((int) translationX, (int) translationY));
    }

    /**
     * Order matters: the final update adds the last sample before the velocity is read. Velocity
     * is in pixels per second, truncated to int.
     */
    private void panEnd(MotionEvent event) {
        // We first send the update
        panUpdate(event);

        // Then we calculate the velocity
        float velocityX = mVelocityCalculatorX.getRateOfChange();
        float velocityY = mVelocityCalculatorY.getRateOfChange();

        // Then we end the pan
        mInteraction.panEnd(new com.obsatro.navkit.map.Point((int) velocityX, (int) velocityY));

        // Finally reset origin and finger tracking
        mPanOngoing = false;
        // Clears the tracking, so later moves without a new ACTION_DOWN read a translation of 0.
        mActivePointerId = INVALID_POINTER_ID;
        mOriginX = 0f;
        mOriginY = 0f;
    }
}
