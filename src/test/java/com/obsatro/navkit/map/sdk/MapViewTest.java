/*
 * Tests the map view's render requests and touch gestures under Robolectric. A shadow of
 * GLSurfaceView counts requestRender calls, showing that camera changes request a frame only while
 * the view is resumed. The gesture test lays the view out at 400 by 300 and puts a marker under
 * its centre. touch() synthesises each motion event after first advancing the main looper, so the
 * tap, double-tap and long-press timeouts pass as they would on a device. twoFingers() builds each
 * two-finger gesture from a list of pointer positions. The test then reads scale, heading and tilt
 * back from the camera.
 */
package com.obsatro.navkit.map.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.Marker;
import com.obsatro.navkit.map.MarkerBuilder;
import com.obsatro.navkit.map.MarkerClickEvent;
import com.obsatro.navkit.map.MarkerClickListener;
import com.obsatro.navkit.map.MarkerLongClickListener;
import com.obsatro.navkit.map.MarkerLongClickReleaseListener;
import com.obsatro.navkit.map.Point;
import com.obsatro.navkit.map.camera.CameraProperties;
import com.obsatro.navkit.map.camera.CameraUpdate;
import com.obsatro.pnd.maplib.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewTest.ShadowRenderRequests.class)
public class MapViewTest {
    /**
     * Action code for pointer index 1 going down. The pointer index is packed into the bits above
     * the action code.
     */
    private static final int POINTER_1_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int POINTER_1_UP =
            MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** Counts the view's render requests. */
    @Implements(GLSurfaceView.class)
    public static class ShadowRenderRequests extends ShadowGLSurfaceView {
        /**
         * Only ever incremented, never reset. Tests compare against the count read before they
         * act.
         */
        private int mRequests;

