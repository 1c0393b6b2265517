#version 300 es
precision mediump float;

uniform float u_Alpha;
uniform highp float u_GridScale;
uniform float u_GridCellSize;
uniform float u_LineWidth;
uniform vec4 u_Color;

in vec2 v_GridPosition;

out vec4 fragColor;

void main() {
    // Distance to the nearest cell line in pixels, lines u_LineWidth pixels wide.
    vec2 cell = v_GridPosition / u_GridCellSize;
    vec2 pixels = abs(fract(cell - 0.5) - 0.5) / fwidth(cell);
    float line = 1.0 - clamp(min(pixels.x, pixels.y) - u_LineWidth * 0.5, 0.0, 1.0);
    // The grid fades out towards its border.
    float fade = 1.0 - smoothstep(0.5, 1.0, length(v_GridPosition) / u_GridScale);
    fragColor = vec4(u_Color.rgb, u_Color.a * line * fade * u_Alpha);
}
