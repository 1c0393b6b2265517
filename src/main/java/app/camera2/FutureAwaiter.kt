/*
 * Turns a callback-based still capture into a suspending call. It picks an executor, builds a
 * cancellable continuation, and starts takePicture with a callback chain that holds that
 * continuation. The callback is kept in a holder shared with the cancellation handler, so
 * cancelling the coroutine can reach the same callback given to the capture.
 */
package app.camera2

import androidx.lifecycle.o0_2
import app.async.CancellableContinuationImpl
import app.async.DispatcherExecutors
import app.async.TaskDispatcher
import app.camera5.RequestCallback
import app.coroutines.CoroutineCreatorKt
import app.refs.FilterPopupHolder
import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2
import java.util.concurrent.Executor
import kotlin.coroutines.ContinuationInterceptor

abstract class FutureAwaiter {
    companion object {
        @JvmStatic
        fun awaitOnExecutor(capture: StillCapture, callback: RequestCallback, frame: o0_2): Any? {
            // frame.e must be non-null; otherwise the !! throws NullPointerException before any
            // capture starts.
            val context = frame.e!!
            val dispatcher = context[ContinuationInterceptor] as? TaskDispatcher
            // Runs the callback on the caller's dispatcher when there is one.
            val executor: Executor = if (dispatcher != null) {
                DispatcherExecutors.asExecutor(dispatcher)
            } else {
                xb_2.a()
            }
            val continuation = CancellableContinuationImpl(
                1,
                CoroutineCreatorKt.intercepted(frame)
            )
            // Cancellability is set up first, and the holder is filled before
            // invokeOnCancellation, so the handler never finds it empty.
            continuation.initCancellability()
            val callbackRef = FilterPopupHolder(0)
            callbackRef.value = DelegatingCallback(ExceptionListener(callback, callbackRef, continuation))
            continuation.invokeOnCancellation(ProjectFilterBinding(callbackRef, 0))
            val delegatingCallback = callbackRef.value
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property delegatingCallback has not been initialized"
                )
            capture.takePicture(executor, delegatingCallback as DelegatingCallback)
            // The continuation reaches only ExceptionListener, so the frame's result comes through
            // that callback chain, unless getResult already has a value.
            return continuation.getResult()
        }
    }
}
