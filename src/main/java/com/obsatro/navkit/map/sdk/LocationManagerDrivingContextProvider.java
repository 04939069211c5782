package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.obsatro.navkit.map.DrivingContext;
import com.obsatro.navkit.map.DrivingContextProvider;
import com.obsatro.navkit.map.Position;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The LocationManagerDrivingContextProvider class tracks the current position of the user using the GPS location provider.
 */
public final class LocationManagerDrivingContextProvider extends DrivingContextProvider implements LocationListener {

    /**
     * Time before providing new driving context to the map when the context is ready to be used.
     */
    public static final long APPLY_AFTER_TIME = 1_000L;  // [ms]

    private static final String TAG = "DrivingContextProvider";
    /**
     * Every driving context sent carries this empty road class.
     */
    static final String DUMMY_ROAD_CLASS = "";
    private static final long DEFAULT_GPS_FIX_LOSS_TIMEOUT_MILLIS = 3_000L;
    private static final long DEFAULT_GPS_FIX_LOSS_CHECK_INTERVAL_MILLIS = 1_000L;
    private DrivingContextProvider.DrivingContextSink mDrivingContextSink = null;
    private Location mLastGpsLocation = null;
    private long mLastGpsUpdateTime = 0;

    /**
     * A Timer cannot be scheduled again once cancelled, so each stop replaces it with a new one for
     * the next start.
     */
    private Timer mGpsFixCheckTimer = new Timer();
    /**
     * Guards the sink, last location and update time. These are touched by the location callback
     * thread and the timer thread.
     */
    private final Object mGpsVarsLock = new Object();

    private final long mGpsFixLossTimeoutMillis;
    private final long mGpsFixLossCheckIntervalMillis;

    /**
     * Creates a LocationManagerDrivingContextProvider.
     *
     * @param gpsFixLossTimeoutMillis       Number of milliseconds to wait before deciding that the fix is lost
     *                                      if there is no fresh fix.
     * @param gpsFixLossCheckIntervalMillis Once started, every so much milliseconds the time passed
     *                                      since the last fix is evaluated.
     */
    public LocationManagerDrivingContextProvider(long gpsFixLossTimeoutMillis, long gpsFixLossCheckIntervalMillis) {
        mGpsFixLossTimeoutMillis = gpsFixLossTimeoutMillis;
        mGpsFixLossCheckIntervalMillis = gpsFixLossCheckIntervalMillis;
    }

    /**
     * Creates a LocationManagerDrivingContextProvider with default timeout values.
     */
    public LocationManagerDrivingContextProvider() {
        this(DEFAULT_GPS_FIX_LOSS_TIMEOUT_MILLIS, DEFAULT_GPS_FIX_LOSS_CHECK_INTERVAL_MILLIS);
    }

    /**
     * Pass the driving context sink to this class to send the location information.
     */
    @Override
    public void setDrivingContextSink(DrivingContextProvider.DrivingContextSink sink) {
        synchronized (mGpsVarsLock) {
            mDrivingContextSink = sink;
        }
    }

    /**
     * Start waiting for GPS locations.
     * Permissions need to be granted before this call is made.
     *
     * @param context The context to use.
     */
    public void startLocationUpdates(Context context) {
        try {
            final LocationManager locationManager =
                    (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Without the service, nothing is started: neither the checker nor the updates.
            if (locationManager == null) {
                Log.w(TAG, "Unable to get Location Service.");
                return;
            }
            startGpsFixChecker();
            // A minimum time of 0 and a minimum distance of 0 request every GPS fix. Callbacks
            // arrive on the calling thread's looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to get permissions for GPS location provider, " +
                    "will not receive position updates.", e);
        }
    }

    /**
     * Stop waiting for GPS locations.
     *
     * @param context The context to use.
     */
    public void stopLocationUpdates(Context context) {
        try {
            final LocationManager locationManager =
                    (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                Log.w(TAG, "Unable to get Location Service.");
                return;
            }
            // The checker is cancelled first so no loss is reported while updates are being
            // removed.
            stopGpsFixChecker();
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to get permissions for GPS location provider, " +
                    "will not stop the position updates.", e);
        }
    }

    /**
     * Called when the location has changed.
     */
    @Override
    public void onLocationChanged(Location location) {
        synchronized (mGpsVarsLock) {
            // Logged only for the first fix after a start or after a reported loss.
            if (mLastGpsLocation == null) {
                Log.i(TAG, "Got GPS fix.");
            }
            mLastGpsLocation = location;
            // uptimeMillis is monotonic, so wall-clock changes cannot fake or hide a fix loss.
            mLastGpsUpdateTime = SystemClock.uptimeMillis();
            provideDrivingContext(true);
        }
    }

    /**
     * Not used but needed to implement the LocationListener interface.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Not used but needed to implement the LocationListener interface.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Not used but needed to implement the LocationListener interface.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    private void startGpsFixChecker() {
        synchronized (mGpsVarsLock) {
            mLastGpsLocation = null;
            // The first check runs after the timeout and then every interval. With the defaults
            // (3000 ms and 1000 ms), a loss is reported between 3 and 4 seconds after the last
            // fix.
            mGpsFixCheckTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkGpsFix();
                }
            }, mGpsFixLossTimeoutMillis, mGpsFixLossCheckIntervalMillis);
        }
    }

    private void stopGpsFixChecker() {
        synchronized (mGpsVarsLock) {
            mGpsFixCheckTimer.cancel();
            mGpsFixCheckTimer = new Timer();
            mLastGpsLocation = null;
        }
    }

    private void checkGpsFix() {
        synchronized (mGpsVarsLock) {
            if (mLastGpsLocation != null) {
                // For example, a last fix at 10 000 and a check at 13 500 give 3 500, which
                // exceeds 3 000, so the loss is reported.
                if (SystemClock.uptimeMillis() - mLastGpsUpdateTime > mGpsFixLossTimeoutMillis) {
                    Log.i(TAG, "Lost GPS fix.");
                    // Must come before clearing the location: provideDrivingContext reads the last
                    // fix, so the invalid context carries the last known coordinates.
                    provideDrivingContext(false);
                    mLastGpsLocation = null;
                }
            }
        }
    }

    /**
     * The caller must hold mGpsVarsLock and mLastGpsLocation must be non-null. Without a sink, the
     * update is silently dropped.
     */
    private void provideDrivingContext(boolean locationValid) {
        if (mDrivingContextSink != null) {
            final Position position = new Position(
                    mLastGpsLocation.getLatitude(), mLastGpsLocation.getLongitude(),
                    mLastGpsLocation.getBearing(), mLastGpsLocation.getSpeed(),
                    locationValid ? Position.GpsFixStatus.kValid : Position.GpsFixStatus.kInvalid);

            // NOTE: The driving context provider can also provide information about the road class
            final DrivingContext drivingContext = new DrivingContext(position, DUMMY_ROAD_CLASS);
            // The map applies this context APPLY_AFTER_TIME (1000 ms) after receiving it.
            mDrivingContextSink.onDrivingContextChange(drivingContext, APPLY_AFTER_TIME);
        }
    }
}
