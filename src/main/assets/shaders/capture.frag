#version 300 es
precision mediump float;

uniform float u_TextureAspectRatio;
uniform sampler2D u_Texture;
uniform vec4 u_FrameColor;
uniform float u_ImageColorMix;
uniform float u_Alpha;
uniform float u_FrameAlpha;

in vec2 v_TexCoord;

out vec4 fragColor;

void main() {
    // The image is fitted into the frame (aspect FRAME_ASPECT_RATIO) and framed by a border.
    vec2 uv = v_TexCoord;
    float scale = u_TextureAspectRatio * FRAME_ASPECT_RATIO;
    uv.y = (uv.y - 0.5) * scale + 0.5;
    vec2 edge = min(v_TexCoord, 1.0 - v_TexCoord);
    bool border = min(edge.x, edge.y) < 0.04 || uv.y < 0.0 || uv.y > 1.0;
    vec4 image = texture(u_Texture, uv);
    vec3 color = border ? u_FrameColor.rgb : mix(image.rgb, u_FrameColor.rgb, u_ImageColorMix);
    float alpha = border ? u_FrameAlpha : ALPHA;
    fragColor = vec4(color, alpha * u_Alpha);
}
