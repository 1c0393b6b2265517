package camera

import app.camera2.i0_2
import app.camera2.y1_2
import d0.a_2
import d0.b_2
import d0.c_2
import d0.d_2
import d0.e_2
import d0.f
import g0.b0_2

/**
 * Base type that creates a [b_2] and reports whether it is supported for a session configuration.
 */
abstract class CameraSessionBase {
  /**
   * Evaluated once per instance construction; the resulting Lazy is dropped, so createSessionState
   * only runs if something else calls it.
   */
  init {
    // Lazily created value; the holder is not retained.
    lazy { createSessionState() }
  }

  /** Creates the [b_2] for this type. */
  abstract fun createSessionState(): b_2

  /** Whether this type is supported for the given session configuration and camera; true by default. */
  open fun isSupported(sessionConfig: y1_2, cameraInfoInternal: b0_2) = true

  companion object {
    /**
     * Runs once when the companion is first initialized; each expression is evaluated only for its
     * side effects and the results are discarded.
     */
    init {
      a_2.c
      i0_2.e
      a_2()
      c_2()
      f.c
      e_2.OFF
      f()
      d_2()
    }
  }
}