        /**
         * Replaces the real method, counting each call instead of rendering.
         */
        @Implementation
        public void requestRender() {
            mRequests++;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private MapView mView;
    /**
     * Down time of the current gesture. Each ACTION_DOWN sets it, and every later event of that
     * gesture reuses it.
     */
    private long mDownTime;

    @Test
    public void drawRequestsBecomeRenderRequestsWhileResumed() {
        final MapView view = new MapView(mContext);
        final ShadowRenderRequests shadow = Shadow.extract(view);
        // Read after construction, so requests made while creating the view don't count.
        final int before = shadow.mRequests;
        view.getMapHolder().getMap().getCamera().updateProperties(new CameraUpdate().zoomTo(5_000));
        // One camera change while resumed gives exactly one request.
        assertEquals(before + 1, shadow.mRequests);

        view.onPause();
        view.getMapHolder().getMap().getCamera().updateProperties(new CameraUpdate().zoomTo(6_000));
        // While paused, the change is not turned into a request.
        assertEquals(before + 1, shadow.mRequests);
        // The resumed map asks for the frame it missed.
        view.onResume();
        assertEquals(before + 2, shadow.mRequests);
    }

    @Test
    public void touchGesturesMoveTheCameraAndReachTheMarkers() {
        final Environment environment = new Environment(mContext);
        mView = new MapView(mContext, environment);
        mView.layout(0, 0, 400, 300);
        MapHost.showSurface(mView);
        final Map map = mView.getMapHolder().getMap();
        final List<String> calls = new ArrayList<>();
        final Marker marker = map.addLayer().addMarker(new MarkerBuilder()
                .setCoordinate(map.screenToCoordinate(new Point(200, 150))).setPinUri("file:///pin.png"));
        marker.setClickListener(new MarkerClickListener() {
            @Override
            public boolean onMarkerClick(final MarkerClickEvent event) {
                // Returns the result of add, which is true, so each event is reported as handled.
                return calls.add("tap");
            }
        });
        marker.setLongClickListener(new MarkerLongClickListener() {
            @Override
            public boolean onMarkerLongClick(final MarkerClickEvent event) {
                return calls.add("long press");
            }
        });
        marker.setLongClickReleaseListener(new MarkerLongClickReleaseListener() {
            @Override
            public boolean onMarkerLongClickRelease(final MarkerClickEvent event) {
                return calls.add("release");
            }
        });

        // A 1000 ms wait before each new gesture keeps it clear of the previous gesture's
        // timeouts.
        touch(1000, MotionEvent.ACTION_DOWN, 200, 150);
        touch(20, MotionEvent.ACTION_UP, 200, 150);
        // Waiting out the double-tap timeout confirms the single tap, and the next press is not
        // taken as a second tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        touch(1000, MotionEvent.ACTION_DOWN, 200, 150);
        // Holding past the long-press timeout fires the long press. Lifting afterwards fires the
        // release.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        touch(20, MotionEvent.ACTION_UP, 200, 150);
        assertEquals(List.of("tap", "long press", "release"), calls);

        // Scale before the double tap, the baseline for the zoom checks that follow.
        final double scale = camera(map).getScale();
        touch(1000, MotionEvent.ACTION_DOWN, 200, 150);
        touch(20, MotionEvent.ACTION_UP, 200, 150);
        // The second tap comes 50 ms after the first lift, making a double tap, which halves the
        // scale.
        touch(50, MotionEvent.ACTION_DOWN, 200, 150);
        touch(20, MotionEvent.ACTION_UP, 200, 150);
        assertEquals(scale / 2, camera(map).getScale(), 1e-6);
        // Two fingers, 100 px apart, that never move. The test expects this to double the scale
        // back to its baseline.
        twoFingers(new float[] {150, 150, 250, 150});
        assertEquals(scale, camera(map).getScale(), 1e-6);

        // The map follows the finger: the point under it stays under it.
        final Coordinate grabbed = map.screenToCoordinate(new Point(200, 150));
        touch(1000, MotionEvent.ACTION_DOWN, 200, 150);
        // Two moves of 30 px each, so the finger ends 60 px right of where it grabbed.
        touch(20, MotionEvent.ACTION_MOVE, 230, 150);
        touch(20, MotionEvent.ACTION_MOVE, 260, 150);
        touch(20, MotionEvent.ACTION_UP, 260, 150);
        final Coordinate dropped = map.screenToCoordinate(new Point(260, 150));
        assertEquals(grabbed.getLatitude(), dropped.getLatitude(), 1e-9);
        assertEquals(grabbed.getLongitude(), dropped.getLongitude(), 1e-9);

        // The spread begins at a span of 250 px and ends at 400 px.
        twoFingers(span(200), span(250), span(300), span(400));
        // Zooming in by the span ratio 400 / 250 = 1.6 divides the scale by 1.6. The tolerance
        // scales with the value being compared.
        assertEquals(scale * 250 / 400, camera(map).getScale(), scale * 1e-6);

        // Thirteen positions of a 200 px line through the centre, turning 5 degrees per step from
        // 0 to 60 degrees.
        final float[][] twist = new float[13][];
        for (int i = 0; i < twist.length; i++) {
            final double angle = Math.toRadians(5 * i);
            final float dx = (float) (100 * Math.cos(angle));
            // Screen y grows downward, so a larger angle turns the line clockwise on screen.
            final float dy = (float) (100 * Math.sin(angle));
            twist[i] = new float[] {200 - dx, 150 - dy, 200 + dx, 150 + dy};
        }
        twoFingers(twist);
        // A clockwise twist of 60 degrees; the first moves only recognise the gesture.
        assertEquals(330, camera(map).getHeading(), 0.01);
        // A twist whose touch stream is cancelled ends there; the next twist begins anew.
        touch(1000, MotionEvent.ACTION_DOWN, twist[0][0], twist[0][1]);
        // Repeats twoFingers(twist) up to its last move, but ends with ACTION_CANCEL instead of
        // lifting the pointers.
        touch(10, POINTER_1_DOWN, twist[0]);
        for (int i = 1; i < twist.length; i++) {
            touch(10, MotionEvent.ACTION_MOVE, twist[i]);
        }
        touch(10, MotionEvent.ACTION_CANCEL, twist[twist.length - 1]);
        twoFingers(twist);
        // From 330, the heading has moved 60 degrees in total across the cancelled twist and this
        // one.
        assertEquals(270, camera(map).getHeading(), 0.01);

        // Two fingers, 100 px apart, move up together 10 px per step, 100 px in all.
        final float[][] drag = new float[11][];
        for (int i = 0; i < drag.length; i++) {
            drag[i] = new float[] {150, 200 - 10 * i, 250, 200 - 10 * i};
        }
        // Tilt grows by 45 degrees per inch of vertical movement, so 30 px give 30 * 45 / dpi
        // degrees.
        twoFingers(drag);
        // Tilting starts at the seventh move up, 30 px before the end.
        assertEquals(30 * 45.0 / environment.getDpi(), camera(map).getTilt(), 1e-9);
    }

    private static CameraProperties camera(final Map map) {
        return map.getCamera().getProperties();
    }

    private static float[] span(final float span) {
        // Two points on the centre row (y = 150), span px apart and centred on x = 200. For
        // example, span(400) reaches 0 and 400, the view's edges.
        return new float[] {200 - span / 2, 150, 200 + span / 2, 150};
    }

    /**
     * Puts two fingers down at the first positions, moves them through the others and lifts them.
     */
    private void twoFingers(final float[]... steps) {
        // Both pointers lift at the final positions: pointer 1 first, then pointer 0 alone.
        final float[] last = steps[steps.length - 1];
        // ACTION_DOWN carries only pointer 0, as a real first touch does.
        touch(1000, MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]);
        touch(10, POINTER_1_DOWN, steps[0]);
        for (int i = 1; i < steps.length; i++) {
            touch(10, MotionEvent.ACTION_MOVE, steps[i]);
        }
        touch(10, POINTER_1_UP, last);
        touch(10, MotionEvent.ACTION_UP, last[0], last[1]);
    }

    /**
     * Runs the main looper for the given time, then touches the view with pointers 0, 1, ... at
     * the given x, y pairs.
     */
    private void touch(final long afterMillis, final int action, final float... xy) {
        // Idling the looper also advances SystemClock, so the event time reflects the wait and
        // pending gesture timeouts fire.
        ShadowLooper.idleMainLooper(afterMillis, TimeUnit.MILLISECONDS);
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        // Each pointer takes one x, y pair, so the count is half the array length. An odd trailing
        // value is ignored.
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow array order, so pointer 1 keeps its id across all events of a gesture.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Metastate and button state are 0 and precision is 1 in x and y. Device, edge flags,
        // source and flags are all 0.
        final MotionEvent event = MotionEvent.obtain(mDownTime, now, action, properties.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        mView.onTouchEvent(event);
        // Returns the event to the pool, so the view must not keep a reference to it.
        event.recycle();
    }
}
