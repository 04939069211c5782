package com.obsatro.pnd.maplib;

/**
 * Asserts that calls come from the thread that was recorded with {@link #set()}.
 */
class ThreadAssert {
    private volatile Thread mThread;

    /**
     * Records the calling thread.
     */
    void set() {
        mThread = Thread.currentThread();
    }

    /**
     * Asserts that the calling thread is the recorded one.
     */
    void assertThread() {
        assert mThread == Thread.currentThread() : "Called on " + Thread.currentThread().getName()
                + " instead of " + mThread;
    }
}
