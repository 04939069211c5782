package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

/**
 * How a vertex buffer is drawn, with the OpenGL mode for each.
 */
enum PrimitiveType {
    /** Every three vertices make a filled triangle. */
    TRIANGLES(GLES20.GL_TRIANGLES),
    /** The vertices are joined in order as one connected line. */
    LINES(GLES20.GL_LINE_STRIP),
    /** Each vertex is a point, sized by the line width. */
    POINTS(GLES20.GL_POINTS);

    private final int mGlMode;

    PrimitiveType(final int glMode) {
        mGlMode = glMode;
    }

    int getGlMode() {
        return mGlMode;
    }
}
