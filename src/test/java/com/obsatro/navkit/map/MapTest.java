/*
 * Drives the native map through MapHolder. Each test starts from a styled, sized surface whose
 * camera looks at 52.37, 4.89 at 1:10,000. The tests check layers, camera updates, bounds and
 * fitting, marker taps, pan and pinch, and the exceptions for bad input. Expected values come from
 * the scale, the 160 dpi and METRES_PER_DEGREE: at 1:S one pixel covers S × 0.0254 / 160 metres of
 * ground.
 */
package com.obsatro.navkit.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obsatro.navkit.map.camera.Camera;
import com.obsatro.navkit.map.camera.CameraProperties;
import com.obsatro.navkit.map.camera.CameraUpdate;
import com.obsatro.navkit.map.extension.positioning.PositioningExtension;
import com.obsatro.navkit.map.extension.routes.RouteExtension;
import com.obsatro.navkit.map.extension.traffic.TrafficExtension;
import com.obsatro.navui.navpadsystemport.StyleFilePatcher;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The map binding as the map library drives it: a holder from an environment, the shipped style
 * patched as MapControllerMichi patches it, a 400 x 300 surface at 160 dpi.
 */
public class MapTest {
    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;
    /**
     * Metres per degree along a great circle of the 6,378,137 m equatorial radius: about
     * 111,319.5.
     */
    private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;

    private MapHolder mHolder;
    private Map mMap;
    private double[] mTapped;

    /**
     * Fixed answers for the map's environment; doCallbackOnMainThread runs the callback at once on
     * the calling thread, so nothing has to pump a main loop.
     */
    private static final class TestEnvironment extends Environment {
        private final long mDpi;

        TestEnvironment(final long dpi) {
            mDpi = dpi;
        }

        @Override public long getDpi() { return mDpi; }
        @Override public long getTouchTolerance() { return 16; }
        @Override public String getAssetBasePath() { return ""; }
        @Override public String getAssetExtractionPath() { return ""; }
        @Override public long getCpuCoreCount() { return 1; }
        @Override public DpiMapping getDpiMapping() { return new DpiMapping(); }
        @Override public void doCallbackOnMainThread(final Callback callback) { callback.doCallback(); }
        @Override public long getMainThreadSlackTimeMilliseconds() { return 10; }
    }

    @Before
    public void setUp() throws Exception {
        mHolder = MapHolder.createInstance(new TestEnvironment(160));
        mMap = mHolder.getMap();
        final String style = String.join("",
                Files.readAllLines(Paths.get("src/main/assets/default.json"), StandardCharsets.UTF_8));
        mMap.setStyle(StyleFilePatcher.patchMapStyle(style));
        // The surface is created, then sized, before lookAt moves the camera; bounds, taps and
        // screen conversions below all rely on the 400 x 300 size.
        mHolder.getSurfaceAdapter().onSurfaceCreated();
        mHolder.getSurfaceAdapter().onSurfaceChanged(WIDTH, HEIGHT);
        lookAt(52.37, 4.89, 10_000);
    }

    @Test
    public void patchedShippedStyleOffersTheMaplibLayers() throws Exception {
        // Each maplib id must give a layer whose getCPtr is non-zero, and the style must hold a
        // position-marker layer that takes a visibility change.
        assertNotEquals(0, Layer.getCPtr(mMap.addLayer("maplib-primitives")));
        assertNotEquals(0, Layer.getCPtr(mMap.addLayer("maplib-markers")));
        mMap.getStyleLayer("position-marker").setVisibility(true);
    }

    @Test
    public void cameraPropertiesRoundTripAndUpdatesChangeOnlyWhatTheySet() {
        final Camera camera = mMap.getCamera();
        // The heading 370 is read back below as 10, wrapped by 360; the other values are read back
        // as set.
        camera.setProperties(new CameraProperties().setLookAt(new Coordinate(48.85, 2.35))
                .setScale(25_000).setHeading(370).setTilt(30)
                .setFollowPositionMode(CameraProperties.FollowPositionMode.kLookAt),
                Camera.Interpolation.kLinear, 750);
        // zoomTo changes only the scale, so look-at, heading, tilt and follow mode keep what
        // setProperties gave them.
        camera.updateProperties(new CameraUpdate().zoomTo(5_000));

        CameraProperties properties = camera.getProperties();
        assertEquals(48.85, properties.getLookAt().getLatitude(), 1e-12);
        assertEquals(2.35, properties.getLookAt().getLongitude(), 1e-12);
        assertEquals(5_000, properties.getScale(), 0);
        assertEquals(10, properties.getHeading(), 1e-12);
        assertEquals(30, properties.getTilt(), 0);
        assertEquals(CameraProperties.FollowPositionMode.kLookAt, properties.getFollowPositionMode());

        // Moving the look-at leaves the 5,000 scale from the earlier zoom in place.
        camera.updateProperties(new CameraUpdate().lookAtMoveTo(40, -3.7));
        properties = camera.getProperties();
        assertEquals(-3.7, properties.getLookAt().getLongitude(), 1e-12);
        assertEquals(5_000, properties.getScale(), 0);
        // The properties are a copy: changing them leaves the camera alone.
        properties.setScale(1);
        assertEquals(5_000, camera.getProperties().getScale(), 0);

        // A scale of 0, a tilt of 90 and a latitude of 91 are each refused.
        assertThrows(IllegalArgumentException.class, () -> new CameraProperties().setScale(0));
        assertThrows(IllegalArgumentException.class, () -> new CameraProperties().setTilt(90));
        assertThrows(IllegalArgumentException.class, () -> new CameraUpdate().lookAtMoveTo(91, 0));
    }

