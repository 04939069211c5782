/*
 * Tests MapView with the Michi map the way an app uses it, each view built with the same id on one
 * Robolectric activity. connect() resumes a view and gets its controller through MapHost, which
 * idles the main looper past the connect delay. Controller state is saved into a SparseArray and
 * restored into a fresh view before that view connects. Touch tests lay the view out and give its
 * renderer a surface through MapHost, then feed hand-built MotionEvents. The last test checks that
 * selection on a RenderableLayer waits for an add from another thread, and that a removed line
 * stays off the layer.
 */
package com.obsatro.pnd.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The map view on the Michi map as an app uses it: J13 its state across a recreation, also with
 * no renderer, J14 drags, pinches and selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * Hierarchy state is keyed by view id, so the recreated view must carry the same id to get the
     * saved state back.
     */
    private static final int ID = 1;
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void savesAndRestoresAutoCentrePanZoomAndCentre() {
        final MapView before = view();
        final MapController controller = connect(before);
        controller.setPanEnabled(false);
        controller.setZoomEnabled(false);
        controller.setZoomLevel(12);
        controller.setMapCenter(48.85, 2.35);
        final SparseArray<Parcelable> state = new SparseArray<>();
        before.saveHierarchyState(state);

        // The view the recreated screen inflates, with the same id.
        MapView after = view();
        // State is restored before the new view connects, so the settings have to be held until
        // its controller exists.
        after.restoreHierarchyState(state);
        final MapController restored = connect(after);
        // Auto-centre was never switched on before the save, so false is restored; the second
        // round below checks that true survives as well.
        assertFalse(restored.isAutoCenterEnabled());
        assertFalse(restored.isPanEnabled());
        assertFalse(restored.isZoomEnabled());
        assertEquals(12, restored.getZoomLevel());
        assertEquals(48.85, restored.getMapCenter().getLatitude(), 1e-9);
        assertEquals(2.35, restored.getMapCenter().getLongitude(), 1e-9);

        restored.setAutoCenterEnabled(true);
        after.saveHierarchyState(state);
        after = view();
        after.restoreHierarchyState(state);
        assertTrue(connect(after).isAutoCenterEnabled());
    }

    @Test
    public void aViewWhoseRendererFailsResumesAndSavesWithoutAMap() throws Exception {
        // A style the map can't load, where the map looks for an override, fails the renderer.
        final Field path = MapControllerMichi.class.getDeclaredField("OVERRIDE_MAP_STYLE_PATH");
        path.setAccessible(true);
        final File style = new File((String) path.get(null));
        style.getParentFile().mkdirs();
        // "{}" is a style the map can't load, which makes the renderer fail.
        Files.write(style.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        try {
            final MapView view = view();
            view.onResume();
            assertFalse(view.isReady());
            final SparseArray<Parcelable> state = new SparseArray<>();
            view.saveHierarchyState(state);
            // The test passes if saving and restoring a view with no map throws nothing.
            view.restoreHierarchyState(state);
        } finally {
            // Deleted in finally so the override doesn't fail the renderer in later tests.
            style.delete();
        }
    }

    @Test
    public void pointsEqualWithinTheirToleranceHashAlike() {
        // Apart by far less than the tolerance, on either side of a whole micro-degree.
        assertEquals(1, new HashSet<>(Arrays.asList(
                new GeoPoint(52.0000009999, 4), new GeoPoint(52.0000010001, 4))).size());
    }

    @Test
    public void dragsPanAndPinchesZoomUnlessSwitchedOff() {
        final MapView view = view();
        mActivity.setContentView(view);
        // Idling lets the view be laid out, so showSurface can hand the renderer the view's real
        // size.
        ShadowLooper.idleMainLooper();
        MapHost.showSurface(view);
        final MapController controller = connect(view);
        final Location centre = controller.getMapCenter();
        final double[] degreesPerPixel = degreesPerPixel(controller, view);

        // The place under the finger follows it.
        drag(view, 100, 100, 150, 130);
        assertEquals(centre.getLatitude() + 30 * degreesPerPixel[0], controller.getMapCenter().getLatitude(), 1e-9);
        assertEquals(centre.getLongitude() - 50 * degreesPerPixel[1], controller.getMapCenter().getLongitude(), 1e-9);

        // A pinch that the system cancels ends there, and the next drag pans as any other.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 150));
        // The second finger's pointer index, 1, is shifted into the action's pointer-index bits.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 100, 150, 200, 150));
        final Location cancelled = controller.getMapCenter();
        drag(view, 100, 100, 150, 130);
        assertEquals(cancelled.getLatitude() + 30 * degreesPerPixel[0], controller.getMapCenter().getLatitude(), 1e-9);
        assertEquals(cancelled.getLongitude() - 50 * degreesPerPixel[1], controller.getMapCenter().getLongitude(), 1e-9);

        // Fingers spreading to twice their distance halve the scale about the place between them.
        final Location moved = controller.getMapCenter();
        // Fingers at x 100 and 200 spread to 50 and 250, doubling their gap; the scale halves to
        // 4000, which is zoom level 17.
        pinch(view, 100);
        assertEquals(4000, controller.getMapScale());
        assertEquals(17, controller.getZoomLevel());
        final double[] zoomed = degreesPerPixel(controller, view);
        assertEquals(degreesPerPixel[0] / 2, zoomed[0], 1e-12);
        // The focus row is y 150, so the centre shifts by that row's distance from the view's
        // middle, measured at the new degrees per pixel.
        assertEquals(moved.getLatitude() + (view.getHeight() / 2.0 - 150) * zoomed[0],
                controller.getMapCenter().getLatitude(), 1e-9);

        controller.setPanEnabled(false);
        final Location zoomedCentre = controller.getMapCenter();
        drag(view, 100, 100, 150, 130);
        // With panning off, a drag leaves the centre exactly where it was.
        assertEquals(zoomedCentre, controller.getMapCenter());
        controller.setPanEnabled(true);
        controller.setZoomEnabled(false);
        pinch(view, 100);
        assertEquals(4000, controller.getMapScale());
        assertEquals(zoomedCentre, controller.getMapCenter());
        controller.setPanEnabled(false);
        // With panning and zooming both off, the view no longer consumes a touch.
        assertFalse(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
    }

    @Test
    public void selectionWaitsForAnAddOnAnotherThreadAndRemovedLinesStayOff() throws Exception {
        final RenderableLayer layer = connect(view()).getRenderableLayer();
        final Polyline added = new PolylineBuilder().add(1, 1).add(2, 2).build();
        // The adder adds a line that the overriding line's selection starts mid-way through; the
        // finished count of 3 shows the add went through after all.
        final Thread adder = new Thread(() -> layer.add(added));
        layer.add(new PolylineBuilder().add(0, 0).add(1, 1).build());
        // The top line, tried first, has another thread add a line meanwhile.
        layer.add(new Polyline(new PolylineBuilder().add(0, 0).add(1, 1).zIndex(1)) {
            @Override
            public Renderable selectTopMostRenderableAt(final double[] touchPoint, final double tolerance) {
                adder.start();
                try {
                    // Bounded wait: if the add blocks until selection ends, join returns after 200
                    // ms and selection carries on.
                    adder.join(200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        });
        // The overriding line returns null, and the other line, from 0,0 to 1,1, misses (5, 5) at
        // zero tolerance.
        assertNull(layer.selectTopMostRenderableAt(new double[] {5, 5}, 0));
        adder.join();
        assertEquals(3, layer.size());

        // A line taken off the layer stays off when it changes later.
        layer.remove(added);
        // Changing a line after its removal must not put it back on the layer.
        added.setVisibility(true);
        assertFalse(layer.contains(added));
    }

    private MapView view() {
        final MapView view = new MapView(mActivity, null);
        view.setId(ID);
        return view;
    }

    /**
     * @return The latitude and longitude degrees one pixel of the view spans.
     */
    private static double[] degreesPerPixel(final MapController controller, final MapView view) {
        // Latitude degrees per pixel of height, and longitude degrees per pixel of width, taken
        // from the current map area.
        final MapArea area = controller.getMapArea();
        return new double[] {
                (area.getTopLeftPoint().getLatitude() - area.getBottomRightPoint().getLatitude()) / view.getHeight(),
                (area.getBottomRightPoint().getLongitude() - area.getTopLeftPoint().getLongitude()) / view.getWidth()};
    }

    private static void drag(final MapView view, final int fromX, final int fromY, final int toX, final int toY) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    /**
     * Two fingers on a row at y 150, apart by the distance given, spread to twice that distance.
     */
    private static void pinch(final MapView view, final int distance) {
        // Pointer index 1 in the action's index bits, as the pointer down and up events need.
        final int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        final float left = 150 - distance / 2f;
        final float right = 150 + distance / 2f;
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, left, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, left, 150, right, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, left, 150, right, 150));
        // Each finger moves out by half the distance, so a gap of 100 becomes 200.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, left - distance / 2f, 150, right + distance / 2f, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, left - distance / 2f, 150, right + distance / 2f, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, left - distance / 2f, 150));
    }

    /**
     * @param xy The x and y of each finger down, pointer ids counting from 0.
     */
    private static MotionEvent event(final int action, final float... xy) {
        // Each finger takes two values, so the number of pointers is half the array length.
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and pointers carry ids from 0 matching their
        // index.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static MapController connect(final MapView view) {
        // Resume first, so the view's controller can be obtained and connected.
        view.onResume();
        return MapHost.controller(view);
    }
}
