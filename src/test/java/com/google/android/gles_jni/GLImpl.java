package com.google.android.gles_jni;

/**
 * Put before the framework's class on the test class path, as EGLImpl: EGL10.EGL_NO_CONTEXT builds
 * one, and the framework's class needs a native library. Nothing calls it.
 */
public class GLImpl {
}
