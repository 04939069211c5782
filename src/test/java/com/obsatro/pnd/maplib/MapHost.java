package com.obsatro.pnd.maplib;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL thread of a map view under Robolectric, where no GL thread ever runs: hands the
 * view's renderer the surface at the view's size and draws frames.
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
