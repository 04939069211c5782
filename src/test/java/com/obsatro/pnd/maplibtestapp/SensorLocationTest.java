/*
 * Seeds a last known GPS fix through Robolectric's LocationManager shadow before opening the
 * Sensor Location screen. The test then checks that choosing a chevron hides the "position-marker"
 * style layer and shows one marker at the fix, its icon matching the chevron drawable. It checks
 * that simulated fixes move the marker, that the map-matched choice removes it, and that
 * destroying the map view leaves the GPS listener list as it was right after opening. styleLayers
 * is read once and asserted on after each choice, so the engine's state map must stay live.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SensorLocationTest {

    private Activity mScreen;
    private MapHolder mHolder;

    @Test
    public void chevronChoicesSwapThePositionChevronForTheSensorMarker() throws Exception {
        // The fix is set before the screen opens, so the screen can read it as the last known
        // location.
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        mScreen = ScreenHost.open(ScreenHost.launch(), "Sensor Location");
        mHolder = Engine.holder(mScreen.findViewById(R.id.mapview));
        final LocationManager manager = (LocationManager) mScreen.getSystemService(Context.LOCATION_SERVICE);
        // The listener list is captured right after opening and compared with the list after
        // onDestroy.
        final List<LocationListener> appListeners = shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
        final Map<String, Boolean> styleLayers = Engine.state(mHolder, "styleLayerVisibility");
        // No marker exists at the start, and the engine's own position style layer is visible.
        assertEquals(0, Engine.items(mHolder, "marker").size());
        assertTrue(styleLayers.get("position-marker"));

        choose(R.id.sensor_location_blue);
        assertSensorMarker(R.drawable.ic_blue_chevron);
        // assertEquals(false, ...) also fails if the key is missing, since null is not false.
        assertEquals(false, styleLayers.get("position-marker"));
        choose(R.id.sensor_location_black);
        assertSensorMarker(R.drawable.ic_black_chevron);
        assertEquals(false, styleLayers.get("position-marker"));

        // A fix five minutes newer than the last is shown, though far less accurate.
        shadowOf(manager).simulateLocation(fix(40.5, 10, 1_000_000));
        // The first fix has accuracy 10 m at 1,000,000 ms. The second has accuracy 500 m and comes
        // 300,000 ms later. The marker must follow the second fix.
        shadowOf(manager).simulateLocation(fix(40.6, 500, 1_000_000 + 5 * 60 * 1000));
        // Idling the main looper delivers the simulated updates.
        ShadowLooper.idleMainLooper();
        assertEquals(40.6, Engine.items(mHolder, "marker").get(0).coords.get(0).lat, 1e-9);

        choose(R.id.map_matched_location);
        // Map-matched mode removes the sensor marker and shows the style layer again.
        assertEquals(0, Engine.items(mHolder, "marker").size());
        assertTrue(styleLayers.get("position-marker"));

        // Closing the screen with a sensor chevron shown leaves no listener for fixes behind.
        choose(R.id.sensor_location_blue);
        ((MapView) mScreen.findViewById(R.id.mapview)).onDestroy();
        // Equal lists mean that the chevron's listener was unregistered by onDestroy.
        assertEquals(appListeners, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
    }

    private void choose(final int id) {
        mScreen.findViewById(id).performClick();
    }

    /** The one marker shown is at the fix, its icon file (a JPEG) showing the chevron's colour. */
    private void assertSensorMarker(final int chevron) throws ReflectiveOperationException {
        final List<NavKitEngine.Item> markers = Engine.items(mHolder, "marker");
        assertEquals(1, markers.size());
        assertEquals(40.4168, markers.get(0).coords.get(0).lat, 1e-9);
        assertEquals(-3.7038, markers.get(0).coords.get(0).lon, 1e-9);
        final int expected = middle(BitmapFactory.decodeResource(mScreen.getResources(), chevron));
        // The marker's uri is parsed to a file path and the file is decoded to compare its centre
        // pixel.
        final int shown = middle(BitmapFactory.decodeFile(Uri.parse(markers.get(0).uri).getPath()));
        // Shifts 0, 8 and 16 compare the blue, green and red bytes of the ARGB int; alpha is not
        // checked. The tolerance of 0x20 (32) absorbs JPEG colour loss: a channel of 200 shown as
        // 180 passes, and 160 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, shown >> shift & 0xff, 0x20);
        }
    }

    /**
     * Longitude stays at the seeded value, so only latitude, accuracy and time vary.
     */
    private static Location fix(final double latitude, final float accuracy, final long time) {
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-3.7038);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        return fix;
    }

    private static int middle(final Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
