package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

/**
 * The vertex shader in res/raw/vertex.glsl.
 */
class VertexShader extends Shader {

    VertexShader() {
        super(GLES20.GL_VERTEX_SHADER, fromResource("res/raw/vertex.glsl"));
    }
}
