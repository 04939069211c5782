/*
 * Captures selected OpenGL ES 2 state with backup and puts it back with restore, using one-element
 * arrays that every call refills without allocating. The calls go in pairs on the thread of the
 * current context: backup, then the overlay's own drawing, then restore. Calling restore without a
 * prior backup applies the field defaults of false and 0.
 */
package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

/**
 * Saves the parts of the OpenGL state that custom overlay rendering changes, so the map viewer's
 * own drawing finds them as it left them.
 */
class OpenGlContextBackup {

    private boolean mBlend;
    private boolean mDepthTest;
    private boolean mCullFace;
    private final boolean[] mDepthMask = new boolean[1];
    private final int[] mBlendSrcRgb = new int[1];
    private final int[] mBlendDstRgb = new int[1];
    private final int[] mBlendSrcAlpha = new int[1];
    private final int[] mBlendDstAlpha = new int[1];
    private final int[] mProgram = new int[1];
    private final int[] mArrayBuffer = new int[1];
    private final int[] mActiveTexture = new int[1];
    private final int[] mActiveUnitTexture = new int[1];
    private final int[] mUnitZeroTexture = new int[1];
    private final int[] mUnpackAlignment = new int[1];
    private final float[] mLineWidth = new float[1];

    void backup() {
        mBlend = GLES20.glIsEnabled(GLES20.GL_BLEND);
        mDepthTest = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
        mCullFace = GLES20.glIsEnabled(GLES20.GL_CULL_FACE);
        GLES20.glGetBooleanv(GLES20.GL_DEPTH_WRITEMASK, mDepthMask, 0);
        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, mBlendSrcRgb, 0);
        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, mBlendDstRgb, 0);
        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, mBlendSrcAlpha, 0);
        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, mBlendDstAlpha, 0);
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, mProgram, 0);
        GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, mArrayBuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, mUnpackAlignment, 0);
        GLES20.glGetFloatv(GLES20.GL_LINE_WIDTH, mLineWidth, 0);

        // Textures are loaded on the active unit and drawn from unit 0, so both bindings are kept.
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, mActiveTexture, 0);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, mActiveUnitTexture, 0);
        // Reading unit 0 requires switching to it; switching back leaves the active unit as it
        // was, so backup changes no state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, mUnitZeroTexture, 0);
        GLES20.glActiveTexture(mActiveTexture[0]);
    }

    void restore() {
        // Capabilities, blend function, program, buffer and pixel settings don't depend on each
        // other, so their order doesn't matter; the texture units below do.
        setEnabled(GLES20.GL_BLEND, mBlend);
        setEnabled(GLES20.GL_DEPTH_TEST, mDepthTest);
        setEnabled(GLES20.GL_CULL_FACE, mCullFace);
        GLES20.glDepthMask(mDepthMask[0]);
        GLES20.glBlendFuncSeparate(mBlendSrcRgb[0], mBlendDstRgb[0], mBlendSrcAlpha[0], mBlendDstAlpha[0]);
        GLES20.glUseProgram(mProgram[0]);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mArrayBuffer[0]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, mUnpackAlignment[0]);
        GLES20.glLineWidth(mLineWidth[0]);

        // Unit 0 is rebound first and the saved active unit last, so that unit ends active with
        // its own binding. When the saved unit is unit 0, both binds hit it with the same value.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUnitZeroTexture[0]);
        GLES20.glActiveTexture(mActiveTexture[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mActiveUnitTexture[0]);
    }

    /**
     * Maps a saved on or off flag to glEnable or glDisable of the capability.
     */
    private static void setEnabled(final int capability, final boolean enabled) {
        if (enabled) {
            GLES20.glEnable(capability);
        } else {
            GLES20.glDisable(capability);
        }
    }
}
