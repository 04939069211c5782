package com.obsatro.navkit.map.sdk;

import android.os.SystemClock;
import android.util.Log;

/**
 * A simple rate of change calculator.
 *
 * Calculating a rate of change always risks suffering false positives due to limited resolution in
 * measuring available. This calculator thus takes a value-change threshold which can be used to
 * tune out false positives due to low movements. It also takes a time threshold: updates arriving
 * later than it replace the rate, earlier updates are blended into the existing rate.
 */
final class RateOfChangeCalculator {
    private static final String TAG = "RateOfChangeCalculator";

    private final float mValueThreshold;
    private final long mTimeThresholdMillis;

    private float mLastValue;
    private long mLastTimeMillis;
    private float mRate;

    public RateOfChangeCalculator(float valueThreshold, long timeThresholdMillis) {
        mValueThreshold = valueThreshold;
        mTimeThresholdMillis = timeThresholdMillis;
        reset();
    }

    /** Starts a new sequence with value 0 at the current time. */
    public void reset() {
        reset(0);
    }

    /**
     * Starts a new sequence based on the value passed. The seed time is taken from
     * SystemClock.uptimeMillis().
     */
    public void reset(float seedValue) {
        reset(seedValue, SystemClock.uptimeMillis());
    }

    /**
     * Starts a new sequence based on the values provided.
     * @param seedTimeMillis Time value in milliseconds.
     */
    public void reset(float seedValue, long seedTimeMillis) {
        // The rate stays 0 until a sample arrives with a later time and a change above the
        // threshold, or after the time window.
        mRate = 0;
        mLastValue = seedValue;
        mLastTimeMillis = seedTimeMillis;
    }

    /**
     * Adds a value to the current sequence.
     */
    public void addValue(float value) {
        addValue(value, SystemClock.uptimeMillis());
    }

    /**
     * Adds a value to the current sequence.
     * @param timeNowMillis Time value in milliseconds.
     */
    public void addValue(float value, long timeNowMillis) {
        long timeDeltaMillis = timeNowMillis - mLastTimeMillis;

        // A time that goes backwards restarts the sequence from this sample with a rate of 0.
        if (timeDeltaMillis < 0) {
            Log.w(TAG, "Time for the new value (" + timeNowMillis + ") is less than the time"
                    + " for the previous value (" + mLastTimeMillis + "). Clock is not monotonic."
                    + " Resetting calculations.");
            reset(value, timeNowMillis);
        } else if (timeDeltaMillis > mTimeThresholdMillis) {
            // If too much time has passed we can just override the rate and start tracking anew
            mRate = (value - mLastValue) * 1000f / timeDeltaMillis;
            mLastValue = value;
            mLastTimeMillis = timeNowMillis;
        } else if (0 == timeDeltaMillis) {
            // With no time passed only the value is updated
            mLastValue = value;
        } else if (Math.abs(value - mLastValue) > mValueThreshold) {
            // If we see a value change above our threshold and we have not exceeded
            // the time threshold we lerp towards the new rate to take it into account.
            float lerpFactor = timeDeltaMillis / (float) mTimeThresholdMillis;
            float oneMinusLerpFactor = 1f - lerpFactor;

            float newRate = (value - mLastValue) * 1000f / timeDeltaMillis;
            mRate = lerpFactor * newRate + oneMinusLerpFactor * mRate;

            mLastValue = value;
            mLastTimeMillis = timeNowMillis;
        }
    }

    /**
     * Gets the rate of change.
     */
    public float getRateOfChange() {
        return mRate;
    }
}
