/*
 * Runs the map viewer under Robolectric and checks three things. Observers registered on MapViewer
 * hear the connection, surface and frame events in order, and stop hearing once removed. No custom
 * overlay is drawn on an OpenGL ES 1 context. A data directory without its wall texture yields no
 * stock colour schemes. Each test drives the viewer through a GL10 dynamic proxy, and before each
 * test the device reports OpenGL ES 2.0.
 */
package com.obsatro.mapviewer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.obsatro.mapviewer2.mapviewer.CMapViewer2;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2ConnectionObserver;
import com.obsatro.mapviewer2.mapviewer.IMapViewer2CustomOverlaysHandler;
import com.obsatro.mapviewer2.mapviewer.TiMapViewer2StockLayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MapViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    /**
     * Records whether the viewer handed to the callback is the very object viewer.getInterface()
     * returns; the test expects true.
     */
    private final IMapViewer2ConnectionObserver connection = new IMapViewer2ConnectionObserver() {
        @Override
        public void OnMapViewer2ConnectedToNavKit(CMapViewer2 mapViewer) {
            events.add("connected " + (mapViewer == viewer.getInterface()));
        }
    };

    /**
     * Each callback appends its own word, so the events list keeps the order of creation, size
     * change and frames.
     */
    private final IMapViewer2RendererObserver renderer = new IMapViewer2RendererObserver() {
        @Override
        public void onDrawFrameCalled() {
            events.add("frame");
        }

        @Override
        public void onSurfaceChangedCalled() {
            events.add("changed");
        }

        @Override
        public void onSurfaceCreatedCalled() {
            events.add("created");
        }
    };

    private MapViewer viewer;

    /**
     * The shadowed ActivityManager reports reqGlEsVersion 0x20000, OpenGL ES 2.0, as the device
     * configuration for every test.
     */
    @Before
    public void reportGlEs2() {
        final ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void handsViewerEventsToObservers() throws Exception {
        // A data path is taken only when its textures hold acm_wall_default.png; the viewer lists
        // the colour schemes of the path it was given.
        final File data = folder.newFolder("data");
        new File(data, "textures").mkdir();
        new File(data, "textures/acm_wall_default.png").createNewFile();
        new File(data, "schemes-preset").mkdir();
        new File(data, "schemes-preset/2D_day").createNewFile();
        // Every GL10 call on this proxy returns null; the wrapper's surface and frame methods are
        // driven against it directly.
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);

        MapViewer.addConnectionObserver(connection);
        MapViewer.addRendererEventsObserver(renderer);
        try {
            viewer = new MapViewer(RuntimeEnvironment.getApplication(), null, "IP4:127.0.0.1:3001", data.getPath());
            final MapViewer2Wrapper wrapper = viewer.getInterface();
            // Construction alone reports nothing; the connection callback is delivered only when
            // the main looper runs its queued work.
            assertEquals(List.of(), events);
            shadowOf(Looper.getMainLooper()).idle();
            wrapper.onSurfaceCreated(gl, null);
            wrapper.onSurfaceChanged(gl, 480, 320);
            wrapper.onDrawFrame(gl);
            // Removed before the second frame, so only one frame is recorded.
            MapViewer.removeRendererEventsObserver(renderer);
            wrapper.onDrawFrame(gl);

            assertEquals(List.of("connected true", "created", "changed", "frame"), events);
            // The stock schemes are the file names under schemes-preset of the accepted data path.
            assertArrayEquals(new String[] { "2D_day" }, wrapper.GetColorScheme().GetStockColorSchemes());
        } finally {
            // Observers are registered through static methods, so they are removed even when an
            // assertion fails, keeping them out of later tests.
            MapViewer.removeConnectionObserver(connection);
            MapViewer.removeRendererEventsObserver(renderer);
        }
    }

    @Test
    public void drawsNoOverlaysOnAnOpenGLES1Context() throws Exception {
        // Only glGetString answers, with an OpenGL ES 1.1 version string; every other call returns
        // null.
        final GL10 gles1 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES-CM 1.1" : null);
        viewer = new MapViewer(RuntimeEnvironment.getApplication(), null, "IP4:127.0.0.1:3001", null);
        final MapViewer2Wrapper wrapper = viewer.getInterface();
        // The viewer is active and a handler is registered on the active-route layer, so the
        // context's version is what the empty event list below is checked against.
        wrapper.SetActive(true);
        wrapper.GetVisualFeaturesConfiguration().RegisterCustomOverlaysHandler(TiMapViewer2StockLayer.EiMapViewer2LayerActiveRoute,
                new IMapViewer2CustomOverlaysHandler() {
                    @Override
                    public void OnMapViewer2CustomOverlayDraw(CMapViewer2 mapViewer, TiMapViewer2StockLayer layer) {
                        events.add("overlay");
                    }
                });

        wrapper.onSurfaceCreated(gles1, null);
        wrapper.onDrawFrame(gles1);

        assertEquals(List.of(), events);
    }

    @Test
    public void takesNoDataPathWithoutItsTextures() throws Exception {
        final File data = folder.newFolder("data");
        new File(data, "schemes-preset").mkdir();
        new File(data, "schemes-preset/2D_day").createNewFile();

        // schemes-preset still holds 2D_day, yet without textures/acm_wall_default.png the path is
        // not taken and no scheme is listed.
        viewer = new MapViewer(RuntimeEnvironment.getApplication(), null, "IP4:127.0.0.1:3001", data.getPath());

        assertEquals(0, viewer.getInterface().GetColorScheme().GetStockColorSchemes().length);
    }
}
