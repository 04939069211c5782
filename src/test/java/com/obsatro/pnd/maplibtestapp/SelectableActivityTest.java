/*
 * Turns geographic points into view pixels using the controller's current map area. It sends
 * synthetic down and up events to the MapView, and idles the main looper past the gesture timeouts
 * so that taps and long presses are reported. It then reads the screen's four labels. The Config
 * qualifier fixes the screen at 480 by 800 dp, so the view sizes used in the pixel maths stay
 * stable. The second test checks that a reconnect leaves the renderable layer at six items. The
 * fields are set by the first test and used by the screen, touch and text helpers.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapArea;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J12: touches on the Select Renderables screen's map select what lies under the finger and fill
 * the screen's four labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SelectableActivityTest {
    private Activity mActivity;
    private MapView mView;
    private MapController mController;

    @Test
    public void touchesSelectWhatLiesUnderTheFinger() throws Exception {
        mActivity = ScreenHost.open(ScreenHost.launch(), "Select Renderables");
        mView = mActivity.findViewById(R.id.mapview);
        MapHost.showSurface(mView);
        mController = MapHost.controller(mView);
        final PointFactory points = new PointFactory();

        // The concave polygon (z-index 20) covers the centre, over the convex one.
        final Location centre = points.getCurrentLocation();
        // The current location's pixel lies inside the concave polygon, so the labels report that
        // polygon and the exact X and Y sent.
        int[] at = screen(new GeoPoint(centre));
        touch(at);
        assertLabels("Polygon Touch Event", "X : " + at[0], "Y : " + at[1], "SINGLE_TAP");

        final List<GeoPoint> line = points.getStraightLinePoints();
        // A point a fifth of the way along the first segment lies on the line itself.
        touch(screen(between(line.get(0), line.get(1))));
        // Passing null skips the X and Y labels.
        assertLabels("Polyline Touch Event", null, null, "SINGLE_TAP");

        final List<GeoPoint> image = points.getTopSmallSquareCorners();
        at = screen(between(image.get(0), image.get(1)));
        // Only the down event is sent. Idling past the long-press timeout, plus 100 ms, makes the
        // long press begin while the finger is still held.
        down(at);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertLabels("Image Touch Event", null, null, "LONG_PRESS_BEGIN");
        // The up event ends the long press on the same image.
        up(at);
        assertLabels("Image Touch Event", null, null, "LONG_PRESS_END");

        // 10 pixels in from the bottom-right corner, where nothing lies, so the touch reaches the
        // map itself.
        at = new int[] {mView.getWidth() - 10, mView.getHeight() - 10};
        touch(at);
        assertLabels("Map Touch Event", "X : " + at[0], "Y : " + at[1], "SINGLE_TAP");

        // The marker sits just inside the left triangle, which the renderables-first rule selects
        // there; zoomed out, the finger reaches the marker from just off the triangle's edge.
        mController.setZoomLevel(13);
        // The pixel is computed after the zoom change, since the map area it uses changes with
        // zoom.
        at = screen(points.getLeftTriangleOverlappingPoint());
        // An offset of 6 pixels left and 19 down from the marker's point.
        touch(new int[] {at[0] - 6, at[1] + 19});
        // A marker touch leaves the X and Y labels empty.
        assertLabels("Marker Touch Event", "", "", "SINGLE_TAP");
    }

    @Test
    public void aReconnectAddsNoShapeAgain() {
        // Richfield's viewer can lose its connection and get it back; the screen keeps its layer.
        final SelectableActivity screen = Robolectric.buildActivity(SelectableActivity.class).setup().get();
        final MapController controller = MapHost.richfield(screen, screen);
        // Six renderables after the first connect. The same count after reconnect shows that
        // nothing was added twice.
        assertEquals(6, controller.getRenderableLayer().size());
        MapHost.reconnect(controller);
        assertEquals(6, controller.getRenderableLayer().size());
    }

    /**
     * @return The point a fifth of the way from one point to the other.
     */
    private static GeoPoint between(final GeoPoint from, final GeoPoint to) {
        // Weights of 0.8 and 0.2: from latitude 10 to latitude 20 gives 12.
        return new GeoPoint(0.8 * from.getLatitude() + 0.2 * to.getLatitude(),
                0.8 * from.getLongitude() + 0.2 * to.getLongitude());
    }

    /**
     * Maps a point linearly within the current map area. x is the longitude's fraction of the
     * area's width times the view width. y uses top minus point, because latitude falls going down
     * the screen. For example, a point halfway across in longitude on a 480-pixel view gives x
     * 240.
     */
    private int[] screen(final GeoPoint point) {
        final MapArea area = mController.getMapArea();
        final GeoPoint topLeft = area.getTopLeftPoint();
        final GeoPoint bottomRight = area.getBottomRightPoint();
        return new int[] {
                (int) Math.round((point.getLongitude() - topLeft.getLongitude())
                        / (bottomRight.getLongitude() - topLeft.getLongitude()) * mView.getWidth()),
                (int) Math.round((topLeft.getLatitude() - point.getLatitude())
                        / (topLeft.getLatitude() - bottomRight.getLatitude()) * mView.getHeight())};
    }

    private void touch(final int[] at) {
        down(at);
        up(at);
        // The gesture handling waits out the double-tap timeout before it confirms a single tap,
        // so the looper is idled past it, plus 100 ms.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    private void down(final int[] at) {
        final long now = SystemClock.uptimeMillis();
        // The down and event times are equal and the meta state is 0; up builds its event the same
        // way.
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
    }

    private void up(final int[] at) {
        final long now = SystemClock.uptimeMillis();
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /**
     * The type label is always checked. X and Y are skipped when x is null.
     */
    private void assertLabels(final String event, final String x, final String y, final String type) {
        assertEquals(event, text(R.id.touchEvent));
        if (x != null) {
            assertEquals(x, text(R.id.touchX));
            assertEquals(y, text(R.id.touchY));
        }
        assertEquals("Touch Type : " + type, text(R.id.touchType));
    }

    private String text(final int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
