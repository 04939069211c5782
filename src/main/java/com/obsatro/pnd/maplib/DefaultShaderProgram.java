package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Default shader for rendering of Markers.
 *
 */
class DefaultShaderProgram extends ShaderProgram {

    /**
     * Byte distance between consecutive vertices: two 4-byte floats, so 2 * 4 = 8 and the data is
     * tightly packed. STRIDE must change together with COORDS_PER_VERTEX.
     */
    private static final int STRIDE = 8;
    private static final int COORDS_PER_VERTEX = 2;

    private int mUniformUseColor;
    private int mUniformColor;
    private int mUniformPointSize;
    private int mUniformPolygonCenter;
    private int mUniformTexture;
    private int mUniformTextureSize;
    private int mUniformTextureAlpha;
    private int mUniformScaleTexture;
    private int mAttributeVertex;
    private int mAttributeTextureCoordinates;

    @Override
    public void create() throws Shader.ShaderException {
        super.create();

        attach(new VertexShader(), new FragmentShader());

        mUniformUseColor = getUniformLocation("u_use_color");
        mUniformColor = getUniformLocation("u_color");
        mUniformPointSize = getUniformLocation("u_point_size");
        mUniformPolygonCenter = getUniformLocation("u_center");
        mUniformTexture = getUniformLocation("s_texture");
        mUniformTextureSize = getUniformLocation("u_texture_size");
        mUniformTextureAlpha = getUniformLocation("u_texture_alpha");
        mUniformScaleTexture = getUniformLocation("u_scale_texture");

        mAttributeVertex = getAttribLocation("a_vertex");
        mAttributeTextureCoordinates = getAttribLocation("a_texture_coordinates");

        assert mUniformUseColor > 0;
        assert mUniformColor > 0;
        assert mUniformPointSize > 0;
        assert mUniformPolygonCenter > 0;
        assert mUniformTexture > 0;
        assert mUniformTextureSize > 0;
        assert mUniformTextureAlpha > 0;
        assert mUniformScaleTexture > 0;
        assert mAttributeVertex > 0;
        assert mAttributeTextureCoordinates > 0;
    }

    @Override
    public void delete() {
        super.delete();

        // After delete every location is -1. GL ignores glUniform calls at location -1, so uniform
        // setters called after delete change nothing. create must run again before drawing.
        mUniformUseColor = -1;
        mUniformColor = -1;
        mUniformPointSize = -1;
        mUniformPolygonCenter = -1;
        mUniformTexture = -1;
        mUniformTextureSize = -1;
        mUniformTextureAlpha = -1;
        mUniformScaleTexture = -1;
        mAttributeVertex = -1;
        mAttributeTextureCoordinates = -1;
    }

    /**
     * Enable or disable the use of the color while rendering this
     * renderable.
     *
     * @param enable true to enable the use of color
     */
    public void enableColor(final boolean enable) {
        GLES20.glUniform1i(mUniformUseColor, enable ? 1 : 0);
        OpenGL.errorCheck();
    }

