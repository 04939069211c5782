/*
 * Drives the Map View Control screen through its buttons, hold-to-repeat touches, scale field and
 * scale seek bar, and checks the camera read through the map's holder. A GPS last-known fix at 45,
 * 7 is set before the screen opens and is then cleared and restored to test the current-location
 * paths. The test sets mScreen and mHolder first, and the helpers below depend on them.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsatro.navkit.map.CoordinateRegion;
import com.obsatro.navkit.map.Interaction;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.Point;
import com.obsatro.navkit.map.camera.CameraProperties;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapViewControlTest {

    private Activity mScreen;
    private MapHolder mHolder;

    @Test
    public void controlsMoveZoomAndScaleTheMapReadTheAreaItShowsAndSwitchItsModes() throws Exception {
        final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45);
        fix.setLongitude(7);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        mScreen = ScreenHost.open(ScreenHost.launch(), "Map View Control");
        final MapView map = mScreen.findViewById(R.id.mapview);
        mHolder = Engine.holder(map);
        final PointFactory points = new PointFactory();

        click(R.id.left_location);
        // The offset buttons change only the longitude and keep the current latitude.
        assertCentre(points.getCurrentLocation().getLatitude(), points.getLeftOffsetLocation().getLongitude());
        click(R.id.right_location);
        assertCentre(points.getCurrentLocation().getLatitude(), points.getRightOffsetLocation().getLongitude());
        click(R.id.current_location);
        assertCentre(45, 7);
        // With no last-known fix, the button shows a toast and the centre stays put.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(R.id.current_location);
        assertEquals(mScreen.getString(R.string.no_current_location), ShadowToast.getTextOfLatestToast());
        assertCentre(45, 7);

        // A step on touch down, then one every 100 ms until touch up.
        hold(R.id.pan_north, 250);
        // 250 ms of holding gives steps at 0, 100 and 200 ms, so 3 steps of 0.001 give 45.003.
        assertCentre(45.003, 7);
        hold(R.id.pan_west, 0);
        // A zero-length hold still makes the one touch-down step: 7 − 0.001.
        assertCentre(45.003, 6.999);

        // Zoom levels 16, 17, then held to the bounds 19 and 1.
        assertEquals(8_000, camera().getScale(), 0);
        hold(R.id.zoom_in, 0);
        // One level in halves the scale, from 8,000 at level 16 to 4,000.
        assertEquals(4_000, camera().getScale(), 0);
        hold(R.id.zoom_in, 1_000);
        // Holding for a second would pass level 19, but the scale stops at its 1,000.
        assertEquals(1_000, camera().getScale(), 0);
        hold(R.id.zoom_out, 2_000);
        // Level 1 is 18 doublings above level 19: 1,000 × 2^18 = 262,144,000.
        assertEquals(262_144_000, camera().getScale(), 0);

        final EditText scale = mScreen.findViewById(R.id.map_scale_view);
        final SeekBar bar = mScreen.findViewById(R.id.map_scale_seek_bar);
        type(scale, "25000");
        assertEquals(25_000, camera().getScale(), 0);
        type(scale, "500");
        // 500 is below the minimum, so it is clamped to 1,000, the field is rewritten, and the bar
        // moves to its start.
        assertEquals(1_000, camera().getScale(), 0);
        assertEquals("1000", scale.getText().toString());
        assertEquals(0, bar.getProgress());
        type(scale, "a lot");
        // Text that is not a number leaves the field at its last value.
        assertEquals("1000", scale.getText().toString());

        // Ten key steps of 10 on the 0..200 bar span all 18 doublings.
        for (int i = 0; i < 10; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Progress 100 out of 200 is 9 of the 18 doublings: 1,000 × 2^9 = 512,000.
        assertEquals(100, bar.getProgress());
        assertEquals(512_000, camera().getScale(), 0);
        assertEquals("512000", scale.getText().toString());

        // The surface gives the map its size, which the bounds and corner taps below need.
        MapHost.showSurface(map);
        final Interaction interaction = mHolder.getInteraction();
        final Point topLeft = new Point(0, 0);
        final Point bottomRight = new Point(map.getWidth(), map.getHeight());
        // Corner taps hit nothing before the area is read and hit something after.
        assertFalse(interaction.tap(topLeft) || interaction.tap(bottomRight));
        click(R.id.get_map_area_button);
        final CoordinateRegion shown = mHolder.getMap().getBounds().getCoordinateRegion();
        // Top-left is the north-east latitude with the south-west longitude, and bottom-right the
        // reverse; values are compared as String.valueOf of the double.
        assertField(R.id.topLeftLatitude, shown.getNorthEast().getLatitude());
        assertField(R.id.topLeftLongitude, shown.getSouthWest().getLongitude());
        assertField(R.id.bottomRightLatitude, shown.getSouthWest().getLatitude());
        assertField(R.id.bottomRightLongitude, shown.getNorthEast().getLongitude());
        assertTrue(interaction.tap(topLeft) && interaction.tap(bottomRight));

        final MapController controller = MapHost.controller(map);
        click(R.id.enable_panning);
        click(R.id.enable_zooming);
        // Panning and zooming start enabled, and one click on each turns them off.
        assertFalse(controller.isPanEnabled() || controller.isZoomEnabled());
        // The fix was cleared above, so auto-centre needs it back in order to centre on 45, 7.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(R.id.enable_autocenter);
        assertTrue(controller.isAutoCenterEnabled());
        assertCentre(45, 7);
        click(R.id.enable_driving_direction);
        assertEquals(CameraProperties.FollowPositionMode.kLookAtAndHeading, camera().getFollowPositionMode());
    }

    private CameraProperties camera() {
        return mHolder.getMap().getCamera().getProperties();
    }

    private void assertCentre(final double latitude, final double longitude) {
        assertEquals(latitude, camera().getLookAt().getLatitude(), 1e-9);
        assertEquals(longitude, camera().getLookAt().getLongitude(), 1e-9);
    }

    private void assertField(final int id, final double value) {
        assertEquals(String.valueOf(value), ((TextView) mScreen.findViewById(id)).getText().toString());
    }

    private void click(final int id) {
        mScreen.findViewById(id).performClick();
    }

    /**
     * After touch up the looper idles a further second, so any repeat still scheduled would move
     * the camera and fail the next assertion.
     */
    private void hold(final int id, final long millis) {
        touch(id, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        touch(id, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void touch(final int id, final int action) {
        // Touches at (1, 1) inside the view, with a down time of 0.
        mScreen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private static void type(final EditText field, final String text) {
        // The scale is applied only on the Done editor action, not on each text change.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
