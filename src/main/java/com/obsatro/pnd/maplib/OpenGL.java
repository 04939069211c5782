package com.obsatro.pnd.maplib;

import android.opengl.GLES20;
import android.opengl.GLU;

/**
 * OpenGL helpers.
 */
final class OpenGL {

    private OpenGL() {
        // Should only access through static methods.
    }

    /**
     * Throws when the last OpenGL calls raised an error. Reading the error also clears it.
     */
    static void errorCheck() {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException("OpenGL error 0x" + Integer.toHexString(error) + ": "
                    + GLU.gluErrorString(error));
        }
    }
}
