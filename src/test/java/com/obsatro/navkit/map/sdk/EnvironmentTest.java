/*
 * Checks what the environment reports about the device (density, core count, asset paths) and how
 * it delivers callbacks. A callback posted from another thread runs only when the main looper is
 * idled, and then on the main thread. flushCallbacks drops any callback still waiting.
 */
package com.obsatro.navkit.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obsatro.navkit.map.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    @Test
    public void reportsTheDeviceAndRunsCallbacksOnTheMainThreadUnlessFlushed() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The x and y densities differ. Their mean, (401.5 + 398.5) / 2 = 400, is what the test
        // expects from getDpi().
        shadowOf(ShadowDisplay.getDefaultDisplay()).setXdpi(401.5f);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setYdpi(398.5f);
        final Environment environment = new Environment(context);
        assertEquals(400, environment.getDpi());
        assertEquals(Runtime.getRuntime().availableProcessors(), environment.getCpuCoreCount());
        assertEquals(context.getFilesDir().getPath(), environment.getAssetBasePath());
        final File extracted = new File(environment.getAssetExtractionPath());
        // The extraction directory must already exist and sit directly inside the app's files
        // directory.
        assertTrue(extracted.isDirectory());
        assertEquals(context.getFilesDir(), extracted.getParentFile());

        final List<Thread> ran = new CopyOnWriteArrayList<>();
        final Callback callback = new Callback() {
            @Override
            public void doCallback() {
                ran.add(Thread.currentThread());
            }
        };
        final Thread poster = new Thread(() -> environment.doCallbackOnMainThread(callback));
        poster.start();
        // join() ensures the post has happened before the check that nothing has run yet.
        poster.join();
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one run, on the looper's thread rather than the poster's.
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);

        environment.doCallbackOnMainThread(callback);
        environment.flushCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one run: the second callback was flushed before the looper got to it.
        assertEquals(1, ran.size());
    }
}
