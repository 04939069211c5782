/*
 * Reports the device's OpenGL ES major version by trying three sources in turn: the
 * ActivityManager device configuration, then the system feature list, then a direct EGL probe of
 * the display's configs. Each later source is consulted only when the earlier one answered 1 or
 * less. A value above 1 from an earlier source is returned as it is.
 */
package com.obsatro.mapviewer2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class OpenGLESVersionTest {
    private static final String logTag = OpenGLESVersionTest.class.getSimpleName();

    /**
     * Holds no state; every method is static.
     */
    public OpenGLESVersionTest() {
    }

    /**
     * Can return a negative value: when both earlier sources give 1 and the EGL probe fails, its
     * code of -1, -2 or -3 is passed through.
     */
    public static int getVersion(Context context) {
        int version = getConfigInfoVersion(context);
        if (version <= 1) {
            version = getFeatureVersion(context);
            if (version <= 1) {
                version = getEglVersion();
            }
        }
        return version;
    }

    /**
     * Initializes the default display, counts its configs and fetches them. It returns 2 as soon
     * as one config has the ES 2 renderable bit set, and 1 otherwise. The finally block terminates
     * the display on every path out of the try, including the early return of 2.
     */
    private static int getEglVersion() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (egl.eglInitialize(display, null)) {
            try {
                int[] numconfig = new int[1];
                if (egl.eglGetConfigs(display, null, 0, numconfig)) {
                    EGLConfig[] eglconfig = new EGLConfig[numconfig[0]];
                    if (egl.eglGetConfigs(display, eglconfig, numconfig[0], numconfig)) {
                        int[] value = new int[1];

                        // A config whose attribute read fails is logged and skipped; the scan does
                        // not stop there.
                        for (int i = 0; i < numconfig[0]; ++i) {
                            if (egl.eglGetConfigAttrib(display, eglconfig[i], EGL10.EGL_RENDERABLE_TYPE, value)) {
                                if ((value[0] & EGL14.EGL_OPENGL_ES2_BIT) == EGL14.EGL_OPENGL_ES2_BIT) {
                                    return 2;
                                }
                            } else {
                                Log.w(logTag, "Getting config attribute with EGL10#eglGetConfigAttrib failed (" + i + "/" + numconfig[0] + "): " + egl.eglGetError());
                            }
                        }

                        return 1;
                    }

                    Log.e(logTag, "Getting configs with EGL10#eglGetConfigs failed: " + egl.eglGetError());
                    return -1;
                }

                Log.e(logTag, "Getting number of configs with EGL10#eglGetConfigs failed: " + egl.eglGetError());
                return -2;
            } finally {
                egl.eglTerminate(display);
            }
        } else {
            Log.e(logTag, "Couldn't initialize EGL.");
            return -3;
        }
    }

    /**
     * Returns the major version from the first feature with a null name. A zero reqGlEsVersion
     * there, no such entry, or a null or empty list each give 1.
     */
    private static int getFeatureVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        if (null != features && features.length > 0) {
            for (FeatureInfo featureInfo : features) {
                // The OpenGL ES feature entry has no name
                if (featureInfo.name == null) {
                    return featureInfo.reqGlEsVersion != 0 ? extractMajorVersion(featureInfo.reqGlEsVersion) : 1;
                }
            }

            return 1;
        } else {
            return 1;
        }
    }

    private static int getConfigInfoVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // A zero reqGlEsVersion is read as version 1; for example, 0x00020000 gives 2.
        return info.reqGlEsVersion != 0 ? extractMajorVersion(info.reqGlEsVersion) : 1;
    }

    /**
     * The major version sits in the upper 16 bits; 0xffff0000 masks them. For example, 0x00030001
     * gives 3.
     */
    private static int extractMajorVersion(int glEsVersion) {
        return (glEsVersion & 0xffff0000) >> 16;
    }
}
