package com.obsatro.navkit.map.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obsatro.navkit.map.Callback;
import com.obsatro.navkit.map.DpiBucket;
import com.obsatro.navkit.map.DpiMapping;
import com.obsatro.navkit.map.TomTomNavKitMapJNI;

/**
 * The environment contains platform specific properties and facilities for the {@link MapView}.
 */
public class Environment extends com.obsatro.navkit.map.Environment {
    /**
     * The dpi ranges used to select the correct asset version based on the dpi.
     */
    public static final DpiMapping DPI_MAPPING;

    static {
        // Density thresholds paired with Android resource suffixes, from 120 dpi (-ldpi) up to 640
        // dpi (-xxxhdpi).
        DPI_MAPPING = new DpiMapping();
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_LOW, "-ldpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_MEDIUM, "-mdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_HIGH, "-hdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XHIGH, "-xhdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XXHIGH, "-xxhdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XXXHIGH, "-xxxhdpi"));
    }

    private final long mDpi;
    private final long mCpuCoreCount;
    private final String mAssetBasePath;
    private final String mAssetExtractionPath;
    private final Handler mMainHandler;

    /**
     * Create a new environment.
     *
     * @param context the android application context.
     */
    public Environment(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(displayMetrics);
        // Rounded average of both axes. For example, xdpi 401.5 and ydpi 398.5 give 400.
        mDpi = Math.round((displayMetrics.xdpi + displayMetrics.ydpi) / 2);
        mCpuCoreCount = TomTomNavKitMapJNI.nativeGetCpuCoreCount();
        mAssetBasePath = context.getFilesDir().getPath();
        // The extraction path is prepared once, during construction.
        mAssetExtractionPath = new ExtractedAssetsHelper(context).prepareAssetExtractionPath();
        // Bound to the main looper so posted callbacks run on the main thread, whatever thread
        // posts them.
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns the dpi value for this device, the average of the horizontal and vertical dpi.
     */
    @Override
    public long getDpi() {
        return mDpi;
    }

    /**
     * Returns the touch tolerance in pixels.
     */
    @Override
    public long getTouchTolerance() {
        // A fixed 16 pixels, independent of the device dpi.
        return 16;
    }

    /**
     * Returns the path of the application's files directory.
     */
    @Override
    public String getAssetBasePath() {
        return mAssetBasePath;
    }

    /**
     * @see ExtractedAssetsHelper
     */
    @Override
    public String getAssetExtractionPath() {
        return mAssetExtractionPath;
    }

    /**
     * Returns the number of CPU cores.
     */
    @Override
    public long getCpuCoreCount() {
        return mCpuCoreCount;
    }

    /**
     * See {@link DpiMapping}.
     */
    @Override
    public DpiMapping getDpiMapping() {
        return DPI_MAPPING;
    }

    /**
     * Runs a callback on the main thread.
     */
    @Override
    public void doCallbackOnMainThread(Callback callback) {
        // Posted, not run inline: the callback runs later, even when called from the main thread.
        mMainHandler.post(new CallbackRunnable(callback));
    }

    /**
     * Returns the main thread slack time in milliseconds.
     */
    @Override
    public long getMainThreadSlackTimeMilliseconds() {
        return 10;
    }

    /**
     * Removes all callbacks and messages that are pending on the main thread.
     */
    public void flushCallbacks() {
        // A null token removes everything pending on this handler, so queued callbacks are dropped
        // and never run.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private static class CallbackRunnable implements Runnable {
        private final Callback mCallback;

        private CallbackRunnable(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            mCallback.doCallback();
        }
    }
}
