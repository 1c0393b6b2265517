#version 300 es
precision mediump float;

uniform vec4 u_Color;
uniform float u_Alpha;

out vec4 fragColor;

void main() {
    fragColor = vec4(u_Color.rgb, u_Color.a * u_Alpha);
}
