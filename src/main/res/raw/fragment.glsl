precision mediump float;

uniform bool u_use_color;
uniform vec4 u_color;
uniform sampler2D s_texture;
uniform float u_texture_alpha;

varying vec2 v_texture_coordinates;

void main() {
    if (u_use_color) {
        gl_FragColor = u_color;
    } else {
        vec4 texel = texture2D(s_texture, v_texture_coordinates);
        gl_FragColor = vec4(texel.rgb, texel.a * u_texture_alpha);
    }
}
