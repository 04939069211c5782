package com.obsatro.pnd.maplibtestapp;

/**
 * Convenience class containing mathematical utility functions.
 */
public class MathUtils {

    /**
     * Ensures a value falls within a given range [minimum, maximum].
     *
     * @param value The value to be clamped.
     * @param minimum The lower limit of the clamped range.
     * @param maximum The higher limit of the clamped range.
     * @return The value, clamped to the range [minimum, maximum].
     */
    static long clamp(final long value, final long minimum, final long maximum) {
        // Equal bounds are allowed. For example, clamp(15, 0, 10) = 10, clamp(-3, 0, 10) = 0 and
        // clamp(7, 5, 5) = 5.
        if (minimum > maximum) {
            throw new IllegalArgumentException("Minimum: " + minimum + " is greater than maximum: "
                    + maximum);
        }

        return Math.min(Math.max(value, minimum), maximum);
    }
}
