/*
 * Implements ImageCapture.OnImageSavedCallback by passing each of its five events, with its
 * argument, to whatever callback the atomic reference holds at the moment the event arrives.
 * Setting the reference to null silences all later events, and storing another callback redirects
 * them, without replacing this object.
 */
package app.camera5

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.util.concurrent.atomic.AtomicReference

/**
 * Forwards capture callbacks to the delegate held in an atomic reference
 */
class CallbackForwarder(delegate: ImageCapture.OnImageSavedCallback) : ImageCapture.OnImageSavedCallback {
  val delegate = AtomicReference<ImageCapture.OnImageSavedCallback?>(delegate)
  override fun onCaptureStarted() {
    delegate.get()?.onCaptureStarted()
  }

  override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
    delegate.get()?.onPostviewBitmapAvailable(bitmap)
  }

  override fun onCaptureProcessProgressed(progress: Int) {
    delegate.get()?.onCaptureProcessProgressed(progress)
  }

  override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
    delegate.get()?.onImageSaved(outputFileResults)
  }

  override fun onError(exception: ImageCaptureException) {
    delegate.get()?.onError(exception)
  }
}
