/*
 * Touch listener that calls repeatStep at once on ACTION_DOWN and then every 100 ms through a
 * self-reposting Handler callback, until ACTION_UP or ACTION_CANCEL removes the pending callback.
 */
package com.obsatro.pnd.maplibtestapp;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

abstract class RepeatingOnTouchListener implements View.OnTouchListener, Runnable {
    private static final int REPEAT_INTERVAL_MILLIS = 100;

    private final Handler mHandler = new Handler();

    protected abstract void repeatStep();

    public void run() {
        repeatStep();
        mHandler.postAtTime(this, SystemClock.uptimeMillis() + REPEAT_INTERVAL_MILLIS);
    }

    @Override public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            run();
        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            mHandler.removeCallbacks(this);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
