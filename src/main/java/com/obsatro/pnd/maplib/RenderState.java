/*
 * Mutable set of drawing parameters that one renderable after another adjusts before each draw
 * call on a render target. Because one instance is shared, values that a renderable does not set
 * stay as the previous one left them; Polyline, for example, sets the texture to null explicitly.
 * clear restores the defaults.
 */
package com.obsatro.pnd.maplib;

import java.nio.FloatBuffer;

class RenderState {
    private float[] mColor;
    private PrimitiveType mPrimitiveType;
    private TextureRichfield mTexture;
    private FloatBuffer mTextureCoordinates;
    private float mLineWidth;
    private GeoPoint mAnchorPoint;
    private ShaderProgram mShaderProgram;

    public RenderState() {
        // Calling clear here makes a fresh state identical to one that has been reset.
        clear();
    }

    public void clear() {
        mShaderProgram = null;
        mColor = null;
        // The defaults are a line width of 1, triangle primitives, and null for every reference
        // field.
        mLineWidth = 1;
        mPrimitiveType = PrimitiveType.TRIANGLES;
        mTexture = null;
        mTextureCoordinates = null;
        mAnchorPoint = null;
    }

    public float[] getColor() {
        return mColor;
    }

    public void setColor(float[] mColor) {
        // The caller's array is stored by reference, so later changes to it reach this state.
        this.mColor = mColor;
    }

    public PrimitiveType getPrimitiveType() {
        return mPrimitiveType;
    }

    public void setPrimitiveType(PrimitiveType mPrimitiveType) {
        this.mPrimitiveType = mPrimitiveType;
    }

    public TextureRichfield getTexture() {
        return mTexture;
    }

    public void setTexture(TextureRichfield mTexture) {
        this.mTexture = mTexture;
    }

    public FloatBuffer getTextureCoordinates() {
        return mTextureCoordinates;
    }

    public void setTextureCoordinates(FloatBuffer mTextureCoordinates) {
        this.mTextureCoordinates = mTextureCoordinates;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float mLineWidth) {
        this.mLineWidth = mLineWidth;
    }

    public GeoPoint getAnchorPoint() {
        return mAnchorPoint;
    }

    public void setAnchorPoint(GeoPoint mAnchorPoint) {
        this.mAnchorPoint = mAnchorPoint;
    }

    public ShaderProgram getShaderProgram() {
        return mShaderProgram;
    }

    public void setShaderProgram(ShaderProgram mShaderProgram) {
        this.mShaderProgram = mShaderProgram;
    }

}
