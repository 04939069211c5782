package com.obsatro.pnd.maplib;

/**
 * Something renderables draw their vertex buffers into.
 */
interface RenderTarget {

    /**
     * Draws the vertices as the state's primitive type, with the state's colour or texture.
     *
     * @param vertices the vertices to draw
     * @param state    the parameters to draw them with
     */
    void draw(VertexBuffer vertices, RenderState state);
}
