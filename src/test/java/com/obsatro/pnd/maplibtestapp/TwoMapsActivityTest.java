/*
 * Opens the Two Maps screen and checks that each of its two map views has its own controller id,
 * zoom level and centre. Centres are compared as coordinates only, through assertCentre.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.location.Location;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J11: the Two Maps screen tells its maps apart by their controller ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoMapsActivityTest {

    @Test
    public void eachMapIsCentredAndZoomedByItsId() throws Exception {
        final Activity activity = ScreenHost.open(ScreenHost.launch(), "Two Maps");
        // The names right and left follow the offset location each controller is expected to be
        // centred on.
        final MapController right = MapHost.controller((MapView) activity.findViewById(R.id.mapview1));
        final MapController left = MapHost.controller((MapView) activity.findViewById(R.id.mapview2));
        final PointFactory points = new PointFactory();

        assertEquals(1, right.getId());
        assertEquals(10, right.getZoomLevel());
        assertCentre(points.getRightOffsetLocation(), right.getMapCenter());
        assertEquals(2, left.getId());
        assertEquals(13, left.getZoomLevel());
        assertCentre(points.getLeftOffsetLocation(), left.getMapCenter());
    }

    /**
     * Only latitude and longitude are compared, so any other field of either Location is ignored.
     * The tolerance of 1e-9 degrees is about 0.1 mm on the ground (1e-9 × 111319.49 m).
     */
    private static void assertCentre(final Location expected, final Location centre) {
        assertEquals(expected.getLatitude(), centre.getLatitude(), 1e-9);
        assertEquals(expected.getLongitude(), centre.getLongitude(), 1e-9);
    }
}
