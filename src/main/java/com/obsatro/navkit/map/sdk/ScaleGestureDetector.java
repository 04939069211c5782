package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A two-finger scale gesture detector.
 * <p>
 * Android's ScaleGestureDetector does the detection. This one ignores spans below a minimum and
 * hands its listener itself, with the focus, span and event time of the Android detector.
 */
final class ScaleGestureDetector {

    private final android.view.ScaleGestureDetector mScaleGestureDetector;
    private final OnScaleGestureListener mListener;
    private final int mMinSpanPixels;

    public ScaleGestureDetector(final Context context, final OnScaleGestureListener listener,
                                final int minSpanPixels) {
        mListener = listener;
        mMinSpanPixels = minSpanPixels;
        mScaleGestureDetector = new android.view.ScaleGestureDetector(context,
                new AndroidScaleListener());
    }

    public void setQuickScaleEnabled(final boolean enabled) {
        mScaleGestureDetector.setQuickScaleEnabled(enabled);
    }

    /**
     * @return Whether the motion event was managed or not.
     */
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return mScaleGestureDetector.onTouchEvent(motionEvent);
    }

    public float getFocusX() {
        return mScaleGestureDetector.getFocusX();
    }

    public float getFocusY() {
        return mScaleGestureDetector.getFocusY();
    }

    public float getCurrentSpan() {
        return mScaleGestureDetector.getCurrentSpan();
    }

    public long getEventTime() {
        return mScaleGestureDetector.getEventTime();
    }

    /**
     * Called as Android's OnScaleGestureListener is: onScaleEnd follows only a begin that
     * returned true.
     */
    interface OnScaleGestureListener {
        boolean onScaleBegin(ScaleGestureDetector detector);

        boolean onScale(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    /**
     * A span below the minimum neither begins a gesture nor updates one. The Android detector
     * asks again to begin on the next move.
     */
    private final class AndroidScaleListener
            implements android.view.ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(final android.view.ScaleGestureDetector detector) {
            return detector.getCurrentSpan() >= mMinSpanPixels
                    && mListener.onScaleBegin(ScaleGestureDetector.this);
        }

        @Override
        public boolean onScale(final android.view.ScaleGestureDetector detector) {
            return detector.getCurrentSpan() >= mMinSpanPixels
                    && mListener.onScale(ScaleGestureDetector.this);
        }

        @Override
        public void onScaleEnd(final android.view.ScaleGestureDetector detector) {
            mListener.onScaleEnd(ScaleGestureDetector.this);
        }
    }
}
