package app.camera5

import app.camera2.j1_2
import app.camera2.k1_2
import app.camera2.n1_2
import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicReference

/**
 * Forwards capture callbacks to the delegate held in an atomic reference
 */
class CallbackForwarder(delegate: CaptureCallback) : j1_2 {
  /**
   * Each call reads the current delegate. If the reference holds null, the callback is silently
   * dropped.
   */
  private val delegateRef = AtomicReference<j1_2?>(delegate)
  override fun a() {
    delegateRef.get()?.a()
  }

  override fun b(bitmap: Bitmap) {
    delegateRef.get()?.b(bitmap)
  }

  override fun c() {
    delegateRef.get()?.c()
  }

  override fun d(outputFileResults: k1_2) {
    delegateRef.get()?.d(outputFileResults)
  }

  override fun e(exception: n1_2) {
    delegateRef.get()?.e(exception)
  }
}