    @Test
    public void boundsGrowWithTheScaleAndHoldWhatFitCoordinatesToSafeAreaFits() {
        // Over the 300 px height that is 476.25 m, or about 0.004278 degrees of latitude.
        final double latitudeSpan = latitudeSpan(mMap.getBounds().getCoordinateRegion());
        // Scale 1:10,000 at 160 dpi: 1.5875 m per pixel.
        assertEquals(HEIGHT * 10_000 * 0.0254 / 160 / METRES_PER_DEGREE, latitudeSpan, 1e-12);
        // At 1:20,000 each pixel covers twice the ground, so the span doubles.
        lookAt(52.37, 4.89, 20_000);
        assertEquals(2 * latitudeSpan, latitudeSpan(mMap.getBounds().getCoordinateRegion()), 1e-12);

        // Latitudes run 51.8 to 52.5, a 0.7 degree span centred on 52.15; longitudes run 4.0 to
        // 5.2. With 20 px padding on each side the expected span is 0.7 × 300 / 260, about 0.808
        // degrees.
        final double[][] points = {{52.0, 4.0}, {52.5, 5.2}, {51.8, 4.6}};
        final CoordinateVector coordinates = new CoordinateVector();
        for (final double[] point : points) {
            coordinates.add(new Coordinate(point[0], point[1]));
        }
        // Fitting only returns properties: the camera keeps its 1:20,000 scale until they are set.
        final CameraProperties fitted = mMap.fitCoordinatesToSafeArea(coordinates, 20);
        assertEquals(20_000, mMap.getCamera().getProperties().getScale(), 0);
        assertEquals(52.15, fitted.getLookAt().getLatitude(), 1e-12);

        mMap.getCamera().setProperties(fitted);
        final CoordinateRegion region = mMap.getBounds().getCoordinateRegion();
        for (final double[] point : points) {
            assertTrue(point[0] < region.getNorthEast().getLatitude() && point[0] > region.getSouthWest().getLatitude());
            assertTrue(point[1] < region.getNorthEast().getLongitude() && point[1] > region.getSouthWest().getLongitude());
        }
        // The latitudes bind here: their 0.7 degrees fill the height less both paddings.
        assertEquals(0.7 * HEIGHT / (HEIGHT - 40), latitudeSpan(region), 1e-9);
    }

