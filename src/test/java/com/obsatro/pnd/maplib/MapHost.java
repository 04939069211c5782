package com.obsatro.pnd.maplib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL thread of a map view under Robolectric, where no GL thread ever runs: hands the
 * view's renderer the surface at the view's size and draws frames. Also gets the view's controller
 * as an app does, and plays the Richfield viewer's connection, which can drop and come back.
 */
public final class MapHost {

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private MapHost() {
    }

    /**
     * Creates the surface at the view's laid-out size and draws the first frame.
     */
    public static void showSurface(final GLSurfaceView view) {
        final GLSurfaceView.Renderer renderer = renderer(view);
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
        renderer.onDrawFrame(GL);
    }

    /**
     * Draws one frame, as the GL thread does after a render request.
     */
    public static void drawFrame(final GLSurfaceView view) {
        renderer(view).onDrawFrame(GL);
    }

    /**
     * @return The view's controller, as an app gets it, once connected (the main looper run past
     * the connect delay).
     */
    public static MapController controller(final MapView view) {
        final MapController[] controller = new MapController[1];
        view.getMapControllerAsync(new MapEventCallbacks() {
            @Override
            public void onMapConnected(final MapController mapController) {
                controller[0] = mapController;
            }

            @Override
            public void onMapDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller[0];
    }

    /**
     * @return A Richfield controller, built as MapView builds one on a capable device, once it has
     * told the callbacks that it connected.
     */
    public static MapController richfield(final Context context, final MapEventCallbacks callbacks) {
        final MapControllerRichfield controller = new MapControllerRichfield(context, -1);
        controller.registerMapEventCallbacks(callbacks);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The Richfield controller's viewer loses its connection and gets it back, and the controller
     * tells its callbacks both.
     */
    public static void reconnect(final MapController controller) {
        final MapControllerRichfield richfield = (MapControllerRichfield) controller;
        richfield.mConnectionObserver.OnMapViewer2ConnectionToNavKitLost(richfield.getMapViewer());
        ShadowLooper.idleMainLooper();
        richfield.mConnectionObserver.OnMapViewer2ConnectedToNavKit(richfield.getMapViewer());
        ShadowLooper.idleMainLooper();
    }

    private static GLSurfaceView.Renderer renderer(final GLSurfaceView view) {
        try {
            final Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            return (GLSurfaceView.Renderer) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
