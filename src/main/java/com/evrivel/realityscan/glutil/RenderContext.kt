package com.evrivel.realityscan.glutil

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLException
import android.opengl.GLSurfaceView
import android.util.Log
import android.util.Size
import android.util.SizeF
import androidx.lifecycle.Lifecycle
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import com.evrivel.realityscan.gltf.GltfRenderer.RenderMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import java.util.Collections
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import app.scene.SceneView

/** Context holding the objects used during rendering. */
class RenderContext(val context: Context, val glSurfaceView: GLSurfaceView?, val rendering: SceneView) {

  /** Queue of commands executed on the rendering thread before each frame. */
  val commandQueue = QueueExecutor()

  /** Coroutine dispatcher running on the [commandQueue]. */
  val coroutineDispatcher = commandQueue.asCoroutineDispatcher()

  /**
   * Stays 1x1 until the first resize call.
   */
  var surfaceSize = Size(1, 1)

  /** Jobs currently executing code on the rendering thread.
    * @see executeWithJob
   */
  val runningJobs: MutableSet<Job> = Collections.synchronizedSet(mutableSetOf<Job>())

  init {
    // Connect rendering pipeline and GLSurfaceView
    glSurfaceView?.run {
      // Keeps the EGL context across pause, so textures, buffers and programs stay valid on
      // resume.
      setPreserveEGLContextOnPause(true)
      // ES 3 is required because drawing uses GLES30 calls such as glBindVertexArray.
      setEGLContextClientVersion(3)
      val redBits = 8
      val greenBits = 8
      val blueBits = 8
      val alphaBits = 8
      val depthBits = 16
      val stencilBits = 0
      // RGBA8 color with a 16-bit depth buffer and no stencil.
      setEGLConfigChooser(redBits, greenBits, blueBits, alphaBits, depthBits, stencilBits)
      setRenderer(GlRendererAdapter(this@RenderContext))
      renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
      setOnTouchListener { _, event -> rendering.handleTouchEvent(event) }
    }
  }

  /**
   * Signals that the graphics renderer has changed resolution.
   *
   * @param widthPx The new resolution width in pixels.
   * @param heightPx The new resolution height in pixels.
   */
  fun resize(widthPx: Int, heightPx: Int) {
    surfaceSize = Size(widthPx, heightPx)
    rendering.viewportWidth = widthPx
    rendering.viewportHeight = heightPx
    (rendering.sceneRenderer.target as Framebuffer).resize(widthPx, heightPx)
    rendering.viewSize =
      SizeF(widthPx / rendering.dpiX, heightPx / rendering.dpiY)
    rendering.setUp()
  }

