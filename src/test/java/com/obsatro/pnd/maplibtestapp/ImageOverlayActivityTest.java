/*
 * Two tests of the Image Overlay screen. The first shows map surfaces on layout before it opens
 * the screen, so the map has its size when it connects. It then checks the fit, fill alpha,
 * visibility, z-order and removal by reading the engine layer's objects through Engine. The second
 * builds the screen alone and checks that the radar button does nothing until the map has
 * connected.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.obsatro.navkit.map.NavKitEngine.Item;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.ImageOverlay;
import com.obsatro.pnd.maplib.ImageOverlayBuilder;
import com.obsatro.pnd.maplib.MapArea;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * J10: the Image Overlay screen fits the map to the city overlay, and its controls change the
 * overlays on the engine's layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ImageOverlayActivityTest {

    @Test
    public void cityOverlayFitsAndControlsApply() throws Exception {
        // Must be registered before the screen opens, or its resume will not be caught.
        Engine.showSurfacesOnLayout();
        final Activity activity = ScreenHost.open(ScreenHost.launch(), "Image Overlay");
        final MapView view = activity.findViewById(R.id.mapview);
        final MapController controller = MapHost.controller(view);
        final PointFactory points = new PointFactory();
        final GeoPoint nw = points.getCitySizedRectangleCorners().get(0);
        final GeoPoint se = points.getCitySizedRectangleCorners().get(1);
        // Corners go NW, SW, SE, NE; Engine.shape compares points in order, so this order must
        // match the overlay's.
        final List<GeoPoint> city = Arrays.asList(nw, new GeoPoint(se.getLatitude(), nw.getLongitude()), se,
                new GeoPoint(nw.getLatitude(), se.getLongitude()));

        // The map shows the whole overlay, and its width just fills the map's width.
        final MapArea area = controller.getMapArea();
        // The longitudes match exactly, so the width fits, while the latitudes extend past the
        // overlay on both sides.
        assertEquals(nw.getLongitude(), area.getTopLeftPoint().getLongitude(), 1e-9);
        assertEquals(se.getLongitude(), area.getBottomRightPoint().getLongitude(), 1e-9);
        assertTrue(area.getTopLeftPoint().getLatitude() > nw.getLatitude());
        assertTrue(area.getBottomRightPoint().getLatitude() < se.getLatitude());
        // The city starts at fill alpha 75 out of 255.
        assertEquals(75 / 255f, Engine.shape(Engine.drawn(controller), city).color[3], 1e-6f);

        ((SeekBar) activity.findViewById(R.id.seekBarAlphaFill)).setProgress(204);
        // Progress 204 gives 204 / 255 = 0.8.
        assertEquals(0.8f, Engine.shape(Engine.drawn(controller), city).color[3], 1e-6f);
        final CheckBox visible = activity.findViewById(R.id.chkVisibility);
        visible.setChecked(false);
        // Hiding the overlay removes it from the layer entirely, not just making it transparent.
        assertEquals(0, Engine.drawn(controller).size());
        visible.setChecked(true);
        assertEquals(0.8f, Engine.shape(Engine.drawn(controller), city).color[3], 1e-6f);

        // The radar (z-index 0) is drawn below the city (10) until the z-indices swap.
        final Button radar = activity.findViewById(R.id.btnAddPolygon);
        radar.performClick();
        assertEquals("Remove radar", radar.getText().toString());
        final GeoPoint radarNw = points.getContinentSizedRectangleCorners().get(0);
        List<Item> drawn = Engine.drawn(controller);
        assertEquals(2, drawn.size());
        // The radar was added with the lower z-index, so it comes first, at the bottom; its first
        // point is its NW corner.
        assertEquals(radarNw.getLatitude(), drawn.get(0).coords.get(0).lat, 0);
        assertEquals(127 / 255f, drawn.get(0).color[3], 1e-6f);
        activity.findViewById(R.id.btnZIndex).performClick();
        drawn = Engine.drawn(controller);
        assertEquals(2, drawn.size());
        // After the swap the city is the bottom object.
        assertEquals(drawn.get(0), Engine.shape(drawn, city));
        radar.performClick();
        assertEquals("Add radar", radar.getText().toString());
        // Only the city remains; its item is compared with the one read before the radar was
        // removed.
        assertEquals(Arrays.asList(Engine.shape(drawn, city)), Engine.drawn(controller));

        // An overlay's own remove() takes it off the map on Michi too.
        final ImageOverlay bridge = new ImageOverlayBuilder().nw(radarNw).se(se).image(activity, R.drawable.bridge).build();
        // The bridge spans from the radar's NW corner to the city's SE corner.
        controller.getRenderableLayer().add(bridge);
        assertEquals(2, Engine.drawn(controller).size());
        bridge.remove();
        // Both overlays have z-index 0, so the city may have gone back on the layer as a new
        // object after the bridge: it is known by its points.
        drawn = Engine.drawn(controller);
        assertEquals(1, drawn.size());
        assertNotNull(Engine.shape(drawn, city));
    }

    @Test
    public void radarWaitsForTheMap() {
        // Not on layout, so no surface is shown, and nothing has idled, so the map has not
        // connected and the first click leaves the text as it was.
        final Activity activity = Robolectric.buildActivity(ImageOverlayActivity.class).setup().get();
        final Button radar = activity.findViewById(R.id.btnAddPolygon);
        radar.performClick();
        assertEquals("Add radar", radar.getText().toString());
        ScreenHost.idlePastConnect();
        radar.performClick();
        assertEquals("Remove radar", radar.getText().toString());
    }
}
