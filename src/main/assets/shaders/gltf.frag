#version 300 es
precision mediump float;

uniform vec3 u_LightColor;
uniform vec3 u_LightPos;
uniform bool u_UseNormalMap;
uniform sampler2D u_NormalMap;
uniform bool u_UseMatCap;
uniform sampler2D u_Texture;
uniform float u_AmbientFactor;
uniform float u_DiffuseFactor;
uniform vec4 u_BaseColor;

in vec3 v_ViewPosition;
in vec3 v_ViewNormal;
in vec3 v_WorldNormal;
in vec2 v_TexCoord;
in float v_Selected;

out vec4 fragColor;

void main() {
    vec3 normal = normalize(v_ViewNormal);
    if (u_UseNormalMap) {
        normal = normalize(normal + texture(u_NormalMap, v_TexCoord).xyz * 2.0 - 1.0);
    }
    vec4 color;
    if (u_UseMatCap) {
        color = texture(u_Texture, normal.xy * 0.5 + 0.5);
    } else {
        // Without a texture the base color is used alone.
        vec4 texel = textureSize(u_Texture, 0).x > 0 ? texture(u_Texture, v_TexCoord) : vec4(1.0);
        vec3 light = normalize(u_LightPos - v_ViewPosition);
        float diffuse = max(dot(normal, light), 0.0);
        color = u_BaseColor * texel;
        color.rgb *= u_LightColor * (u_AmbientFactor + u_DiffuseFactor * diffuse);
    }
    fragColor = vec4(mix(color.rgb, vec3(1.0, 0.5, 0.0), v_Selected * 0.6), color.a);
}
