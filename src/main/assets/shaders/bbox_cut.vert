#version 300 es
// Full-screen quad in clip space.
layout(location = 0) in vec2 a_Position;

out vec2 v_Position;

void main() {
    v_Position = a_Position;
    gl_Position = vec4(a_Position, 0.0, 1.0);
}
