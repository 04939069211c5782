/*
 * Keeps the app bound to the map service in another package, which is reached by an explicit
 * package and class name. BIND_AUTO_CREATE creates the service on bind if it is not running. The
 * connection callbacks only log. stop unbinds the same connection object, so call it only after
 * start; Android's unbindService throws IllegalArgumentException for a connection that is not
 * bound.
 */
package com.obsatro.navkit.map.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds to and unbinds from the NavKit service.
 */
public final class NavKitService {
    private static final String NAVKIT_SERVICE_PACKAGE = "com.obsatro.navkit";
    private static final String NAVKIT_SERVICE_CLASS = "com.obsatro.navkit.NavKitLifeline";
    private static final String TAG = "NavKitService";

    private final Context mAppContext;
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.i(TAG, "NavKit service connection established");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.i(TAG, "NavKit service connection lost");
        }
    };

    public NavKitService(final Context appContext) {
        mAppContext = appContext;
    }

    public void start() {
        Log.i(TAG, "Attempting to bind to NavKit");
        Intent bindIntent = new Intent();
        bindIntent.setClassName(NAVKIT_SERVICE_PACKAGE, NAVKIT_SERVICE_CLASS);
        // The bind result is ignored, so a missing service is not reported here; the connection
        // callbacks just never log.
        mAppContext.bindService(bindIntent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        Log.i(TAG, "Unbinding NavKit");
        mAppContext.unbindService(mConnection);
    }

}
