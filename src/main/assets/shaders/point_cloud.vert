#version 300 es
// Point position, color and value (the value in x).
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec3 a_Color;
layout(location = 2) in vec3 a_Value;

uniform mat4 u_ModelViewProjection;

out vec4 v_Color;

void main() {
    v_Color = vec4(a_Color, 1.0);
    gl_PointSize = POINT_SIZE;
    gl_Position = u_ModelViewProjection * vec4(a_Position, 1.0);
}
