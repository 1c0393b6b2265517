#version 300 es
precision mediump float;

uniform vec4 u_Color;
uniform float u_Alpha;
uniform bool u_Ellipse;
// Two opposite corners of the box face, in normalized device coordinates.
uniform vec3 u_TopLeft;
uniform vec3 u_BottomRight;

in vec2 v_Position;

out vec4 fragColor;

void main() {
    // Everything outside the face (a rectangle, or the ellipse inside it) is darkened.
    vec2 low = min(u_TopLeft.xy, u_BottomRight.xy);
    vec2 high = max(u_TopLeft.xy, u_BottomRight.xy);
    vec2 p = (v_Position - (low + high) * 0.5) / max((high - low) * 0.5, vec2(1e-6));
    bool inside = u_Ellipse ? dot(p, p) <= 1.0 : max(abs(p.x), abs(p.y)) <= 1.0;
    if (inside) discard;
    fragColor = vec4(u_Color.rgb, u_Color.a * u_Alpha);
}
