// Maps longitude/latitude linearly between the view's corners into clip space.
attribute vec2 a_vertex;
attribute vec2 a_texture_coordinates;

uniform vec2 u_viewport_size;
uniform vec2 u_lookat;
uniform float u_scale;
uniform vec2 u_bottom;
uniform vec2 u_top;
uniform float u_point_size;
uniform vec2 u_center;
uniform vec2 u_texture_size;
uniform bool u_scale_texture;

varying vec2 v_texture_coordinates;

void main() {
    vec2 degreesPerPixel = (u_top - u_bottom) / u_viewport_size;
    gl_Position = vec4((a_vertex - u_bottom) / (u_top - u_bottom) * 2.0 - 1.0, 0.0, 1.0);
    gl_PointSize = u_point_size;
    if (u_scale_texture) {
        // Tiles the texture in screen pixels around the polygon's anchor.
        v_texture_coordinates = (a_vertex - u_center) / degreesPerPixel / u_texture_size * vec2(1.0, -1.0);
    } else {
        v_texture_coordinates = a_texture_coordinates;
    }
}
