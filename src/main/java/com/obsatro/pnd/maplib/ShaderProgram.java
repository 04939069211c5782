package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

/**
 * OpenGL ES shader program.
 */
class ShaderProgram {

    /**
     * -1 means no GL program is held. glCreateProgram itself reports failure as 0.
     */
    private int mId = -1;

    public void create() throws Shader.ShaderException {
        mId = GLES20.glCreateProgram();
        if (mId == 0) {
            mId = -1;
            throw new Shader.ShaderException("Unable to create shader program");
        }
    }

    public void delete() {
        // After the first call, further calls do nothing until create runs again.
        if (mId >= 0) {
            GLES20.glDeleteProgram(mId);
            mId = -1;
        }
    }

    /**
     * Compiles both shaders, attaches them and links the program. Only valid after #create().
     */
    public void attach(final Shader vertexShader, final Shader fragmentShader) throws Shader.ShaderException {
        vertexShader.compile();
        fragmentShader.compile();

        GLES20.glAttachShader(mId, vertexShader.getId());
        GLES20.glAttachShader(mId, fragmentShader.getId());
        GLES20.glLinkProgram(mId);

        // Attached shaders are only flagged for deletion; GL frees them with the program.
        vertexShader.delete();
        fragmentShader.delete();

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(mId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == GLES20.GL_FALSE) {
            final String programLog = GLES20.glGetProgramInfoLog(mId);
            delete();
            throw new Shader.ShaderException("Unable to link shader program: " + programLog);
        }
    }

    public int getUniformLocation(final String name) {
        return GLES20.glGetUniformLocation(mId, name);
    }

    public int getAttribLocation(final String name) {
        return GLES20.glGetAttribLocation(mId, name);
    }

    /**
     * @return The OpenGL ES program ID, or -1 when no program is held.
     */
    public int getId() {
        return mId;
    }
}
