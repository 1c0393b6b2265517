#version 300 es
// AR feature point: position and confidence.
layout(location = 0) in vec4 a_Point;

uniform mat4 u_ModelViewProjection;

out vec4 v_Color;

void main() {
    v_Color = vec4(1.0, 1.0, 1.0, a_Point.w);
    gl_PointSize = POINT_SIZE;
    gl_Position = u_ModelViewProjection * vec4(a_Point.xyz, 1.0);
}
