/*
 * Supplies the native map engine with Android platform details: the CPU core count, the screen
 * density and its suffix mapping, asset paths, a way to run callbacks on the main thread, and
 * fixed touch and slack values. The density mapping is built once in a static block and shared by
 * all instances. The context and the main-thread handler belong to each instance.
 */
package com.obsatro.pnd.maplib;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obsatro.navkit.map.Callback;
import com.obsatro.navkit.map.DpiBucket;
import com.obsatro.navkit.map.DpiMapping;
import com.obsatro.navkit.map.Environment;

import java.io.File;

class MichiEnvironment extends Environment {

    private static final String TAG = MichiEnvironment.class.getSimpleName();

    private static final long TOUCH_TOLERANCE_DIPS = 22;

    private static final DpiMapping DPI_MAPPING = new DpiMapping();

    static {
        // Pairs each Android density constant, from low to extra-extra-extra-high, with its
        // resource suffix.
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_LOW, "-ldpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_MEDIUM, "-mdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_HIGH, "-hdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XHIGH, "-xhdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XXHIGH, "-xxhdpi"));
        DPI_MAPPING.add(new DpiBucket(DisplayMetrics.DENSITY_XXXHIGH, "-xxxhdpi"));
    }

    @NonNull
    private final Context mContext;

    @NonNull
    private final Handler mMainHandler;

    public MichiEnvironment(@NonNull final Context context) {
        this.mContext = context;
        // Bound to the main looper, so callbacks posted from any thread run on the main thread.
        this.mMainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public long getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public long getDpi() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    @Override
    public DpiMapping getDpiMapping() {
        return DPI_MAPPING;
    }

    @Override
    public String getAssetBasePath() {
        return MapControllerMichi.ASSET_BASE_PATH;
    }

    @Override
    public String getAssetExtractionPath() {
        // Assets are extracted to a "michi-assets" directory in the app's files directory
        final File michiAssetsDirectory = new File(mContext.getFilesDir(), "michi-assets");
        // Creates the directory only if it is missing; mkdir makes only the last level. The path
        // is returned even if creation fails, and the outcome is only logged.
        if (!michiAssetsDirectory.isDirectory()) {
            final boolean michiAssetsDirectoryCreatedSuccessfully = michiAssetsDirectory.mkdir();
            Log.i(TAG, "Michi asset directory " + michiAssetsDirectory + " created successfully: " + michiAssetsDirectoryCreatedSuccessfully);
        }
        return michiAssetsDirectory.getAbsolutePath();
    }

    @Override
    public void doCallbackOnMainThread(final Callback callback) {
        // Always posts, so even a call made on the main thread runs the callback later rather than
        // inline.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.doCallback();
            }
        });
    }

    @Override
    public long getTouchTolerance() {
        return TOUCH_TOLERANCE_DIPS;
    }

    @Override
    public long getMainThreadSlackTimeMilliseconds() {
        return 10;
    }
}
