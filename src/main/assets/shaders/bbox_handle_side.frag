#version 300 es
precision mediump float;

uniform float u_Alpha;
uniform bool u_Horizontal;

in vec4 v_Color;

out vec4 fragColor;

void main() {
    // An edge handle is a bar along its edge: a rounded rectangle a third as thick as long.
    vec2 p = gl_PointCoord * 2.0 - 1.0;
    if (!u_Horizontal) p = p.yx;
    vec2 d = abs(p) - vec2(0.7, 0.03);
    float distance = length(max(d, 0.0)) / 0.3;
#ifdef ANTIALIAS
    float coverage = 1.0 - smoothstep(1.0 - ANTIALIAS_OFFSET * 2.0, 1.0, distance);
#else
    float coverage = distance <= 1.0 ? 1.0 : 0.0;
#endif
    if (coverage <= 0.0) discard;
    fragColor = vec4(v_Color.rgb, v_Color.a * u_Alpha * coverage);
}
