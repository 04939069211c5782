package com.obsatro.pnd.maplibtestapp;

import android.app.Application;
import android.content.Context;

import com.obsatro.pnd.maplib.SuppressFBWarnings;

/**
 * Custom sub class to get app context in static method.
 */

public class MapLibraryDemoApplication extends Application {

    /**
     * This is set in onCreate and stays null until the Application has been created.
     */
    private static Context sContext;

    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "We only need the Context for the PointFactory.")
    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * Returns the application Context, stored when the application is created.
     *
     * @return the Application Context
     */
    public static Context getContext() {
        // This returns null if called before the Application's onCreate has run.
        return sContext;
    }

}
