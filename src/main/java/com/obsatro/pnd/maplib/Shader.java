/*
 * Wraps one OpenGL ES vertex or fragment shader: the constructor only stores the type and source
 * text, and compile() creates the GL shader object, uploads and compiles the source, then checks
 * the compile status. On failure, compile() logs the info log, frees the object through delete()
 * and throws ShaderException. getId() returns a usable value only between a successful compile()
 * and delete(). fromResource reads a class-path resource into one string that a caller can pass in
 * as shader source.
 */
package com.obsatro.pnd.maplib;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

@SuppressFBWarnings ("NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
class Shader {
    private static final String TAG = Shader.class.getSimpleName();

    private final String mSource;
    private int mShaderType;
    // -1 marks "no GL shader object"; delete() checks it before freeing anything.
    private int mId = -1;

    static class ShaderException extends Exception {
        static final long serialVersionUID = 8942754758347568978L;

        public ShaderException(String detailMessage) {
            super(detailMessage);
        }
    }

    protected Shader(int shaderType, String source) {
        assert shaderType == GLES20.GL_VERTEX_SHADER ||
               shaderType == GLES20.GL_FRAGMENT_SHADER;
        assert !TextUtils.isEmpty(source);
        mShaderType = shaderType;
        mSource = source;
    }

    public void compile() throws ShaderException {
        mId = GLES20.glCreateShader(mShaderType);
        // glCreateShader returns 0 when it cannot create an object.
        if (mId == 0) {
            throw new ShaderException("Unable to create shader of type " + mShaderType);
        }

        GLES20.glShaderSource(mId, mSource);
        GLES20.glCompileShader(mId);

        String shaderLog = GLES20.glGetShaderInfoLog(mId);
        // The info log may hold warnings even when compilation succeeds, so it is logged before
        // the status check.
        if (!shaderLog.isEmpty()) {
            Log.w(TAG, "Shader info log: " + shaderLog);
        }

        int[] compilationStatus = new int[1];
        GLES20.glGetShaderiv(mId, GLES20.GL_COMPILE_STATUS, compilationStatus, 0);

        if (compilationStatus[0] == GLES20.GL_FALSE) {
            Log.e(TAG, "Error while compiling the shader. " + shaderLog);
            // The failed object is freed here, which leaves mId at -1 before the exception
            // propagates.
            delete();
            throw new ShaderException("Unable to compile shader: [" + mSource + "]");
        }
    }

    public void delete() {
        if (mId >= 0) {
            GLES20.glDeleteShader(mId);
            mId = -1;
        }
    }

    /**
     * @return The OpenGL ES shader ID. Only valid after #compile().
     */
    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mSource;
    }

    protected static String fromResource(String resourceUri) {
        InputStream inputStream = null;

        try {
            inputStream = Shader.class.getClassLoader().getResourceAsStream(resourceUri);
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as a single token.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            // An empty resource yields an empty string
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
