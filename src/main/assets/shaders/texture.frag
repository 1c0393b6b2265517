#version 300 es
#if defined(TEXTURE_EXTERNAL_OES_ESSL3)
#extension GL_OES_EGL_image_external_essl3 : require
#elif defined(TEXTURE_EXTERNAL_OES)
#extension GL_OES_EGL_image_external : require
#endif
precision mediump float;

#if defined(TEXTURE_EXTERNAL_OES_ESSL3) || defined(TEXTURE_EXTERNAL_OES)
uniform samplerExternalOES u_Texture;
#else
uniform sampler2D u_Texture;
#endif

in vec2 v_TexCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(u_Texture, v_TexCoord);
}
