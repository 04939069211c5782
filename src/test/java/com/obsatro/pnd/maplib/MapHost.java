package com.obsatro.pnd.maplib;

import android.opengl.GLSurfaceView;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL thread of a map view under Robolectric, where no GL thread ever runs: hands the
 * view's renderer the surface at the view's size and draws frames. Also gets the view's controller
 * as an app does.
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
