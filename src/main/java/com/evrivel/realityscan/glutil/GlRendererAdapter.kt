/*
 * Forwards GLSurfaceView callbacks to a RenderContext: each frame calls renderFrame, size changes
 * call resize, and surface creation logs the GL extension string through h0_2 under the key
 * GL_EXTENSIONS before asking renderer.rendering to create its renderers.
 */
package com.evrivel.realityscan.glutil

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlRendererAdapter(val renderer: RenderContext) : GLSurfaceView.Renderer {
    override fun onDrawFrame(unused: GL10) {
        renderer.renderFrame()
    }

    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        renderer.resize(width, height)
    }

    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        // Runs on the GL thread once a context exists, so the extension string can be read here
        // and renderers built against this context.
        val oles = GLES20.glGetString(GLES20.GL_EXTENSIONS)
        h0_2.a().c("GL_EXTENSIONS", oles)

        renderer.rendering.createRenderers(renderer)
    }


}
