#version 300 es
precision highp float;

out vec4 fragColor;

void main() {
    // The window depth as a 24-bit number in red, green and blue.
    uint depth = uint(gl_FragCoord.z * float(DEPTH_MAX));
    fragColor = vec4(float((depth >> 16) & 255u), float((depth >> 8) & 255u), float(depth & 255u), 255.0) / 255.0;
}
