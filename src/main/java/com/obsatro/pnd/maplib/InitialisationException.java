package com.obsatro.pnd.maplib;

/**
 * Thrown when a map renderer can't be initialised.
 */
class InitialisationException extends Exception {
    private static final long serialVersionUID = -7012573460259614215L;

    InitialisationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
