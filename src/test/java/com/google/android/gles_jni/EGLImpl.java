package com.google.android.gles_jni;

/**
 * Put before the framework's class on the test class path: the framework's native EGL binding
 * needs a native library in its static initializer, which kept EGL10's constants (and so any fake
 * EGL10) from loading on the JVM. Nothing calls it.
 */
public class EGLImpl {
}
