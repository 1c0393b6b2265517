#version 300 es
layout(location = 0) in vec3 a_Position;

uniform mat4 u_ModelMatrix;
uniform mat4 u_ViewProjMatrix;

void main() {
    gl_Position = u_ViewProjMatrix * u_ModelMatrix * vec4(a_Position, 1.0);
}
