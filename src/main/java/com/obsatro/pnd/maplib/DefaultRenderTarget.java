package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws through the {@link DefaultShaderProgram} that the render state carries.
 */
class DefaultRenderTarget implements RenderTarget {

    @Override
    public void draw(final VertexBuffer vertices, final RenderState state) {
        final DefaultShaderProgram program = (DefaultShaderProgram) state.getShaderProgram();
        final TextureRichfield texture = state.getTexture();
        final FloatBuffer textureCoordinates = state.getTextureCoordinates();

        // A texture takes the place of the colour.
        program.enableColor(texture == null);
        if (texture == null) {
            program.setColor(state.getColor());
        } else {
            program.enableTexture(true);
            program.setTexture(texture);
            if (textureCoordinates != null) {
                // Given coordinates stretch the image over the vertices. They are bound while no
                // array buffer is bound, so GL reads them from client memory.
                program.enableTextureScaling(false);
                program.bindTextureBuffer(textureCoordinates);
            } else {
                // Without coordinates the shader tiles the image in screen pixels around the
                // anchor point.
                program.enableTextureScaling(true);
                program.setCenterPoint(state.getAnchorPoint());
            }
        }

        // The width only matters to lines and points, and a width of zero is a GL error.
        if (state.getPrimitiveType() != PrimitiveType.TRIANGLES) {
            program.setLineWidth(state.getLineWidth());
        }

        program.bindVertices(vertices);
        GLES20.glDrawArrays(state.getPrimitiveType().getGlMode(), 0, vertices.getVertexCount());
        OpenGL.errorCheck();
        program.unbindVertices();

        if ((texture != null) && (textureCoordinates != null)) {
            program.unbindTextureBuffer();
        }
    }
}
