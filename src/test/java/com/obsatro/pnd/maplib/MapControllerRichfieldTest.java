/*
 * Tests MapControllerRichfield on the viewer under Robolectric, with RecordingGles20 shadowing
 * GLES20 so draws and uniforms are recorded by label instead of rendered. Each test calls the
 * viewer's GL renderer methods itself, standing in for the map view's GL thread. connect() fixes
 * the order: reset the recorder, build the controller, register callbacks, idle the main looper so
 * the posted connection runs, hand over a 400x300 surface, then resume. The tests share the events
 * list that the callbacks fill and RecordingGles20's static records. Connection loss and return
 * are played by calling the controller's connection observer directly and idling the looper.
 */
package com.obsatro.pnd.maplib;

import static com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer.EiMapViewer2LayerCurrentPosition;
import static com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer.EiMapViewer2LayerCustomOverlayNames;
import static com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer.EiMapViewer2LayerSafetyCameras_TrafficRestrictionCamera;
import static com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer.EiMapViewer2LayerTraffic;
import static com.obsatro.pnd.maplib.RecordingGles20.draw;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.os.Looper;

import com.obsatro.mapviewer2.MapViewer2Wrapper;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.CMapViewer2ViewControl;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2CameraObserver;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2CustomOverlaysHandler;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2SelectionCallback;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SelectableElementType;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SelectedElement;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2SurfaceCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2ViewportCoordinates;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2WorldCoordinates;
import com.obsatro.pnd.maplibtestapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Richfield backend on the viewer stand-in, built directly as MapView would build it on a
 * capable device; the tests play the map view's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles20.class)
public class MapControllerRichfieldTest {

    /**
     * A GL10 proxy whose every method returns null, used only as the GL argument the renderer
     * callbacks require.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callbacks made in callbacks(name), each entry prefixed with that name, so one
     * list holds both registrations' events in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private final MapEventCallbacks callbacks = callbacks("");
    /**
     * Registered only inside a test, after the connection, to show that a late registrant is told
     * at once.
     */
    private final MapEventCallbacks late = callbacks("late ");
    private MapControllerRichfield controller;
    private MapViewer2Wrapper viewer;

    @Before
    public void connect() {
        // The recorder's draws and uniforms are static, so without this reset one test's records
        // would leak into the next test's assertions.
        RecordingGles20.reset();
        controller = new MapControllerRichfield(context, -1);
        viewer = controller.getMapViewer();
        controller.registerMapEventCallbacks(callbacks);
        // Readiness arrives through a post to the main looper, so nothing is ready until that
        // looper is idled below.
        assertFalse(controller.isMapReady());
        // Ready once the looper runs the viewer's posted "connected"; then the map view's surface.
        shadowOf(Looper.getMainLooper()).idle();
        viewer.onSurfaceCreated(GL, null);
        viewer.onSurfaceChanged(GL, 400, 300);
        // The controller gets the same 400x300 as the surface; the map area and the
        // u_viewport_size uniform asserted later are derived from these dimensions.
        controller.setViewDimensions(400, 300);
        // Resuming makes the viewer active, and only an active viewer draws overlays; the paused
        // draw near the end records nothing.
        controller.onResume();
    }

