#version 300 es
precision mediump float;

uniform float u_Alpha;

in vec4 v_Color;

out vec4 fragColor;

void main() {
    // Round points: the distance from the point centre, 0 in the middle and 1 at the edge.
    float distance = length(gl_PointCoord * 2.0 - 1.0);
#ifdef ANTIALIAS
    float coverage = 1.0 - smoothstep(1.0 - ANTIALIAS_OFFSET * 2.0, 1.0, distance);
#else
    float coverage = distance <= 1.0 ? 1.0 : 0.0;
#endif
    if (coverage <= 0.0) discard;
    fragColor = vec4(v_Color.rgb, v_Color.a * u_Alpha * coverage);
}
