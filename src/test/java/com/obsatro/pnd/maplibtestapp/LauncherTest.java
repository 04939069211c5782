/*
 * Checks that the launcher lists exactly the eleven demo rows in order, and that opening each row
 * from the same launcher brings up the expected activity class.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * ROWS and SCREENS run in parallel, so a row's screen sits at the same index.
     */
    private static final String[] ROWS = {"Basic Map", "Stock Layers Management", "Map View Control",
            "Sensor Location", "Markers", "Polylines", "Polygons", "Textured Polygons", "Image Overlay",
            "Two Maps", "Select Renderables"};
    private static final Class<?>[] SCREENS = {BasicMapActivity.class, StockLayersActivity.class,
            MapViewControlActivity.class, SensorLocationActivity.class, MarkerActivity.class,
            PolyLineActivity.class, PolygonActivity.class, TexturedPolygonActivity.class,
            ImageOverlayActivity.class, TwoMapsActivity.class, SelectableActivity.class};

    @Test
    public void eachOfTheElevenRowsOpensItsScreen() throws Exception {
        final MaplibDemoActivity launcher = ScreenHost.launch();
        final ListView rows = launcher.getListView();
        // Comparing the count first means an extra or missing row fails even if the others match.
        assertEquals(ROWS.length, rows.getAdapter().getCount());
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(ROWS[i], rows.getAdapter().getItem(i).toString());
            assertEquals(SCREENS[i], ScreenHost.open(launcher, ROWS[i]).getClass());
        }
    }
}
