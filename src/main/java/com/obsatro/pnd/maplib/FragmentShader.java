package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

/**
 * The fragment shader in res/raw/fragment.glsl.
 */
class FragmentShader extends Shader {

    FragmentShader() {
        super(GLES20.GL_FRAGMENT_SHADER, fromResource("res/raw/fragment.glsl"));
    }
}
