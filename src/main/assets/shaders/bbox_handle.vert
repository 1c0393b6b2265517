#version 300 es
layout(location = 0) in vec3 a_Position;

uniform mat4 u_ModelMatrix;
uniform mat4 u_ViewProjMatrix;
uniform float u_PointSize;
uniform vec4 u_Color;

out vec4 v_Color;

void main() {
    v_Color = u_Color;
    gl_PointSize = u_PointSize;
    gl_Position = u_ViewProjMatrix * u_ModelMatrix * vec4(a_Position, 1.0);
}
