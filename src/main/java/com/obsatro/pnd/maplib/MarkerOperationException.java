package com.obsatro.pnd.maplib;

/**
 * Thrown when a marker can't be added, changed or removed.
 */
public class MarkerOperationException extends Exception {
    private static final long serialVersionUID = 4301930270451839374L;

    public MarkerOperationException(final String message) {
        super(message);
    }
}
