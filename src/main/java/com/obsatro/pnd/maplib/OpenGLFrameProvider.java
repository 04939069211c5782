package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Reads the frames of an {@link OpenGLEnvironment} back from its pbuffer.
 */
class OpenGLFrameProvider implements FrameProvider {

    private final OpenGLEnvironment mEnvironment;

    OpenGLFrameProvider(final OpenGLEnvironment environment) {
        mEnvironment = environment;
    }

    @Override
    public int getWidth() {
        return mEnvironment.mWidth;
    }

    @Override
    public int getHeight() {
        return mEnvironment.mHeight;
    }

    @Override
    public void getFrame(final ByteBuffer buffer) {
        // Must run on the thread where the environment's context is current.
        GLES20.glReadPixels(0, 0, mEnvironment.mWidth, mEnvironment.mHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        OpenGL.errorCheck();
    }
}
