/*
 * Feeds simulated GPS fixes through Robolectric's location manager into a driving context provider
 * attached to the map holder. It checks that a camera in look-at-and-heading follow mode moves to
 * each fix's position and bearing. Fixes count only between startLocationUpdates and
 * stopLocationUpdates, and the provider can be started again after a stop.
 */
package com.obsatro.navkit.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.camera.Camera;
import com.obsatro.navkit.map.camera.CameraProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerDrivingContextProviderTest {
    private MapHolder mHolder;

    @Test
    public void gpsFixesMoveAFollowingCameraWhileUpdatesRun() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        mHolder = MapHolder.createInstance(new Environment(context));
        final Camera camera = mHolder.getMap().getCamera();
        // This follow mode makes the camera take both its look-at point and its heading from the
        // driving context.
        camera.setProperties(new CameraProperties()
                .setFollowPositionMode(CameraProperties.FollowPositionMode.kLookAtAndHeading));
        final LocationManagerDrivingContextProvider provider = new LocationManagerDrivingContextProvider();
        mHolder.setDrivingContextProvider(provider);
        final ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));

        provider.startLocationUpdates(context);
        locations.simulateLocation(fix(52.37, 4.89, 90));
        // Fixes arrive through the main looper, so it is idled before the camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFollowed(52.37, 4.89, 90, camera.getProperties());

        provider.stopLocationUpdates(context);
        locations.simulateLocation(fix(48.85, 2.35, 180));
        shadowOf(Looper.getMainLooper()).idle();
        // The fix sent while stopped is ignored, and the camera keeps the first fix.
        assertFollowed(52.37, 4.89, 90, camera.getProperties());

        // Updates start again after a stop, as on an activity's resume after its pause.
        provider.startLocationUpdates(context);
        locations.simulateLocation(fix(48.85, 2.35, 180));
        shadowOf(Looper.getMainLooper()).idle();
        assertFollowed(48.85, 2.35, 180, camera.getProperties());
        // Leaves no listener registered with the location manager once the test ends.
        provider.stopLocationUpdates(context);
    }

    private static void assertFollowed(final double latitude, final double longitude, final double heading,
                                       final CameraProperties properties) {
        assertEquals(latitude, properties.getLookAt().getLatitude(), 1e-9);
        assertEquals(longitude, properties.getLookAt().getLongitude(), 1e-9);
        assertEquals(heading, properties.getHeading(), 1e-9);
    }

    /**
     * Location stores bearing as a float, hence the float parameter, while the camera's heading
     * comes back as a double.
     */
    private static Location fix(final double latitude, final double longitude, final float bearing) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        return location;
    }
}
