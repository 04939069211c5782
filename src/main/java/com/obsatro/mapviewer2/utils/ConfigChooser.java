/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView from a requested ES version, colour
 * format, depth size and antialiasing flag. The constructor turns these choices into bit sizes and
 * sample counts kept in fields. chooseConfig builds an attribute list from those fields and asks
 * EGL how many configs match, retrying without multisampling if none do. It then fetches the
 * matches, scans them for an exact colour-size match and logs every attribute of the config it
 * chose.
 */
package com.obsatro.mapviewer2.utils;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * One-element output array shared by every getConfigAttrib call, so each read overwrites the
     * previous result.
     */
    private int attribBuffer[] = new int[1];
    private int redSize;
    private int greenSize;
    private int blueSize;
    private int alphaSize;
    private int depthSize;
    private int glesVersion;
    private int sampleBuffers;
    private int samples;

    public static final int GLES_V1 = 1;
    public static final int GLES_V2 = 2;
    public static final int FORMAT_RGB565 = 1;
    public static final int FORMAT_RGBA8888 = 2;

    /**
     * Any format other than FORMAT_RGB565 gives 8/8/8/8 bits. Antialiasing asks for one sample
     * buffer with 4 samples. The version and depth are stored unchecked, and chooseConfig treats
     * any version other than GLES_V1 as ES 2.
     */
    public ConfigChooser(final int desiredGlesVersion, final int desiredFormat, final int desiredDepthSize, final boolean antialiasing) {
        if (desiredFormat == FORMAT_RGB565) {
            this.redSize = 5;
            this.greenSize = 6;
            this.blueSize = 5;
            this.alphaSize = 0;
        } else {
            this.redSize = 8;
            this.greenSize = 8;
            this.blueSize = 8;
            this.alphaSize = 8;
        }
        this.glesVersion = desiredGlesVersion;
        this.depthSize = desiredDepthSize;
        if (antialiasing) {
            this.sampleBuffers = 1;
            this.samples = 4;
        } else {
            this.sampleBuffers = 0;
            this.samples = 0;
        }
    }

    /**
     * Returns the attribute's value, or defaultValue when eglGetConfigAttrib reports failure.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        return egl.eglGetConfigAttrib(display, config, attribute, attribBuffer) ? attribBuffer[0] : defaultValue;
    }

    /**
     * Writes one warning-level log line per attribute of config, or the EGL error code when that
     * query fails.
     */
    private void logConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig config) {
        final int[] configAttribs = new int[] {
                EGL10.EGL_BUFFER_SIZE,
                EGL10.EGL_ALPHA_SIZE,
                EGL10.EGL_BLUE_SIZE,
                EGL10.EGL_GREEN_SIZE,
                EGL10.EGL_RED_SIZE,
                EGL10.EGL_DEPTH_SIZE,
                EGL10.EGL_STENCIL_SIZE,
                EGL10.EGL_CONFIG_CAVEAT,
                EGL10.EGL_CONFIG_ID,
                EGL10.EGL_LEVEL,
                EGL10.EGL_MAX_PBUFFER_HEIGHT,
                EGL10.EGL_MAX_PBUFFER_PIXELS,
                EGL10.EGL_MAX_PBUFFER_WIDTH,
                EGL10.EGL_NATIVE_RENDERABLE,
                EGL10.EGL_NATIVE_VISUAL_ID,
                EGL10.EGL_NATIVE_VISUAL_TYPE,
                0x3030, // EGL_PRESERVED_RESOURCES
                EGL10.EGL_SAMPLES,
                EGL10.EGL_SAMPLE_BUFFERS,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_TRANSPARENT_TYPE,
                EGL10.EGL_TRANSPARENT_RED_VALUE,
                EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                EGL14.EGL_BIND_TO_TEXTURE_RGB,
                EGL14.EGL_BIND_TO_TEXTURE_RGBA,
                EGL14.EGL_MIN_SWAP_INTERVAL,
                EGL14.EGL_MAX_SWAP_INTERVAL,
                EGL10.EGL_LUMINANCE_SIZE,
                EGL10.EGL_ALPHA_MASK_SIZE,
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RENDERABLE_TYPE,
                EGL14.EGL_CONFORMANT
        };

        // Read by the same index as configAttribs, so both arrays must keep the same order and the
        // same length of 33.
        final String[] configAttribNames = new String[] {
                "EGL_BUFFER_SIZE",
                "EGL_ALPHA_SIZE",
                "EGL_BLUE_SIZE",
                "EGL_GREEN_SIZE",
                "EGL_RED_SIZE",
                "EGL_DEPTH_SIZE",
                "EGL_STENCIL_SIZE",
                "EGL_CONFIG_CAVEAT",
                "EGL_CONFIG_ID",
                "EGL_LEVEL",
                "EGL_MAX_PBUFFER_HEIGHT",
                "EGL_MAX_PBUFFER_PIXELS",
                "EGL_MAX_PBUFFER_WIDTH",
                "EGL_NATIVE_RENDERABLE",
                "EGL_NATIVE_VISUAL_ID",
                "EGL_NATIVE_VISUAL_TYPE",
                "EGL_PRESERVED_RESOURCES",
                "EGL_SAMPLES",
                "EGL_SAMPLE_BUFFERS",
                "EGL_SURFACE_TYPE",
                "EGL_TRANSPARENT_TYPE",
                "EGL_TRANSPARENT_RED_VALUE",
                "EGL_TRANSPARENT_GREEN_VALUE",
                "EGL_TRANSPARENT_BLUE_VALUE",
                "EGL_BIND_TO_TEXTURE_RGB",
                "EGL_BIND_TO_TEXTURE_RGBA",
                "EGL_MIN_SWAP_INTERVAL",
                "EGL_MAX_SWAP_INTERVAL",
                "EGL_LUMINANCE_SIZE",
                "EGL_ALPHA_MASK_SIZE",
                "EGL_COLOR_BUFFER_TYPE",
                "EGL_RENDERABLE_TYPE",
                "EGL_CONFORMANT",
        };
        int[] value = new int[1];
        for (int i = 0; i < configAttribs.length; ++i) {
            if (egl.eglGetConfigAttrib(display, config, configAttribs[i], value)) {
                Log.w("ConfigChooser", String.format("  %s: %d\n", configAttribNames[i], value[0]));
            } else {
                Log.w("ConfigChooser", String.format("  %s: error %d\n", configAttribNames[i], egl.eglGetError()));
            }
        }
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
        // GLES_V1 selects the ES 1 renderable bit; any other value, such as 3, falls through to
        // the ES 2 bit.
        final int renderableType = this.glesVersion == GLES_V1 ? EGL14.EGL_OPENGL_ES_BIT : EGL14.EGL_OPENGL_ES2_BIT;

        // EGL treats the size entries as minimums, and the list must end with EGL_NONE. When
        // RGB565 is requested, 8-bit configs also match, so the overload below later scans for
        // exact sizes.
        int[] configAttribs = new int[] {
                EGL10.EGL_RED_SIZE, this.redSize,
                EGL10.EGL_GREEN_SIZE, this.greenSize,
                EGL10.EGL_BLUE_SIZE, this.blueSize,
                EGL10.EGL_ALPHA_SIZE, this.alphaSize,
                EGL10.EGL_DEPTH_SIZE, this.depthSize,
                EGL10.EGL_SAMPLE_BUFFERS, this.sampleBuffers,
                EGL10.EGL_SAMPLES, this.samples,
                EGL10.EGL_RENDERABLE_TYPE, renderableType,
                EGL10.EGL_NONE
        };

        int[] num_config = new int[1];
        // This first call passes a null array and size 0, so it only counts the matches into
        // num_config[0].
        egl.eglChooseConfig(display, configAttribs, null, 0, num_config);

        int numConfigs = num_config[0];
        // The fallback drops EGL_SAMPLE_BUFFERS and EGL_SAMPLES only when multisampling was
        // requested, so a device without 4x multisampling still gets a config. configAttribs is
        // replaced so that the fetch below uses the relaxed list.
        if (numConfigs <= 0 && this.sampleBuffers > 0) {
            Log.i("ConfigChooser", "No EGL config with multisampling found, trying again without...");
            configAttribs = new int[] {
                    EGL10.EGL_RED_SIZE, this.redSize,
                    EGL10.EGL_GREEN_SIZE, this.greenSize,
                    EGL10.EGL_BLUE_SIZE, this.blueSize,
                    EGL10.EGL_ALPHA_SIZE, this.alphaSize,
                    EGL10.EGL_DEPTH_SIZE, this.depthSize,
                    EGL10.EGL_RENDERABLE_TYPE, renderableType,
                    EGL10.EGL_NONE
            };
            egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
            numConfigs = num_config[0];
        }

        // Having no config even after the fallback throws, rather than returning null.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        // The second eglChooseConfig call fills an array sized to the counted matches. If that
        // call returns false, config stays null and null is returned.
        final EGLConfig[] configs = new EGLConfig[numConfigs];
        EGLConfig config = null;

        if (egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config)) {
            config = chooseConfig(egl, display, configs);
            // EGL sorts its matches best first, so without an exact size match the first is taken.
            if (config == null) {
                config = configs[0];
            }
            Log.w("ConfigChooser", "Chosen EGL Configuration:");
            logConfig(egl, display, config);
        }

        return config;
    }

    /**
     * Returns the first config whose red, green, blue and alpha sizes all equal the requested
     * ones, or null; depth and samples are not compared. A failed attribute read counts as 0, so
     * for RGB565 a config whose alpha query fails still matches on alpha. For example, asking for
     * RGB565 among configs listed as 8/8/8/8 and then 5/6/5/0 returns the second one.
     */
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig[] configs) {

        for (final EGLConfig config : configs) {
            int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

            if (red == this.redSize && green == this.greenSize && blue == this.blueSize && alpha == this.alphaSize) {
                return config;
            }
        }
        return null;
    }
}