  /**
   * Renders the current frame on the graphics rendering thread.
   */
  fun renderFrame() {
    // Flush command queue
    while (true) {
      // Drains every queued command before the frame; a failing command is logged and the rest
      // still run.
      val command = commandQueue.queue.poll() ?: break
      try {
        command.run()
      } catch (e: Exception) {
        Log.w("RenderContext", "Command execution failed", e)
      }
    }

    run {
      val animations = rendering.animationManager.animations
      // Animate animations
      if (animations.isNotEmpty()) {
        // Finished animations are pruned and the rest copied under the lock, so they are applied
        // outside it.
        val copy = synchronized(animations) {
          animations.values.removeIf {
            it.finished.get()
          }
          animations.values.toList()
        }
        for (animation in copy) {
          val duration = System.nanoTime() - animation.createdNanos
          val animationTime = animation.elapsed
          // Clamped to 1. For example, 250 ms into a 500 ms animation gives 0.5.
          val progress = minOf(duration.toFloat() / animationTime, 1f)
          val progressInInterpolator = (animation.interpolator ?: AbstractAnimator.LINEAR).getInterpolation(progress)
          animation.applyProgress(progressInInterpolator)
          // The final frame applies full progress before the finish notice.
          if (progress >= 1f) {
            animation.notifyFinished(true)
          }
        }
      }
    }

    // Let the scene process the frame
    rendering.renderFrame(this)

    // Draw background color to screen
    val clearColor = rendering.clearColor
    // The screen gets the scene clear color, while the scene framebuffer is cleared transparent so
    // that background shows through.
    clearScreen(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
    // Render the scene into the scene renderer's framebuffer
    val sceneRenderer = rendering.sceneRenderer
    sceneRenderer.bindFramebuffer(this)
    try {
      clearScreen(0f, 0f, 0f, 0f)
      rendering.draw(this, RenderMode.MODEL)
    } finally {
      // Unbinding in finally restores the default framebuffer even if drawing throws.
      sceneRenderer.unbindFramebuffer(this)
    }
    // Draw the scene to screen buffer
    drawMesh(sceneRenderer.mesh, sceneRenderer.shader)
  }

  /**
   * Executes [code] on the rendering thread.
   *
   * The [Job] of the caller is added to [runningJobs] for the duration of the method execution, then removed.
   */
  suspend fun <T> executeWithJob(code: suspend CoroutineScope.() -> T): T {
    // Callers must run inside a Job, otherwise this fails.
    val job = coroutineContext[Job].let {
      checkNotNull(it) { "Current context doesn't contain Job in it: ${coroutineContext}" }
    }
    // The Job is registered before switching threads and removed in finally, even on cancellation.
    runningJobs += job
    return try {
      withContext(coroutineDispatcher, code)
    } finally {
      runningJobs -= job
    }
  }

  /**
   * Follows the lifecycle of the screen: resumes and pauses the GL surface, and on destroy stops
   * the queue, cancels the jobs on the rendering thread and disposes the scene. (This was
   * LifecycleDispatchObserver kind 0.)
   */
  fun onLifecycleEvent(event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_START -> glSurfaceView?.onResume()
      Lifecycle.Event.ON_STOP -> glSurfaceView?.onPause()
      Lifecycle.Event.ON_DESTROY -> {
        // The queue is stopped before cancelling, so jobs being cancelled cannot enqueue new
        // work.
        commandQueue.stopped = true // Stop all accepting any new commands or jobs for this surface
        synchronized(runningJobs) {
            // A snapshot is taken under the lock, and cancellation happens after
            // the lock is released.
            runningJobs.toList()
        }.asSequence().forEach {
            it.cancel(CancellationException("GL surface is stopped"))
        }
        // dispose runs on a background dispatcher, not inside the lifecycle
        // callback.
        Dispatchers.Default.dispatch(EmptyCoroutineContext, Runnable {
            dispose()
        })
      }

      else -> {}
    }
  }

  /**
   * Drops the commands still queued and releases the scene's GL objects, once the surface is
   * destroyed.
   */
  fun dispose() {
    commandQueue.queue.clear()
    try {
      rendering.close()
    } catch (e: Exception) {
      Log.w("RenderContext", "Failed to release the scene", e)
    }
  }

