package com.obsatro.pnd.maplib;

import java.nio.ByteBuffer;

/**
 * Source of the rendered frames that {@link MapBitmapRenderer} turns into images.
 */
interface FrameProvider {

    int getWidth();

    int getHeight();

    /**
     * Writes the current frame into the buffer as RGBA bytes, four per pixel, rows from the
     * bottom up as OpenGL reads them.
     *
     * @param buffer receives the pixels, from position 0
     */
    void getFrame(ByteBuffer buffer);
}
