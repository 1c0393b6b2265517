/*
 * Renders a project's model offscreen into a 1024x1024 bitmap. The constructor initializes EGL and
 * picks an RGBA8888 config with 16-bit depth that supports OpenGL ES 3 and pbuffers. It then
 * creates an ES 3 context and a 1024x1024 pbuffer surface and makes them current on the
 * constructing thread. renderBitmap draws into that surface, reads the pixels back and flips them
 * into a Bitmap. close unbinds and releases the EGL objects, so nothing should render through this
 * instance afterwards.
 */
package com.evrivel.realityscan.glutil

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import androidx.core.content.ContextCompat
import app.install.ProfileInstallHelper
import app.project.ui.ModelSceneRenderer
import com.evrivel.realityscan.R
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.LocalProject
import popup.FilterPopupHolder
import java.io.Closeable
import java.nio.IntBuffer

class GlThumbnailRenderer : Closeable {
    companion object {
        @JvmField
        val pool = ProfileInstallHelper(5)
    }

    @JvmField
    val display: EGLDisplay

    @JvmField
    val context: EGLContext

    @JvmField
    val surface: EGLSurface

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)

        val version = IntArray(2)
        // The version array receives the EGL major version at index 0 and the minor version at
        // index 1. Failure aborts construction.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw IllegalStateException("Unable to initialize EGL14")
        }
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        val success = EGL14.eglChooseConfig(
            display,
            intArrayOf(
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE,
            ),
            0,
            configs,
            0,
            1,
            numConfigs,
            0
        )
        // Each failure path terminates the display before throwing, so a failed construction does
        // not leave EGL initialized.
        if (!success) {
            EGL14.eglTerminate(display)
            throw IllegalStateException("Unable to choose EGL14 config")
        }
        if (numConfigs[0] <= 0) {
            EGL14.eglTerminate(display)
            throw IllegalStateException("No EGL14 configs found")
        }
        val config = configs[0]!!
        context = EGL14.eglCreateContext(
            display,
            config,
            EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE),
            0
        )
        surface = EGL14.eglCreatePbufferSurface(
            display,
            config,
            intArrayOf(EGL14.EGL_WIDTH, 1024, EGL14.EGL_HEIGHT, 1024, EGL14.EGL_NONE),
            0
        )
        // The GL calls in renderBitmap act on whatever context is current on the calling thread,
        // so they depend on this binding.
        EGL14.eglMakeCurrent(display, surface, surface, context)
    }

    suspend fun renderBitmap(context: Context, project: LocalProject): Bitmap {
        project.getDisplayName()
        // Masking with 0xffffff keeps the RGB bits of the resource color and zeroes its top byte,
        // which is the alpha.
        val clearColor = ContextCompat.getColor(context, R.color.project_item_bg) and 0xffffff
        return ModelSceneRenderer(context).use { renderer ->
            renderer.setClearColor(clearColor)
            val renderContext = RenderContext(context, null, renderer)
            renderer.createRenderers(renderContext)
            renderContext.resize(1024, 1024)
            project.getDisplayName()
            // The holder starts with the result of project.commit(). When a model source exists,
            // the holder is handed to BoundingBoxLoader, which may replace its value. The value
            // must be a BoundingBox when it is cast below, or the cast throws ClassCastException.
            val boundingBox = FilterPopupHolder(0)
            boundingBox.value = project.commit()
            val model = project.modelSource
            if (model != null) {
                model.runWithFile(BoundingBoxLoader(renderer, boundingBox, null))
            }
            renderer.setBoundingBox(boundingBox.value as BoundingBox)
            renderContext.renderFrame()
            // 1024 x 1024 gives 1048576 ints, one packed RGBA pixel each.
            val buf = IntBuffer.allocate(1048576)
            GLES20.glReadPixels(0, 0, 1024, 1024, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf)
            val top = IntArray(1024)
            val bot = IntArray(1024)
            // GL rows come bottom-up; swap them so the bitmap is upright
            for (i in 0..511) {
                // Swaps row i with row 1023 - i, each row being 1024 ints. For example, i = 0
                // exchanges offsets 0 and 1047552. Stopping at 511 touches each row pair exactly
                // once.
                val offset = i * 1024
                val invOffset = (1023 - i) * 1024
                buf.run {
                    position(offset)
                    get(top, 0, 1024)
                    position(invOffset)
                    get(bot, 0, 1024)
                    position(offset)
                    put(bot, 0, 1024)
                    position(invOffset)
                    put(top, 0, 1024)
                }
            }
            // The swaps leave the position mid-buffer. copyPixelsFromBuffer reads from the current
            // position, so it is reset to 0 first.
            buf.rewind()
            val bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buf)
            bitmap
        }
    }

    override fun close() {
        // The context is unbound before the surface and context are destroyed, and the display is
        // terminated last.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
    }
}
