/*
 * Checks that the service wrapper starts and binds one named component with auto-create, and that
 * stop() unbinds the same connection. A context wrapper records the flags passed to bindService.
 * Robolectric's shadow application records the started service and the bound and unbound
 * connections.
 */
package com.obsatro.navkit.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavKitServiceTest {

    @Test
    public void startBindsTheServiceWithAutoCreateAndStopUnbindsIt() {
        final Application application = RuntimeEnvironment.getApplication();
        final int[] flags = new int[1];
        // The override captures the flags but still binds through the application, so the shadow
        // sees the connection.
        final NavKitService service = new NavKitService(new ContextWrapper(application) {
            @Override
            public boolean bindService(final Intent intent, final ServiceConnection connection, final int bindFlags) {
                flags[0] = bindFlags;
                return super.bindService(intent, connection, bindFlags);
            }
        });
        final ShadowApplication shadow = shadowOf(application);

        service.start();
        // The start intent is explicit: it names both the package and the class of the service.
        assertEquals(new ComponentName("com.obsatro.navkit", "com.obsatro.navkit.NavKitLifeline"),
                shadow.getNextStartedService().getComponent());
        assertEquals(Context.BIND_AUTO_CREATE, flags[0]);
        // Kept so the test can check that stop() unbinds this very connection and no other.
        final ServiceConnection connection = shadow.getBoundServiceConnections().get(0);

        service.stop();
        // Nothing is left bound, and exactly the connection made by start() was unbound.
        assertTrue(shadow.getBoundServiceConnections().isEmpty());
        assertEquals(List.of(connection), shadow.getUnboundServiceConnections());
    }
}
