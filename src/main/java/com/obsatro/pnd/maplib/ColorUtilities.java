package com.obsatro.pnd.maplib;

import android.graphics.Color;

/**
 * Converts between Android ARGB colour integers and the R, G, B, A float arrays (0..1) that
 * OpenGL and the native map take.
 */
final class ColorUtilities {

    private static final float CHANNEL_MAX = 255.0f;

    private ColorUtilities() {
        // Private constructor to avoid instantiation.
    }

    /**
     * For example, 0x80FF0000 gives {1.0, 0.0, 0.0, 0.502}.
     */
    static float[] colorToRGBA(final int color) {
        return new float[] {
                Color.red(color) / CHANNEL_MAX,
                Color.green(color) / CHANNEL_MAX,
                Color.blue(color) / CHANNEL_MAX,
                Color.alpha(color) / CHANNEL_MAX
        };
    }

    /**
     * Rounds each channel to the nearest step, so a colour survives a round trip through
     * colorToRGBA unchanged.
     */
    static int colorFromRGBA(final float[] rgba) {
        return Color.argb(Math.round(rgba[3] * CHANNEL_MAX), Math.round(rgba[0] * CHANNEL_MAX),
                Math.round(rgba[1] * CHANNEL_MAX), Math.round(rgba[2] * CHANNEL_MAX));
    }
}
