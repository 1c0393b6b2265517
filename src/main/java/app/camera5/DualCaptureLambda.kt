/*
 * Starts a RAW plus JPEG capture into two output files and suspends until both are saved,
 * returning their results. It creates the shared holders and wraps a DualCaptureCallback in a
 * CallbackForwarder. It stores that forwarder in the holder the callback reads back, and only then
 * calls takePicture. If the coroutine is cancelled, the forwarder's delegate is cleared.
 */
package app.camera5

import androidx.camera.core.ImageCapture
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal class DualCaptureLambda(
    private val imageCapture: ImageCapture,
    private val firstOutput: ImageCapture.OutputFileOptions,
    private val secondOutput: ImageCapture.OutputFileOptions,
    private val callbackExecutor: Executor,
    private val callback: (() -> Unit)?
) : suspend (CoroutineScope) -> Pair<ImageCapture.OutputFileResults, ImageCapture.OutputFileResults> {
    override suspend fun invoke(scope: CoroutineScope): Pair<ImageCapture.OutputFileResults, ImageCapture.OutputFileResults> =
        suspendCancellableCoroutine { continuation ->
            val rawHolder = Ref.ObjectRef<ImageCapture.OutputFileResults?>()
            val jpegHolder = Ref.ObjectRef<ImageCapture.OutputFileResults?>()
            val callbackHolder = Ref.ObjectRef<CallbackForwarder?>()

            // The forwarder must be in its holder before takePicture, because the callback takes
            // it from there when it finishes or fails.
            callbackHolder.element = CallbackForwarder(
                DualCaptureCallback(
                    callback,
                    jpegHolder,
                    rawHolder,
                    callbackHolder,
                    continuation
                )
            )
            continuation.invokeOnCancellation {
                callbackHolder.element?.let { it.delegate.set(null) }
            }
            val delegatingCallback = callbackHolder.element
                ?: throw UninitializedPropertyAccessException("lateinit property delegatingCallback has not been initialized")
            imageCapture.takePicture(firstOutput, secondOutput, callbackExecutor, delegatingCallback)
        }
}