    @Test
    public void controllerDrivesTheViewer() throws Exception {
        // Ready with the default zoom's scale and the stock layers hidden but the chevron; a late
        // callback is told at once.
        controller.registerMapEventCallbacks(late);
        // "connected" comes from connect(); "late connected" follows at once, without another
        // looper idle.
        assertEquals(List.of("connected", "late connected"), events);
        assertEquals(BaseMapController.SCALE[BaseMapController.DEFAULT_ZOOM_LEVEL], controller.getMapScale());
        // An active viewer draws the overlays of its visible stock layers: a handler on each shows
        // which are visible.
        final EnumSet<TiMapViewer2StockLayer> drawn = EnumSet.noneOf(TiMapViewer2StockLayer.class);
        final IMapViewer2CustomOverlaysHandler recorder = new IMapViewer2CustomOverlaysHandler() {
            @Override
            public void OnMapViewer2CustomOverlayDraw(CMapViewer2 mapViewer, TiMapViewer2StockLayer layer) {
                drawn.add(layer);
            }
        };
        // Every stock layer except the custom overlay names layer gets the recorder, so drawn ends
        // up holding exactly the layers drawn in one frame; by default that is only the current
        // position chevron.
        for (TiMapViewer2StockLayer layer : EnumSet.complementOf(EnumSet.of(EiMapViewer2LayerCustomOverlayNames))) {
            viewer.GetVisualFeaturesConfiguration().RegisterCustomOverlaysHandler(layer, recorder);
        }
        viewer.onDrawFrame(GL);
        assertEquals(EnumSet.of(EiMapViewer2LayerCurrentPosition), drawn);

        // Zoom levels span the whole SCALE table within the viewer's limits; scales are clamped.
        assertEquals(List.of(0, 20), List.of(controller.getMinZoomLevel(), controller.getMaxZoomLevel()));
        // Level 25 is above the maximum of 20 and clamps to it; level 20's scale is 500. A scale
        // of 600000000 lies beyond the largest table entry and clamps to level 0.
        controller.setZoomLevel(25);
        assertEquals(500, controller.getMapScale());
        controller.setMapScale(600000000);
        assertEquals(0, controller.getZoomLevel());

        // The centre's native coordinates are freed once the viewer has them.
        final int undeleted = TiMapViewer2WorldCoordinates.undeleted;
        controller.setMapCenter(52.37, 4.89);
        assertEquals(undeleted, TiMapViewer2WorldCoordinates.undeleted);
        near(new GeoPoint(52.37, 4.89), new GeoPoint(controller.getMapCenter()));
        // setMapArea takes the top (northern) latitude first, so passing the southern one first
        // throws.
        assertThrows(IllegalArgumentException.class, () -> controller.setMapArea(52.3, 4.8, 52.4, 4.9));
        controller.setMapArea(52.4, 4.8, 52.3, 4.9);
        final MapArea area = controller.getMapArea();
        assertEquals(52.4, area.getTopLeftPoint().getLatitude(), 1e-3);
        assertEquals(52.3, area.getBottomRightPoint().getLatitude(), 1e-3);
        // The returned latitudes match the request to within 1e-3, while the longitude span comes
        // out wider than the one asked for.
        assertTrue(area.getTopLeftPoint().getLongitude() < 4.8 && area.getBottomRightPoint().getLongitude() > 4.9);

        // The route (4) shows its icons and safety cameras but not the blackspots; traffic is 5.
        controller.setLayerVisibility(4, true);
        controller.setLayerVisibility(5, true);
        drawn.clear();
        viewer.onDrawFrame(GL);
        // EnumSet.range includes every constant declared from Traffic through
        // TrafficRestrictionCamera, both ends included. The expected set therefore depends on the
        // enum's declaration order.
        final EnumSet<TiMapViewer2StockLayer> routeAndTraffic = EnumSet.range(EiMapViewer2LayerTraffic,
                EiMapViewer2LayerSafetyCameras_TrafficRestrictionCamera);
        routeAndTraffic.add(EiMapViewer2LayerCurrentPosition);
        assertEquals(routeAndTraffic, drawn);

        // Markers are the viewer's custom elements: an update adds the marker again under a new id.
        final MarkerLayer layer = controller.createLayer();
        final Marker marker = layer.createMarkerAt(52.35, 4.85);
        final long added = marker.getId();
        // Moving a marker re-adds it to the viewer, so the old id no longer finds it and the new
        // id returns the same Marker object.
        marker.setLocation(LocationConverter.toLocation(52.36, 4.86));
        final long updated = marker.getId();
        assertNull(controller.getMarkerWithId(added));
        assertSame(marker, controller.getMarkerWithId(updated));
        // Removal goes by layer id plus marker ids. The layer itself stays listed until
        // removeLayer is called.
        controller.removeMarkers(layer.getId(), new long[] {updated});
        assertNull(controller.getMarkerWithId(updated));
        assertEquals(List.of(layer), controller.getLayers());
        controller.removeLayer(layer);
        assertEquals(List.of(), controller.getLayers());

        // Auto-centre follows the current location; on sensor location it takes panning away, the
        // chevron goes and the sensor marker stays above a newer layer's marker at its place.
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                LocationConverter.toLocation(52.09, 5.12));
        controller.setAutoCenterEnabled(true);
        near(new GeoPoint(52.09, 5.12), new GeoPoint(controller.getMapCenter()));
        controller.setSensorLocationEnabled(true, context.getDrawable(R.drawable.ic_blue_chevron));
        assertFalse(controller.isPanEnabled());
        // This marker sits on a layer created after the sensor location was enabled, and at the
        // same place as the sensor marker.
        final Marker below = controller.createLayer().createMarkerAt(52.09, 5.12);
        final long[] selected = {0};
        // Asks for at most one custom element at the chosen viewport point; the callback keeps the
        // handle of the element reported.
        viewer.SelectElementsViaViewport(new TiMapViewer2ViewportCoordinates(0, 0),
                new TiMapViewer2SelectableElementType[] {TiMapViewer2SelectableElementType.EiMapViewer2SelectableCustomElement}, 1,
                new IMapViewer2SelectionCallback() {
                    @Override
                    public boolean OnMapViewer2ElementSelected(CMapViewer2 mapViewer, boolean isLast, TiMapViewer2SelectedElement element) {
                        selected[0] = element.getCustomElementHandle();
                        return true;
                    }
                });
        // The reported element is not the newer layer's marker, so the sensor marker is the one on
        // top.
        assertNotEquals(below.getId(), selected[0]);
        drawn.clear();
        viewer.onDrawFrame(GL);
        // With sensor location on, the stock chevron layer is no longer drawn.
        assertFalse(drawn.contains(EiMapViewer2LayerCurrentPosition));