  companion object {

    /**
     * Clear the screen using the provided color.
     *
     * @param r Red channel value
     * @param g Green channel value
     * @param b Blue channel value
     * @param a Alpha channel value
     */
    fun clearScreen(r: Float, g: Float, b: Float, a: Float) {
      // Clear color
      GLES20.glClearColor(r, g, b, a)
      // Each GL call is followed by a check; a non-null result aborts with a GLException naming
      // that call.
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to set clear color", "glClearColor", it)) }

      // Enable depth write
      GLES20.glDepthMask(true)
      // Depth writes must be on before glClear, because the depth clear honors the mask and an
      // earlier draw may have turned it off.
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to set depth write mask", "glDepthMask", it)) }
      // Clear screen
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to clear framebuffer", "glClear", it)) }
    }

    /**
     * Draw the mesh in the configuration of [shader].
     *
     * @param mesh Mesh to be drawn.
     * @param shader Shader configuration in which the mesh should be drawn
     */
    fun drawMesh(mesh: Mesh, shader: Shader2) {
      // A programId of 0 marks a freed shader.
      check(shader.programId != 0) { "Attempted to use freed shader" }
      // Use shader
      GLES20.glUseProgram(shader.programId)
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to use shader program", "glUseProgram", it)) }

      // Set blend mode
      GLES20.glBlendFuncSeparate(
        shader.srcRgb.glesEnum, shader.dstRgb.glesEnum,
        shader.srcAlpha.glesEnum, shader.dstAlpha.glesEnum
      )
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to set blend mode", "glBlendFuncSeparate", it)) }

      if (shader.depthTest) {
        // Enable depth test
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        g1_2.b()?.let {
          throw GLException(
            it[0],
            g1_2.a("Failed to enable depth test", "glEnable", it)
          )
        }

        // Enable depth write
        GLES20.glDepthMask(shader.depthMask)
        g1_2.b()?.let {
          throw GLException(
            it[0],
            g1_2.a("Failed to set depth write mask", "glDepthMask", it)
          )
        }

        // Set depth function
        GLES20.glDepthFunc(if (shader.depthLess) GLES20.GL_LESS else GLES20.GL_ALWAYS)
        g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to set depth func", "glDepthFunc", it)) }
      } else {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        g1_2.b()?.let {
          throw GLException(
            it[0],
            g1_2.a("Failed to disable depth test", "glDisable", it)
          )
        }
      }
      val lineWidth = shader.lineWidth
      // When lineWidth is null, the previous line width stays in effect.
      if (lineWidth != null) {
        GLES20.glLineWidth(lineWidth)
        g1_2.b()?.let {
          throw GLException(
            it[0],
            g1_2.a("Failed to set line width", "glLineWidth", it)
          )
        }
      }

      try {
        // Set uniforms for rendering
        shader.pendingIndices.clear()

        // Texture uniforms stay in the map across draws; other values are applied once, returned
        // to the pool and queued for removal.
        var i = 0
        val size = shader.uniforms.size()
        while (i < size) {
          val key = shader.uniforms.keyAt(i)
          val value = shader.uniforms.valueAt(i) as IndexListener
          try {
            value.onIndexChanged(key)
            if (value !is Shader.UniformTexture) {
              // Value should be given back to pool for reuse
              shader.uniformPool.freeObjects.getOrPut(value.javaClass, ::ArrayDeque).addLast(value)
              shader.pendingIndices += i
            }
          } catch (e: GLException) {
            // Rethrows with the uniform name attached to locate the failure.
            val name = shader.names[key]
            throw IllegalArgumentException("Error setting uniform '$name'", e)
          }
          i++
        }

        // Remove values from map
        for (pendingIndex in shader.pendingIndices) {
          shader.uniforms.removeAt(pendingIndex)
        }
        shader.pendingIndices.clear()

      } finally {
        // Reset active texture back to 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // Errors here are only logged, so they never hide an exception from the uniform loop.
        val error = g1_2.b()
        if (error != null) {
          Log.println(
            Log.WARN,
            "Shader",
            g1_2.a(
              "Failed to set active texture",
              "glActiveTexture",
              error
            )
          )
        }
      }

      // Bind vertex array
      val vao = mesh.vertexArrayIds[0]
      // A VAO id of 0 marks a freed mesh.
      check(vao != 0) { "Tried to draw a freed Mesh" }
      GLES30.glBindVertexArray(vao)
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to bind vertex array object", "glBindVertexArray", it)) }

      val indexBuffer = mesh.indexBuffer
      if (indexBuffer == null) {
        // Vertex count is bytes / value size / values per entry. For example, 36 bytes of 4-byte
        // floats with 3 per entry gives 3 vertices.
        val vertexBuffer = mesh.vertexBuffers.firstOrNull()
          ?: throw IllegalStateException("At least one vertex buffer must be supplied if no index buffer is supplied")

        // Draw without index buffer
        GLES20.glDrawArrays(
          mesh.drawMode,
          0,
          vertexBuffer.populatedSize / vertexBuffer.valueSize / vertexBuffer.valuesPerEntry
        )
        g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to draw vertex array object", "glDrawArrays", it)) }

      } else {

        // Draw with index buffer
        val valuesPerIndex = indexBuffer.valuesPerEntry
        val indexEntrySize = indexBuffer.valueSize
        // Same count rule for indices. For example, 12 bytes of 2-byte values with 1 per entry
        // gives 6 indices, read from offset 0.
        GLES20.glDrawElements(
          mesh.drawMode,
          indexBuffer.populatedSize / indexEntrySize / valuesPerIndex, indexBuffer.componentType, 0
        )
        g1_2.b()?.let {
          throw GLException(
            it[0],
            g1_2.a(
              "Failed to draw vertex array object with indices (indexBuffer.entriesCount=${indexBuffer.populatedSize / indexEntrySize / valuesPerIndex})",
              "glDrawElements",
              it
            )
          )
        }
      }

      // Cleanup
      GLES30.glBindVertexArray(0)
      // Unbinding keeps later buffer binds from altering this mesh's VAO.
      g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to unbind vertex array", "glBindVertexArray", it)) }
    }
  }

}
