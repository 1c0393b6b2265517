/*
 * Collects the two saved files of a RAW plus JPEG capture and resumes a suspended coroutine with
 * them, or with the error as soon as a capture fails. The two result holders and the forwarder
 * holder are shared with the code that starts the capture. Each saved result is sorted into a
 * holder by its image format. Only when both holders are filled does the callback clear the
 * forwarder's delegate and resume with the pair, RAW first and JPEG second. The optional function
 * runs when capture starts.
 */
package app.camera5

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class DualCaptureCallback(
    val function: (() -> Unit)?,
    val holder: Ref.ObjectRef<ImageCapture.OutputFileResults?>,
    val holder3: Ref.ObjectRef<ImageCapture.OutputFileResults?>,
    val holder2: Ref.ObjectRef<CallbackForwarder?>,
    val cancellableContinuation: CancellableContinuation<Pair<ImageCapture.OutputFileResults, ImageCapture.OutputFileResults>>
) : ImageCapture.OnImageSavedCallback {
    override fun onCaptureProcessProgressed(progress: Int) {
    }

    override fun onCaptureStarted() {
        function?.invoke()
    }

    override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        val h1 = holder3
        val h2 = holder
        // 256 is ImageFormat.JPEG; the other output is the RAW file
        if (outputFileResults.imageFormat == 256) {
            h2.element = outputFileResults
        } else {
            h1.element = outputFileResults
        }
        // Results arrive one at a time in either order; the first only fills its holder, e.g. a
        // JPEG first leaves holder3 null, so nothing resumes until the RAW arrives.
        if (h1.element != null && h2.element != null) {
            val delegatingCallback = holder2.element
                ?: throw UninitializedPropertyAccessException("lateinit property delegatingCallback has not been initialized")
            delegatingCallback.delegate.set(null)
            val result = Result.success(Pair(h1.element!!, h2.element!!))
            cancellableContinuation.resumeWith(result)
        }
    }

    override fun onError(exception: ImageCaptureException) {
        val delegatingCallback = holder2.element
            ?: throw UninitializedPropertyAccessException("lateinit property delegatingCallback has not been initialized")
        delegatingCallback.delegate.set(null)
        val result = Result.failure<Pair<ImageCapture.OutputFileResults, ImageCapture.OutputFileResults>>(exception)
        cancellableContinuation.resumeWith(result)
    }
}