        // The viewer loses its connection; a paused viewer draws nothing; destroy deletes it.
        controller.mConnectionObserver.OnMapViewer2ConnectionToNavKitLost(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isMapReady());
        controller.onPause();
        drawn.clear();
        viewer.onDrawFrame(GL);
        assertEquals(EnumSet.noneOf(TiMapViewer2StockLayer.class), drawn);
        controller.onDestroy();
        // A native pointer of 0 shows that onDestroy deleted the viewer.
        assertEquals(0, CMapViewer2.getCPtr(viewer));
        // No listener for fixes outlives the controller.
        assertEquals(List.of(), shadowOf(context.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
        // Sorting makes the check independent of the order in which the two callbacks heard the
        // disconnect.
        Collections.sort(events);
        assertEquals(List.of("connected", "disconnected", "late connected", "late disconnected"), events);
    }

    @Test
    public void zoomLevelOutlivesTheConnection() {
        // A level set before the viewer connects is taken up; one zoomed to is kept over a reconnect.
        final MapControllerRichfield early = new MapControllerRichfield(context, -1);
        // The level is set before the looper has run the connection, so it must be held and
        // applied on connect.
        early.setZoomLevel(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, early.getZoomLevel());
        // Scale 2000 is 500 × 4, two doublings above the level 20 scale, which gives level 18. The
        // reconnect must keep that level.
        controller.setMapScale(2000);
        controller.mConnectionObserver.OnMapViewer2ConnectionToNavKitLost(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        controller.mConnectionObserver.OnMapViewer2ConnectedToNavKit(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, controller.getZoomLevel());
    }

    @Test
    public void gesturesPanZoomAndSelect() throws Exception {
        final List<String> heard = new ArrayList<>();
        final MapListener listener = new MapListener() {
            @Override
            public void onDrag(int prevX, int prevY, int newX, int newY) {
                heard.add("drag " + prevX + "," + prevY + " " + newX + "," + newY);
            }

            @Override
            public void onMapTouched(int x, int y, TouchType touchType) {
                heard.add("map " + x + "," + y + " " + touchType);
            }

            @Override
            public void onMarkerSelected(Marker marker, TouchType touchType) {
                heard.add(marker.getLocation().getLatitude() + " " + touchType);
            }

            @Override
            public void onRenderableSelected(Renderable renderable, int x, int y, TouchType touchType) {
                heard.add(renderable.getTag() + " " + x + "," + y + " " + touchType);
            }
        };
        // The gesture listener works on the viewer and the controller, and reports to the single
        // listener, which records every callback as a string in heard.
        final MapActionListenerImp gestures = new MapActionListenerImp(viewer, controller, List.of(listener));
        controller.setMapCenter(52.37, 4.89);

        // A drag keeps the grabbed place under the finger.
        final GeoPoint grabbed = at(200, 150);
        gestures.startTranslation(200, 150);
        gestures.onDrag(200, 150, 300, 170);
        gestures.endTranslation();
        near(grabbed, at(300, 170));

        // A pinch steps the normalized scale by ln(factor) / ln(max / min scale) about the anchor;
        // not while zooming is off.
        final CMapViewer2ViewControl view = viewer.GetViewControl();
        final float normalized = view.GetNormalizedScale();
        final GeoPoint anchor = at(100, 80);
        gestures.startTranslation(100, 80);
        // The second pinch comes after zooming is turned off and must leave the scale alone, so
        // only one factor-2 step is expected.
        gestures.onPinch(100, 80, 2f);
        controller.setZoomEnabled(false);
        gestures.onPinch(100, 80, 2f);
        gestures.endTranslation();
        // Worked number: 524288000 / 500 is 2^20, so ln 2 / ln(2^20) gives 1/20, and one doubling
        // raises the normalized scale by 0.05.
        assertEquals(normalized + Math.log(2) / Math.log(524288000 / 500.0), view.GetNormalizedScale(), 1e-4);
        near(anchor, at(100, 80));

        // Taps select the renderable, else the marker, else tell of the bare map.
        final Polygon polygon = new PolygonBuilder().add(at(80, 60)).add(at(120, 60)).add(at(120, 100)).add(at(80, 100))
                .selectable(true).build();
        polygon.setTag("polygon");
        controller.getRenderableLayer().add(polygon);
        final GeoPoint place = at(300, 200);
        controller.createLayer().createMarkerAt(place.getLatitude(), place.getLongitude());
        gestures.onTap(100, 80);
        // This tap lands 5 pixels from the marker placed at (300, 200) and still selects it; the
        // tap at (50, 250) hits nothing and reaches onMapTouched.
        gestures.onTap(305, 195);
        gestures.onTap(50, 250);
        assertEquals(List.of("drag 200,150 300,170", "polygon 100,80 SINGLE_TAP", place.getLatitude() + " SINGLE_TAP",
                "map 50,250 SINGLE_TAP"), heard);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayRendersTheRenderableLayer() throws Exception {
        controller.setMapCenter(52.37, 4.89);
        controller.setZoomLevel(14);
        final int green = 0xFF00FF00;
        final int blue = 0xFF0000FF;
        final int red = 0xFFFF0000;
        // The polyline has z-index 2 and the polygon 1, and the expected draws list the polygon
        // first, so the lower z-index draws first.
        controller.getRenderableLayer().add(new PolylineBuilder().add(at(10, 10)).add(at(50, 90)).add(at(90, 10))
                .color(red).width(4).zIndex(2).build());
        controller.getRenderableLayer().add(new PolygonBuilder().add(at(80, 60)).add(at(120, 60)).add(at(120, 100))
                .add(at(80, 100)).fillColor(green).borderColor(blue).borderWidth(2).zIndex(1).build());
        // GL state set before the frame; the assertions after the draw check that depth testing,
        // the program and the line width come back unchanged and blending is off.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(77);
        GLES20.glLineWidth(3);

        viewer.onDrawFrame(GL);
        // The polygon's four corners give six fill vertices (two triangles) and five border
        // points, its first corner repeated to close the outline. The three-point polyline gives
        // three line and three point vertices.
        assertEquals(List.of(draw(GLES20.GL_TRIANGLES, 6, color(green)), draw(GLES20.GL_LINE_STRIP, 5, color(blue)),
                draw(GLES20.GL_POINTS, 5, color(blue)), draw(GLES20.GL_LINE_STRIP, 3, color(red)),
                draw(GLES20.GL_POINTS, 3, color(red))), RecordingGles20.draws);
        assertArrayEquals(new float[] {400, 300}, RecordingGles20.uniforms.get("u_viewport_size"), 0);
        // Positions reach the shader as longitude then latitude.
        assertArrayEquals(new float[] {4.89f, 52.37f}, RecordingGles20.uniforms.get("u_lookat"), 1e-5f);
        assertArrayEquals(new float[] {controller.getMapScale()}, RecordingGles20.uniforms.get("u_scale"), 0);
        final MapArea area = controller.getMapArea();
        // u_top holds the eastern longitude and northern latitude, and u_bottom the western
        // longitude and southern latitude, both taken from the controller's map area.
        assertArrayEquals(new float[] {(float) area.getBottomRightPoint().getLongitude(), (float) area.getTopLeftPoint().getLatitude()},
                RecordingGles20.uniforms.get("u_top"), 1e-3f);
        assertArrayEquals(new float[] {(float) area.getTopLeftPoint().getLongitude(), (float) area.getBottomRightPoint().getLatitude()},
                RecordingGles20.uniforms.get("u_bottom"), 1e-3f);
        final int[] program = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        final float[] lineWidth = new float[1];
        GLES20.glGetFloatv(GLES20.GL_LINE_WIDTH, lineWidth, 0);
        assertEquals(List.of(true, false, 77, 3f), List.of(GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST),
                GLES20.glIsEnabled(GLES20.GL_BLEND), program[0], lineWidth[0]));

        // Textured renderables get the texture of the device check (a system file of a Richfield
        // device), so here they can't reach this renderer; its target draws the TextureRichfield
        // they get there, tiled about the polygon's centre or stretched over the image.
        RecordingGles20.draws.clear();
        final TextureRichfield texture = new TextureRichfield(context, R.drawable.pattern);
        texture.loadTexture(true);
        final DefaultShaderProgram shaders = new DefaultShaderProgram();
        shaders.create();
        final RenderState state = new RenderState();
        state.setShaderProgram(shaders);
        state.setTexture(texture);
        state.setAnchorPoint(new GeoPoint(52.37, 4.89));
        // Vertices are longitude, latitude pairs, the same order the uniforms use.
        final VertexBuffer triangle = new VertexBuffer(FloatBuffer.wrap(new float[] {4.8f, 52.3f, 4.9f, 52.3f, 4.85f, 52.4f}));
        // With no texture coordinates the target tiles the texture about the anchor point, which
        // comes back as u_center. Once coordinates are set, the next draw stretches the texture
        // instead.
        new DefaultRenderTarget().draw(triangle, state);
        state.setTextureCoordinates(FloatBuffer.wrap(new float[6]));
        new DefaultRenderTarget().draw(triangle, state);
        assertEquals(List.of(draw(GLES20.GL_TRIANGLES, 3, "texture " + texture.getId() + " tiled"),
                draw(GLES20.GL_TRIANGLES, 3, "texture " + texture.getId() + " stretched")), RecordingGles20.draws);
        assertArrayEquals(new float[] {4.89f, 52.37f}, RecordingGles20.uniforms.get("u_center"), 0);
        assertArrayEquals(new float[] {texture.getWidth(), texture.getHeight()}, RecordingGles20.uniforms.get("u_texture_size"), 0);
        // A drawable that is no bitmap file can't be a texture: loading says so and frees the name.
        final TextureRichfield shape = new TextureRichfield(context, R.drawable.framed_bg);
        // Loading framed_bg throws, and the texture id is -1 afterwards.
        assertThrows(IllegalArgumentException.class, () -> shape.loadTexture(true));
        assertEquals(-1, shape.getId());

        // View bounds may come before any look-at position: an overlay draws only once it has both.
        final CustomOverlayRenderer overlay = new CustomOverlayRenderer();
        overlay.addRenderable(new PolylineBuilder().add(at(10, 10)).add(at(50, 90)).build());
        // The overlay's camera observer is private, so reflection reaches it in order to deliver
        // bounds without a look-at.
        final Field observer = CustomOverlayRenderer.class.getDeclaredField("mCameraObserver");
        observer.setAccessible(true);
        final TiMapViewer2WorldCoordinates corner = new TiMapViewer2WorldCoordinates(52370000, 4890000);
        ((IMapViewer2CameraObserver) observer.get(overlay)).OnMapViewer2ViewBoundsChanged(viewer, corner, corner);
        RecordingGles20.draws.clear();
        overlay.OnMapViewer2CustomOverlayDraw(viewer, EiMapViewer2LayerCustomOverlayNames);
        // Bounds alone produce no draws.
        assertEquals(List.of(), RecordingGles20.draws);
    }

    @Test
    public void bitmapRendererEncodesTheDeliveredFrame() throws Exception {
        // RGBA rows from the bottom up, as GL reads them back: red, green below blue, white.
        final byte[] frame = {-1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1};
        final List<Boolean> active = new ArrayList<>();
        final MapBitmapRenderer renderer = new MapBitmapRenderer(context, controller, new FrameProvider() {
            @Override
            public int getWidth() {
                return 2;
            }

            @Override
            public int getHeight() {
                return 2;
            }

            @Override
            public void getFrame(ByteBuffer buffer) {
                // Records whether the viewer is active at the moment the frame is read.
                active.add(viewer.IsActive());
                // duplicate() shares the content but has its own position, so writing through it
                // leaves the renderer's buffer position untouched.
                buffer.duplicate().put(frame);
            }
        });
        // With the map view paused, the renderer keeps the viewer active only while it renders.
        controller.onPause();

        // Top-left decodes to blue and the bottom row to red and green, which confirms the
        // bottom-up rows were flipped when encoding the PNG.
        final byte[] png = renderer.setMapCenter(52.37, 4.89, 12).getMapImage();
        final Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(List.of(Color.BLUE, Color.WHITE, Color.RED, Color.GREEN),
                List.of(image.getPixel(0, 0), image.getPixel(1, 0), image.getPixel(0, 1), image.getPixel(1, 1)));
        assertEquals(12, controller.getZoomLevel());
        near(new GeoPoint(52.37, 4.89), new GeoPoint(controller.getMapCenter()));

        renderer.setMapArea(52.4, 4.8, 52.3, 4.9).getMapImage();
        // The centre of the requested area is the midpoint of its corners: 52.35, 4.85.
        near(new GeoPoint(52.35, 4.85), new GeoPoint(controller.getMapCenter()));
        assertEquals(Set.of(true), new HashSet<>(active));
        // Every frame was read while the viewer was active, yet it is inactive again afterwards
        // because the map view is still paused.
        assertFalse(viewer.IsActive());
    }

    private MapEventCallbacks callbacks(final String name) {
        return new MapEventCallbacks() {
            @Override
            public void onMapConnected(MapController mapController) {
                events.add(name + "connected");
            }

            @Override
            public void onMapDisconnected() {
                events.add(name + "disconnected");
            }
        };
    }

    private GeoPoint at(final int x, final int y) {
        final CMapViewer2ViewControl view = viewer.GetViewControl();
        // Surface pixel to viewport to world, the same chain the gesture code has to invert.
        return new GeoPoint(view.GetWorldCoordinates(view.GetViewportCoordinates(new TiMapViewer2SurfaceCoordinates(x, y))));
    }

    private static String color(final int argb) {
        // Builds the label RecordingGles20 gives a colour draw, from ColorUtilities' RGBA for the
        // ARGB int.
        return "color " + Arrays.toString(ColorUtilities.colorToRGBA(argb));
    }

    private static void near(final GeoPoint expected, final GeoPoint actual) {
        // 2e-6 degrees is the tolerance every place comparison in these tests allows.
        assertEquals(expected.getLatitude(), actual.getLatitude(), 2e-6);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 2e-6);
    }
}
