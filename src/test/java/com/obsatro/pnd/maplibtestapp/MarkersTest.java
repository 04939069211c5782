/*
 * Opens the Markers screen through the launcher and checks the engine's marker items: how many
 * markers share each icon uri, that each icon point has an icon of its own, and that the anchor
 * buttons move the centre marker's anchor. It then shows the surface and uses the engine's hit
 * test to prove that the bars and campings checkboxes hide and restore their layers. Last, it
 * walks the controller's layers to check id lookup and removal. The fields are shared by the test
 * and its helpers. mMiddle is only set once the surface is shown, so tapOn must not run before
 * that.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.navkit.map.Point;
import com.obsatro.navkit.map.camera.CameraUpdate;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.Marker;
import com.obsatro.pnd.maplib.MarkerLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {

    private Activity mScreen;
    private MapHolder mHolder;
    private Point mMiddle;

    @Test
    public void iconMarkersAnchorsAndLayerCheckboxes() throws Exception {
        mScreen = ScreenHost.open(ScreenHost.launch(), "Markers");
        final MapView map = mScreen.findViewById(R.id.mapview);
        mHolder = Engine.holder(map);
        assertEquals("v16.0", ((TextView) mScreen.findViewById(R.id.version_label)).getText().toString());

        // Nine markers with an icon each, 19 campings and 12 bars sharing their layer's icon.
        final Map<String, Long> markersPerIcon = Engine.items(mHolder, "marker").stream()
                .collect(Collectors.groupingBy(marker -> marker.uri, Collectors.counting()));
        // Grouping by uri gives a count per icon. The sorted distinct counts must be exactly 1, 12
        // and 19: single-icon markers, plus one shared uri each for the bars and the campings.
        assertEquals("[1, 12, 19]", new TreeSet<>(markersPerIcon.values()).toString());
        // 11 uris: the nine single markers plus one each for the 12 bars and the 19 campings.
        assertEquals(11, markersPerIcon.size());
        final PointFactory points = new PointFactory();
        final List<GeoPoint> iconPoints = points.getMarkerPoints();
        for (final GeoPoint point : iconPoints) {
            // A count of 1 for the uri of the marker at each icon point means that no other marker
            // shares that icon.
            assertEquals(1L, (long) markersPerIcon.get(markerAt(point).uri));
        }

        // The default-icon marker is the last, at the centre; anchor x and y run -1..1.
        final GeoPoint centre = iconPoints.get(8);
        // It starts centred on its point: its layer has no icon of its own.
        assertEquals(0.5f, markerAt(centre).anchorV, 0);
        // Each call clicks first and then reads the item again, so it sees the anchor the click
        // set. The east button gives u 1, v 0.5.
        assertAnchor(centre, R.id.marker_e, 1, 0.5f);
        assertAnchor(centre, R.id.marker_sw, 0, 0);
        assertAnchor(centre, R.id.marker_c, 0.5f, 0.5f);

        // The surface must be shown before its width and height are read for mMiddle.
        MapHost.showSurface(map);
        mMiddle = new Point(map.getWidth() / 2, map.getHeight() / 2);
        final GeoPoint bar = points.getSecondSetOfMarkerPoints().get(0);
        final GeoPoint camping = points.getFirstSetOfMarkerPoints().get(0);
        // && short-circuits, so the camping is only tapped if the bar tap hit.
        assertTrue(tapOn(bar) && tapOn(camping));
        // Each checkbox click toggles only its own layer: with bars hidden, the camping still
        // hits.
        click(R.id.chk_bars);
        assertFalse(tapOn(bar));
        assertTrue(tapOn(camping));
        click(R.id.chk_campings);
        assertFalse(tapOn(camping));
        click(R.id.chk_bars);
        click(R.id.chk_campings);
        assertTrue(tapOn(bar) && tapOn(camping));

        // Each marker, updated or not, is found under its id, and leaves its layer when removed.
        final MapController controller = MapHost.controller(map);
        for (final MarkerLayer layer : controller.getLayers()) {
            for (final Marker marker : layer.getMarkers()) {
                // assertSame requires the very instance held by the layer, not an equal copy.
                assertSame(marker, controller.getMarkerWithId(marker.getId()));
                layer.removeMarker(marker);
                assertFalse(layer.getMarkers().contains(marker));
            }
        }
    }

    /**
     * Re-reads the engine's items on each call, so state changed by clicks is seen; Engine.indexAt
     * picks the item by its point.
     */
    private NavKitEngine.Item markerAt(final GeoPoint point) throws ReflectiveOperationException {
        final List<NavKitEngine.Item> markers = Engine.items(mHolder, "marker");
        return markers.get(Engine.indexAt(markers, point));
    }

    /**
     * The compare uses a delta of 0, so the anchor must match exactly.
     */
    private void assertAnchor(final GeoPoint marker, final int button, final float u, final float v)
            throws ReflectiveOperationException {
        click(button);
        assertEquals(u, markerAt(marker).anchorU, 0);
        assertEquals(v, markerAt(marker).anchorV, 0);
    }

    /** The engine's hit test at the middle of the surface, with the camera looking at the point. */
    private boolean tapOn(final GeoPoint point) {
        // The camera update is applied before the tap, so the point lies under mMiddle when the
        // engine tests it.
        mHolder.getMap().getCamera().updateProperties(
                new CameraUpdate().lookAtMoveTo(point.getLatitude(), point.getLongitude()));
        return mHolder.getInteraction().tap(mMiddle);
    }

    private void click(final int id) {
        // performClick runs the view's real listeners, as a user click would.
        mScreen.findViewById(id).performClick();
    }
}
