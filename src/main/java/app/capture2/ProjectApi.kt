package app.capture2

import android.util.Log
import com.evrivel.realityscan.api.FinalisationParams2
import com.evrivel.realityscan.model.BoundingBox
import java.io.File

typealias ProgressListener = (ProgressUpdate) -> Unit
typealias ResultListener = (ActionResult) -> Unit

/**
 * Base API of a capture engine that dispatches progress and result updates to registered listeners.
 *
 * @constructor Initializes `progressListeners` and `resultListeners` as empty lists.
 */
abstract class ProjectApi {

	/**
	 * Any access must hold the list's own monitor, as the add, remove and notify methods do.
	 * Touching the lists directly bypasses that lock.
	 */
	val progressListeners = arrayListOf<ProgressListener>()
	val resultListeners = arrayListOf<ResultListener>()

	/**
	 * Adds a progress listener that will be notified of progress updates from the capture engine.
	 * @param listener The function to be invoked with `ProgressUpdate` instances.
	 */
	fun addProgressListener(listener: ProgressListener) {
		synchronized(progressListeners) {
			// Duplicates are allowed, so a listener added twice is invoked twice per update.
			progressListeners.add(listener)
		}
	}

	/**
	 * Adds a result listener that will be notified of requested results from the capture engine.
	 * @param listener The function to be invoked with `ActionResult` instances.
	 */
	fun addResultListener(listener: ResultListener) {
		synchronized(resultListeners) {
			resultListeners.add(listener)
		}
	}

	/**
	 * Distributes progress information to registered listeners.
	 *
	 * Captures the current collection of `progressListeners` in a thread-safe manner before invoking each listener with the provided progress update.
	 *
	 * @param progress The progress information to be sent to the listeners.
	 */
	fun notifyProgress(progress: ProgressUpdate) {
		// The list is copied under the lock and the lock is released before any callback runs. A
		// listener can then add or remove listeners during dispatch without a
		// ConcurrentModificationException. A listener removed after this copy still receives this
		// update.
		val listeners = synchronized(progressListeners) { progressListeners.toList() }
		listeners.forEach { listener ->
			try {
				// Each call is isolated, so an Exception from one listener is logged and the rest
				// still run. Throwables that are not Exceptions still propagate.
				listener(progress)
			} catch (ex: Exception) {
				Log.w("ProjectApi", "Invoking API progress failed", ex)
			}
		}
	}

	/**
	 * Notifies all registered result listeners with a given action result.
	 *
	 * Invokes each listener in a thread-safe manner, logging a warning if any listener throws an exception.
	 *
	 * @param result The result of an action to be sent to the listeners.
	 */
	fun notifyResult(result: ActionResult) {
		val listeners = synchronized(resultListeners) { resultListeners.toList() }
		listeners.forEach { listener ->
			try {
				listener(result)
			} catch (ex: Exception) {
				Log.w("ProjectApi", "Invoking API result failed", ex)
			}
		}
	}

	/**
	 * Removes a previously registered progress listener.
	 * @param listener The function reference identifying the listener to be removed. Must be the exact reference passed to `addProgressListener`.
	 */
	fun removeProgressListener(listener: ProgressListener) {
		synchronized(progressListeners) {
			// This removes only the first equal entry and does nothing if none is found. Lambdas
			// compare by identity.
			progressListeners.remove(listener)
		}
	}

	/**
	 * Removes a previously registered result listener.
	 * @param listener The function to be removed from the list of result listeners. Must be the exact same function reference passed to `addResultListener`.
	 */
	fun removeResultListener(listener: ResultListener) {
		synchronized(resultListeners) {
			resultListeners.remove(listener)
		}
	}

	/** Whether the session is started and connected. */
	abstract val isReady: Boolean

	/** Whether captures can be aligned now. */
	abstract val canAlign: Boolean

	/** The instance that aligns; an RcInstanceReady result names it in its id. */
	abstract val rcInstanceId: String

	/**
	 * Applies the given settings.
	 */
	abstract fun updateSettings(settings: Map<String, CaptureFiles>)

	/**
	 * Connects to the service and starts (or rejoins) the session; SessionReady tells the outcome.
	 */
	abstract fun connect()

	/**
	 * Updates the state of a capture identified by the given capture ID with new state data.
	 *
	 * @param id The identifier of the capture to update.
	 * @param files The file references associated with the capture.
	 * @param state The new state to assign to the capture.
	 */
	abstract fun setCaptureState(
		id: String,
		files: CaptureFiles,
		state: Boolean
	)

	abstract suspend fun getSettings(): List<ApiFile>

	/**
	 * Initiates a reconstruction process using the provided captures and parameters.
	 *
	 * @param captures The list of capture objects to be used in the reconstruction.
	 * @param params The parameters specifying how the reconstruction should be performed.
	 * @param boundingBox The bounding box defining the reconstruction region, or null for the automatic one.
	 * @param arMode Whether the captures come from the AR scan (their poses are kept as priors).
	 * @param mosaicingTexturing Whether the texture is made by mosaicing.
	 * @param highQuality Whether features are detected in high quality.
	 * @return Whether the service took the reconstruction on.
	 */
	abstract suspend fun startReconstruction(
		captures: List<CaptureFiles>,
		params: FinalisationParams2,
		boundingBox: BoundingBox?,
		arMode: Boolean,
		mosaicingTexturing: Boolean,
		highQuality: Boolean
	): Boolean

	/**
	 * Exports all processed project data to specified files.
	 *
	 * @param projectFile The file where the main project data will be saved.
	 * @param modelFile The file where the model data will be saved.
	 * @param imagesDir The directory where processed images will be saved.
	 * @return The result of the export operation.
	 */
	abstract suspend fun exportProject(
		projectFile: File,
		modelFile: File?,
		imagesDir: File
	): Any

	abstract fun release()
}
