package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.obsatro.navkit.map.Interaction;

/**
 * A pinch (scale) gesture detector.
 * <p>
 * This gesture detector handles scale / zoom gestures.
 */
final class PinchGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * pinchEnd is deferred from onScaleEnd to a later event. Once all fingers are up it carries
     * the velocity; otherwise, after more than 100 ms, it carries 0.
     */
    public static final long TIME_UNTIL_PINCH_END = 100L;

    /** Ignore any spans smaller than 0.5 inches. */
    private static final float MIN_SPAN_INCHES = 0.5F;
    /**
     * If a time longer than 100ms passes between added span values, the
     * previous rate is replaced instead of blended.
     */
    private static final long TIME_THRESHOLD_MILLIS = 100;
    /** Ignore span changes smaller than 1/8th inch. */
    private static final float SPAN_VELOCITY_THRESHOLD_INCHES = 0.125F;

    private ScaleGestureDetector mScaleGestureDetector;
    private final RateOfChangeCalculator mSpanVelocityCalculator;

    private float mInitialSpan;
    private float mPinchVelocity;
    private long mScaleGestureEndTime = 0;

    private final Interaction mInteraction;

    /**
     * Whether all fingers have been lifted, in which case the calculated pinch velocity
     * is used when ending the pinch.
     */
    private boolean allFingersUp;

    public PinchGestureDetector(Context context, com.obsatro.navkit.map.Environment environment,
                                Interaction interaction) {
        mInteraction = interaction;
        // Minimum span in pixels. For example, 0.5 in at 320 dpi is 160 px.
        mScaleGestureDetector = new ScaleGestureDetector(context, this,
                (int)(MIN_SPAN_INCHES * environment.getDpi()));

        // Quick scale is disabled for target SDK versions above 18.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mScaleGestureDetector.setQuickScaleEnabled(false);
        }

        // For example, at 320 dpi span changes of 40 px or less are ignored within 100 ms.
        mSpanVelocityCalculator = new RateOfChangeCalculator(
                SPAN_VELOCITY_THRESHOLD_INCHES * environment.getDpi(), TIME_THRESHOLD_MILLIS);
    }

    /**
     * Process a motion event and forward it to the NavKit library.
     * @return Whether the motion event was managed or not.
     */
    public boolean processMotionEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // The flag is set before the pending-end check, so the same ACTION_UP delivers the
        // velocity.
        if (actionMasked == MotionEvent.ACTION_UP) {
            allFingersUp = true;
        }

        // A value of 0 means no pinch end is pending.
        if (0 < mScaleGestureEndTime) {
            if (allFingersUp) {
                mScaleGestureEndTime = 0;
                mInteraction.pinchEnd(mPinchVelocity);
            } else {
                if (motionEvent.getEventTime() - mScaleGestureEndTime > TIME_UNTIL_PINCH_END) {
                    mScaleGestureEndTime = 0;
                    mInteraction.pinchEnd(0);
                }
            }
        }

        return mScaleGestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        com.obsatro.navkit.map.Point pivot = new com.obsatro.navkit.map.Point((int)detector
                .getFocusX(), (int)detector.getFocusY());
        mInitialSpan = detector.getCurrentSpan();
        mScaleGestureEndTime = 0;
        allFingersUp = false;

        // Spans below 1 px are rejected, which also keeps the divisions by mInitialSpan away from
        // near-zero values.
        if (mInitialSpan < 1) {
            return false;
        } else {
            mSpanVelocityCalculator.reset(mInitialSpan, detector.getEventTime());
            mInteraction.pinchBegin(pivot);
            return true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        pinchUpdate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Span rate relative to the starting span. For example, 400 px/s from an initial 200 px
        // gives 2.0 per second.
        mPinchVelocity = mSpanVelocityCalculator.getRateOfChange() / mInitialSpan;
        mScaleGestureEndTime = detector.getEventTime();
    }

    private void pinchUpdate() {
        com.obsatro.navkit.map.Point pivot = new com.obsatro.navkit.map.Point(
                (int) mScaleGestureDetector.getFocusX(), (int) mScaleGestureDetector.getFocusY()
        );
        float span = mScaleGestureDetector.getCurrentSpan();
        mSpanVelocityCalculator.addValue(span, mScaleGestureDetector.getEventTime());
        // Relative to the span at begin. For example, 300 / 200 gives 1.5.
        float scaleFactor = span / mInitialSpan;
        mInteraction.pinchUpdate(pivot, scaleFactor);
    }

    /**
     * Replaces the detector used both for events and for focus and span in pinchUpdate.
     */
    void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        mScaleGestureDetector = scaleGestureDetector;
    }
}