    @Test
    public void tapCallsTheMarkersWithinTheTouchToleranceTopmostFirst() throws Exception {
        // lower sits in this layer and upper in a child layer at the same spot, and upper is the
        // one called first; away is 0.001 degrees north.
        final Layer layer = mMap.addLayer();
        final List<String> calls = new ArrayList<>();
        final Marker lower = layer.addMarker(markerAt(52.37, 4.89));
        lower.setClickListener(recorder("lower", true, calls));
        final Marker upper = layer.addLayer().addMarker(markerAt(52.37, 4.89));
        // upper answers false and lower true; the tap still reaches both, upper first, and reports
        // true.
        upper.setClickListener(recorder("upper", false, calls));
        // 0.001 degrees north is about 111 m, some 70 px at 1.5875 m per pixel, far beyond the
        // tolerance.
        final Marker away = layer.addMarker(markerAt(52.371, 4.89));
        away.setClickListener(recorder("away", true, calls));

        // 10 px east of the look-at, within the 16 px tolerance; 20 px is not.
        assertTrue(mHolder.getInteraction().tap(new Point(WIDTH / 2 + 10, HEIGHT / 2)));
        // The click coordinate is the tapped point, not the marker's: 10 px is 15.875 m, and at
        // 52.37 degrees a degree of longitude spans about 67,970 m, giving about 0.000234 degrees
        // east.
        final double east = 4.89 + 10 * 10_000 * 0.0254 / 160
                / (METRES_PER_DEGREE * Math.cos(Math.toRadians(52.37)));
        assertEquals(List.of("upper", "lower"), calls);
        assertEquals(52.37, mTapped[0], 1e-9);
        assertEquals(east, mTapped[1], 1e-9);
        assertFalse(mHolder.getInteraction().tap(new Point(WIDTH / 2 + 20, HEIGHT / 2)));

        calls.clear();
        // Hiding the parent layer also hides its child: a tap right on both markers reports false
        // and calls no listener.
        layer.setVisibility(false);
        assertFalse(mHolder.getInteraction().tap(new Point(WIDTH / 2, HEIGHT / 2)));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void panDragsTheMapAndPinchScalesItAboutTheFocus() {
        final Interaction interaction = mHolder.getInteraction();
        // The assertion below shows panUpdate's point acts as a displacement: the old look-at ends
        // up under (100, 200), the centre moved by (-100, 50).
        interaction.panBegin(new Point(WIDTH / 2, HEIGHT / 2));
        interaction.panUpdate(new Point(-100, 50));
        interaction.panEnd(new Point(0, 0));
        // The look-at went with the finger, so the map moved east and north.
        assertCoordinate(52.37, 4.89, mMap.screenToCoordinate(new Point(WIDTH / 2 - 100, HEIGHT / 2 + 50)));
        final Coordinate lookAt = mMap.getCamera().getProperties().getLookAt();
        // Content moved left and down, so the centre now shows ground north-east of the old
        // look-at.
        assertTrue(lookAt.getLatitude() > 52.37 && lookAt.getLongitude() > 4.89);

        // Taken before the pinch: a factor of 2 halves the scale from 10,000 to 5,000, and this
        // coordinate ends up under the moved focus (310, 110).
        final Coordinate focus = mMap.screenToCoordinate(new Point(300, 100));
        interaction.pinchBegin(new Point(300, 100));
        interaction.pinchUpdate(new Point(310, 110), 2);
        interaction.pinchEnd(0);
        assertEquals(5_000, mMap.getCamera().getProperties().getScale(), 1e-9);
        assertCoordinate(focus.getLatitude(), focus.getLongitude(), mMap.screenToCoordinate(new Point(310, 110)));
    }

    @Test
    public void badEnvironmentsStylesLayersAndExtensionIdsAreRejected() throws Exception {
        // A dpi of 0 fails the environment check, and a frame drawn before any surface exists
        // throws NotYetInitialized.
        assertThrows(InvalidEnvironment.class, () -> MapHolder.createInstance(new TestEnvironment(0)));
        assertThrows(SurfaceAdapter.NotYetInitialized.class, () ->
                MapHolder.createInstance(new TestEnvironment(160)).getSurfaceAdapter().onDrawFrame());

        // A blank style, a JSON array, and a layout naming b with no entry under layers are each
        // refused.
        assertThrows(Map.NoStyleAvailable.class, () -> mMap.setStyle(" "));
        assertThrows(Map.InvalidStyleDefinition.class, () -> mMap.setStyle("[\"layers\"]"));
        assertThrows(Map.InvalidStyleDefinition.class,
                () -> mMap.setStyle("{\"layers\": {\"a\": {}}, \"layout\": [\"a\", \"b\"]}"));
        // The rejected styles left the patched one in place.
        mMap.addLayer("maplib-markers");
        assertThrows(Map.DuplicateLayerId.class, () -> mMap.addLayer("maplib-markers"));
        // Ids these calls do not find in the patched style raise LayerNotFound.
        assertThrows(Map.LayerNotFound.class, () -> mMap.addLayer("background"));
        assertThrows(Map.LayerNotFound.class, () -> mMap.getStyleLayer("roads"));

        // An extension id stays taken across extension kinds while its extension runs; stop frees
        // it for reuse, while an empty id and a null holder are refused.
        final TrafficExtension traffic = TrafficExtension.create(mMap, "extension");
        assertThrows(InvalidExtensionId.class, () -> PositioningExtension.create(mHolder, "extension"));
        assertThrows(InvalidExtensionId.class, () -> RouteExtension.create(mMap, ""));
        assertThrows(MapHolder.MapHolderEmpty.class, () -> PositioningExtension.create(null, "other"));
        traffic.stop();
        assertNotNull(PositioningExtension.create(mHolder, "extension"));
    }

    /**
     * One update both moves and zooms; heading, tilt and follow mode stay as they are.
     */
    private void lookAt(final double latitude, final double longitude, final double scale) {
        mMap.getCamera().updateProperties(new CameraUpdate().lookAtMoveTo(latitude, longitude).zoomTo(scale));
    }

    private static double latitudeSpan(final CoordinateRegion region) {
        return region.getNorthEast().getLatitude() - region.getSouthWest().getLatitude();
    }

    private static void assertCoordinate(final double latitude, final double longitude, final Coordinate actual) {
        assertEquals(latitude, actual.getLatitude(), 1e-9);
        assertEquals(longitude, actual.getLongitude(), 1e-9);
    }

    private static MarkerBuilder markerAt(final double latitude, final double longitude) {
        return new MarkerBuilder().setCoordinate(new Coordinate(latitude, longitude)).setPinUri("file:///pin.png");
    }

    /**
     * mTapped holds the coordinate from the last listener called; both hit markers share the
     * tapped point, so the call order does not change it.
     */
    private MarkerClickListener recorder(final String name, final boolean handled, final List<String> calls) {
        return new MarkerClickListener() {
            @Override
            public boolean onMarkerClick(final MarkerClickEvent event) {
                final Coordinate tapped = event.getClickCoordinates().getCoordinate();
                mTapped = new double[] {tapped.getLatitude(), tapped.getLongitude()};
                calls.add(name);
                return handled;
            }
        };
    }
}
