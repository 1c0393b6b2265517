package app.measurement

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import app.callbacks.ContinuationOutcomeReceiver
import app.ui.ScanCoroutine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Base for using the Measurement API on device through [MeasurementManager].
 */
abstract class MeasurementClient(
    @JvmField val mMeasurementManager: MeasurementManager
) {
    /**
     * Always fails with a [NullPointerException].
     */
    open suspend fun deleteRegistrations(deletionRequest: RegistrationDeletionRequest) {
        suspendCancellableCoroutine<Unit> {
            val manager = mMeasurementManager
            throw NullPointerException()
        }
    }

    /**
     * Gets the status of Measurement API services.
     */
    open suspend fun getMeasurementApiStatus(): Int =
        suspendCancellableCoroutine { continuation ->
            mMeasurementManager.getMeasurementApiStatus(
                CallbackExecutor(0),
                ContinuationOutcomeReceiver(continuation)
            )
        }

    /**
     * Registers a source.
     *
     * @param [attributionSource] Source [Uri].
     * @param [inputEvent] [InputEvent] of the registration, may be null.
     */
    open suspend fun registerSource(attributionSource: Uri, inputEvent: InputEvent?) {
        // Suspends until the continuation handed to ContinuationOutcomeReceiver resumes.
        // Cancelling the caller ends the wait, but it does not withdraw the registration already
        // passed to the manager.
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerSource(
                attributionSource,
                inputEvent,
                CallbackExecutor(0),
                ContinuationOutcomeReceiver(continuation)
            )
        }
    }

    open suspend fun registerSource(request: SourceRequest) {
        // coroutineScope returns only after the ScanCoroutine and all its children finish, and a
        // failure in any of them cancels the rest and is rethrown here.
        coroutineScope(ScanCoroutine(this, null, 2))
    }

    /**
     * Registers a trigger.
     *
     * @param [trigger] Trigger [Uri].
     */
    open suspend fun registerTrigger(trigger: Uri) {
        // As with registerSource, the caller resumes only when the outcome arrives or the
        // coroutine is cancelled.
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerTrigger(
                trigger,
                CallbackExecutor(0),
                ContinuationOutcomeReceiver(continuation)
            )
        }
    }

    /**
     * Always fails with a [NullPointerException].
     */
    open suspend fun registerWebSource(request: WebSourceRequest) {
        suspendCancellableCoroutine<Unit> {
            val manager = mMeasurementManager
            throw NullPointerException()
        }
    }

    /**
     * Always fails with a [NullPointerException].
     */
    open suspend fun registerWebTrigger(request: WebTriggerRequest) {
        suspendCancellableCoroutine<Unit> {
            val manager = mMeasurementManager
            throw NullPointerException()
        }
    }
}
