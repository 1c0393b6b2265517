#version 300 es
// Model vertices: position, normal and texture coordinate, in buffer order.
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec3 a_Normal;
layout(location = 2) in vec2 a_TexCoord;

uniform mat4 m_uni_Model;
uniform mat4 m_uni_View;
uniform mat4 m_uni_ViewProjection;
uniform bool u_UseSelection;
uniform sampler2D u_PrimitiveSelection;

out vec3 v_ViewPosition;
out vec3 v_ViewNormal;
out vec3 v_WorldNormal;
out vec2 v_TexCoord;
out float v_Selected;

void main() {
    vec4 world = m_uni_Model * vec4(a_Position, 1.0);
    v_WorldNormal = normalize(mat3(m_uni_Model) * a_Normal);
    v_ViewNormal = mat3(m_uni_View) * v_WorldNormal;
    v_ViewPosition = (m_uni_View * world).xyz;
    v_TexCoord = a_TexCoord;
    v_Selected = 0.0;
    if (u_UseSelection) {
        // The selection mask is a square with one texel per vertex index.
        int side = textureSize(u_PrimitiveSelection, 0).x;
        v_Selected = texelFetch(u_PrimitiveSelection, ivec2(gl_VertexID % side, gl_VertexID / side), 0).a;
    }
    gl_Position = m_uni_ViewProjection * world;
}