    /**
     * When enabled, activates texture slot zero and points the texture
     * sampler of the shader at it.
     *
     * @param enable Whether the texture is enabled
     */
    public void enableTexture(final boolean enable) {
        // Passing false changes no GL state. The active texture unit and the sampler value stay as
        // they were.
        if (enable) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGL.errorCheck();
            // Sampler value 0 selects unit GL_TEXTURE0, the unit activated just above.
            GLES20.glUniform1i(mUniformTexture, 0);
            OpenGL.errorCheck();
        }
    }

    /**
     * Enable or disable scaling the texture depending to the map.
     *
     * @param enable Whether scaling is enabled
     */
    public void enableTextureScaling(final boolean enable) {
        GLES20.glUniform1i(mUniformScaleTexture, enable ? 1 : 0);
        OpenGL.errorCheck();
    }

    /**
     * Sets the center point of this polygon.
     *
     * @param centerPoint The center point of this polygon
     */
    public void setCenterPoint(final GeoPoint centerPoint) {
        // Coordinates are in OpenGL, as such x and longitude are
        // used.
        GLES20.glUniform2f(mUniformPolygonCenter, (float) centerPoint.getLongitude(),
                (float) centerPoint.getLatitude());
        OpenGL.errorCheck();
    }

    /**
     * Set the texture of the shader.
     *
     * @param texture Reference to the texture
     */
    public void setTexture(final TextureRichfield texture) {
        // This binds to whichever texture unit is active. enableTexture(true) must come first for
        // the texture to land on unit 0, where the sampler reads.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
        OpenGL.errorCheck();

        // Set the texture size so we can use the aspect ratio
        // in the vertex shader.
        GLES20.glUniform2f(mUniformTextureSize, texture.getWidth(),
                texture.getHeight());
        OpenGL.errorCheck();

        GLES20.glUniform1f(mUniformTextureAlpha, texture.getAlpha());
        OpenGL.errorCheck();
    }

    /**
     * Set the color of the shader to use for the render primitives.
     *
     * @param color Fixed length four floating point array in OpenGL format: R, G, B, A.
     */
    public void setColor(final float[] color) {
        // Reads four floats starting at index 0, so the array needs at least four entries.
        GLES20.glUniform4fv(mUniformColor, 1, color, 0);
        OpenGL.errorCheck();
    }

    /**
     * Set the width of lines.
     *
     * @param lineWidth The desired line width.
     */
    public void setLineWidth(final float lineWidth) {
        // GL raises GL_INVALID_VALUE for a line width of zero or less. The width is sent twice: as
        // the shader's point-size uniform and as the GL line width.
        assert (lineWidth > 0.0f);
        GLES20.glUniform1f(mUniformPointSize, lineWidth);
        OpenGL.errorCheck();

        GLES20.glLineWidth(lineWidth);
        OpenGL.errorCheck();
    }


    /**
     * Bind the texture coordinates for use in rendering.
     *
     * @param textureCoordinates The texture coordinates
     */
    public void bindTextureBuffer(final FloatBuffer textureCoordinates) {

        GLES20.glEnableVertexAttribArray(mAttributeTextureCoordinates);
        OpenGL.errorCheck();
        // The FloatBuffer is read as client memory. If a GL_ARRAY_BUFFER is bound, GL treats it as
        // an offset into that buffer instead, so call this only while no array buffer is bound.
        GLES20.glVertexAttribPointer(mAttributeTextureCoordinates,
                COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, STRIDE, textureCoordinates);
        OpenGL.errorCheck();
    }

    /**
     * Unbind texture coordinates.
     */
    public void unbindTextureBuffer() {
        GLES20.glDisableVertexAttribArray(mAttributeTextureCoordinates);
        OpenGL.errorCheck();
    }

    /**
     * Bind the vertices for use in rendering.
     *
     * @param vertices The vertices
     */
    public void bindVertices(final VertexBuffer vertices) {

        GLES20.glEnableVertexAttribArray(mAttributeVertex);
        OpenGL.errorCheck();
        // The buffer is bound before the pointer call because the final 0 is an offset into
        // whatever buffer GL_ARRAY_BUFFER holds at that moment.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertices.getBufferId());
        OpenGL.errorCheck();
        GLES20.glVertexAttribPointer(mAttributeVertex, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, STRIDE,
                0);
        OpenGL.errorCheck();
    }

    /**
     * Unbind the vertices from use in rendering.
     */
    public void unbindVertices() {
        GLES20.glDisableVertexAttribArray(mAttributeVertex);
        OpenGL.errorCheck();
        // Unbinding the array buffer lets later client-memory attribute pointers, such as the one
        // in bindTextureBuffer, read from their FloatBuffer again.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        OpenGL.errorCheck();
    }
}
