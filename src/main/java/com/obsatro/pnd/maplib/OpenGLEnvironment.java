/*
 * Creates an OpenGL ES 2 context on the default EGL display, with an off-screen pbuffer of the
 * requested size, and the constructor binds both to the calling thread. Each step throws
 * IllegalStateException with the EGL error code when it fails. The size, config and GL10 handle
 * stay in package fields, which OpenGLFrameProvider reads to copy the drawn frame back.
 */
package com.obsatro.pnd.maplib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 2 context drawing into an off-screen pbuffer of the given size, made current on
 * the constructing thread.
 */
class OpenGLEnvironment {

    private static final int EGL_OPENGL_ES2_BIT = 0x0004;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int GLES_VERSION = 2;

    /**
     * Eight bits each for red, green, blue and alpha match the RGBA byte read-back at four bytes a
     * pixel: an 800 by 480 pbuffer needs a buffer of 1,536,000 bytes.
     */
    private static final int COLOR_CHANNEL_SIZE = 8;
    private static final int DEPTH_SIZE = 16;

    final int mWidth;
    final int mHeight;
    final EGLConfig mEGLConfig;
    final GL10 mGL10;

    OpenGLEnvironment(final int width, final int height) {
        mWidth = width;
        mHeight = height;

        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version, which are not used.
        if (!egl.eglInitialize(display, new int[2])) {
            throw new IllegalStateException("Unable to initialise EGL: " + egl.eglGetError());
        }

        final int[] configAttributes = {
                EGL10.EGL_RED_SIZE, COLOR_CHANNEL_SIZE,
                EGL10.EGL_GREEN_SIZE, COLOR_CHANNEL_SIZE,
                EGL10.EGL_BLUE_SIZE, COLOR_CHANNEL_SIZE,
                EGL10.EGL_ALPHA_SIZE, COLOR_CHANNEL_SIZE,
                EGL10.EGL_DEPTH_SIZE, DEPTH_SIZE,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] configCount = new int[1];
        // Only one config is asked for; a count of 0 means no config matched the attributes.
        if (!egl.eglChooseConfig(display, configAttributes, configs, 1, configCount) || configCount[0] == 0) {
            throw new IllegalStateException("No EGL config for a pbuffer: " + egl.eglGetError());
        }
        mEGLConfig = configs[0];

        // Asks for a client version 2 context, which the GLES20 calls need.
        final int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, GLES_VERSION, EGL10.EGL_NONE};
        final EGLContext context = egl.eglCreateContext(display, mEGLConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            throw new IllegalStateException("Unable to create EGL context: " + egl.eglGetError());
        }

        final int[] surfaceAttributes = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        final EGLSurface surface = egl.eglCreatePbufferSurface(display, mEGLConfig, surfaceAttributes);
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            throw new IllegalStateException("Unable to create EGL pbuffer: " + egl.eglGetError());
        }

        // Binds the context to the constructing thread only; GL calls for this environment must
        // run there.
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new IllegalStateException("Unable to make EGL context current: " + egl.eglGetError());
        }
        mGL10 = (GL10) context.getGL();
    }
}
