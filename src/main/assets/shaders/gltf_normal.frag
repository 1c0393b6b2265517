#version 300 es
precision mediump float;

in vec3 v_WorldNormal;

out vec4 fragColor;

void main() {
    // The model-space normal mapped from -1..1 to 0..1.
    fragColor = vec4(normalize(v_WorldNormal) * 0.5 + 0.5, 1.0);
}
