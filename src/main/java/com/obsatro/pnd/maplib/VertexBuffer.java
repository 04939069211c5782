package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Vertices of {x, y} floats uploaded to an OpenGL array buffer.
 */
class VertexBuffer {

    /**
     * -1 means no GL buffer is held, as after delete.
     */
    private int mBufferId = -1;
    private final int mVertexCount;

    /**
     * Uploads the floats from position 0 to the limit of the given buffer.
     *
     * @param vertices the {x, y} pairs to upload
     */
    VertexBuffer(final FloatBuffer vertices) {
        final int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        OpenGL.errorCheck();
        mBufferId = buffers[0];
        mVertexCount = vertices.limit() / Primitive.COORDINATES_PER_VERTEX;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferId);
        OpenGL.errorCheck();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.limit() * Primitive.FLOAT_SIZE_BYTES,
                vertices, GLES20.GL_STATIC_DRAW);
        OpenGL.errorCheck();
        // Unbound again, so later client-memory attribute pointers read their own buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        OpenGL.errorCheck();
    }

    boolean isValid() {
        return mBufferId != -1;
    }

    void delete() {
        // After the first call, further calls do nothing.
        if (mBufferId != -1) {
            GLES20.glDeleteBuffers(1, new int[] {mBufferId}, 0);
            mBufferId = -1;
        }
    }

    int getBufferId() {
        return mBufferId;
    }

    int getVertexCount() {
        return mVertexCount;
    }
}
