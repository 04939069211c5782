package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obsatro.navkit.map.Coordinate;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PointFactory reads the last known location once per process, in its static initializer; a
 * sandbox of its own (another instrumentation config) gives this test that fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obsatro.pnd.maplibtestapp")
public class BasicMapTest {

    @Test
    public void connectsAndCentresOnTheCurrentLocation() throws Exception {
        // A passive fix only: the controller's own start-up centring asks the best enabled
        // provider (GPS), finds nothing and leaves the camera alone, so the centre must come from
        // the screen once connected.
        final Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

        final MapView map = ScreenHost.open(ScreenHost.launch(), "Basic Map").findViewById(R.id.mapview);

        final Coordinate centre = Engine.holder(map).getMap().getCamera().getProperties().getLookAt();
        assertEquals(48.8566, centre.getLatitude(), 1e-9);
        assertEquals(2.3522, centre.getLongitude(), 1e-9);
    }
}
