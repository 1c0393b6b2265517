#version 300 es
layout(location = 0) in vec3 a_Position;

uniform mat4 u_ModelViewProjection;
uniform float u_GridScale;

out vec2 v_GridPosition;

void main() {
    vec3 position = a_Position * u_GridScale;
    v_GridPosition = position.xz;
    gl_Position = u_ModelViewProjection * vec4(position, 1.0);
}
