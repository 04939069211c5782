/*
 * Supplies a GLSurfaceView with EGL contexts of the GLES client version fixed at construction, and
 * destroys each context when the view releases it.
 */
package com.obsatro.mapviewer2.utils;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates EGL contexts of the GLES client version fixed in the constructor, for use as a
 * GLSurfaceView context factory.
 */
public class ContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private int glesVersion;

    public ContextFactory(final int glesVersion) {
        this.glesVersion = glesVersion;
    }

    @Override
    public EGLContext createContext(final EGL10 egl, final EGLDisplay display, final EGLConfig eglConfig) {
        // EGL reads the attribute list as key/value pairs ended by EGL_NONE; with a version of 2
        // it becomes {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE}.
        final int[] attribList = new int[] {
                EGL_CONTEXT_CLIENT_VERSION, this.glesVersion,
                EGL10.EGL_NONE
        };
        // EGL_NO_CONTEXT as the share context means no GL objects are shared; EGL returns
        // EGL_NO_CONTEXT itself when creation fails.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
    }

    @Override
    public void destroyContext(final EGL10 egl, final EGLDisplay display, final EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
