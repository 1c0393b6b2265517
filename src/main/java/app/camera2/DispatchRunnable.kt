/*
 * Runs one of many unrelated deferred actions, chosen by kind, so a single Runnable class can be
 * posted to executors for camera teardown, capture callback delivery, crash events, live-state
 * source registration, task sequencing and latch signalling. payload and argument are stored
 * untyped, and each branch of run casts them to the types it needs, so the creator must pair a
 * kind with matching objects or run fails with ClassCastException. The capture branches 9 to 12
 * check the shared tracker and then post a new DispatchRunnable of kind 15, 17, 16 or 14 to the
 * callback bundle's executor, where the user callbacks finally run. Any kind outside 0 to 28 falls
 * to the last branch, which flushes queued reports.
 */
package app.camera2

import android.graphics.Bitmap
import android.media.ImageWriter
import android.util.Log
import android.view.View
import app.activity.BackDispatcher
import app.activity.BackDispatcherBinding
import app.callbacks.CallbackAdapter
import app.cameraimpl.CameraHandle
import app.cameraimpl.CameraRepository
import app.cameraimpl.DeferredSurface
import app.cameraimpl.ObserverAdapter
import app.cameraimpl.ResultConsumer
import app.cameraimpl.SourceObserver
import app.cameraimpl.StateObserver
import app.cameraimpl.StateSnapshot
import app.cameraimpl.StateSource
import app.checks.StateChecks
import app.collections.LinkedEntry
import app.crash.CrashController
import app.crash.CrashCore
import app.crashevents.EventMetadata
import app.futures.AdapterFuture
import app.futures.CompletionHandle
import app.livedata.MergedLiveState
import app.pipeline.ImageReleaseListener
import app.reports.ReportQueue
import app.core2.ActivityHost
import app.runtime.SequentialExecutor
import app.state.StateListener
import app.takepicture.CallbackBundle
import app.takepicture.CaptureCallbacks
import app.takepicture.CaptureQueue
import app.takepicture.CaptureTracker
import app.tasks.PendingTask
import app.transport.TransportRuntimeHolder
import app.transportapi.TransportPriority
import com.google.android.gms.internal.measurement.k4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.vb_2
import java.util.Collections
import java.util.concurrent.CountDownLatch

/**
 * Nothing is checked at construction, so a wrong payload or argument only shows up when run
 * executes.
 */
class DispatchRunnable(
    val payload: Any?,
    val kind: Int,
    val argument: Any?
) : Runnable {

    /**
     * Always builds kind 8, which records throwable as a non-fatal event through core's
     * controller.
     */
    constructor(core: CrashCore, throwable: Throwable?) : this(core, 8, throwable)

    override fun run() {
        when (kind) {
            // Kinds 0 and 3 differ only in the payload type they cast; both pass payload to
            // argument's accept.
            0 -> {
                val state = payload as k4_2
                val consumer = argument as ResultConsumer
                consumer.accept(state)
            }
            // Kind 1 tears down a camera runtime. The registry collections and use count are
            // cleared under the registry lock, so other holders of that lock never see a
            // half-cleared registry. The tracker is then reset and the executor and handler thread
            // are stopped, and completer is set to null last, so anyone waiting on it proceeds
            // only after teardown.
            1 -> {
                val runtime = payload as CameraRuntime
                val completer = argument as CompletionHandle
                val coordinator = runtime.coordinator
                val registry = coordinator.registry
                synchronized(registry.lock) {
                    registry.entries.clear()
                    registry.pending.clear()
                    registry.released.clear()
                    registry.closing.clear()
                    registry.useCount = 0
                }
                coordinator.tracker.reset()
                // Executor shutdown is tied to the handler thread: with no handler thread, neither
                // one is stopped.
                if (runtime.handlerThread != null) {
                    val executor = runtime.executor
                    if (executor is ShutdownableExecutor) {
                        synchronized(executor.lock) {
                            // Testing isShutdown and calling shutdown under the executor's own
                            // lock keeps the pair atomic for any other code that holds that lock.
                            if (!executor.delegate.isShutdown) {
                                executor.delegate.shutdown()
                            }
                        }
                    }
                    runtime.handlerThread!!.quit()
                }
                completer.set(null)
            }
            2 -> {
                val first = payload as ReleaseHandle
                // The second handle may be null and is then skipped; first is always released, and
                // before second.
                val second = argument as ReleaseHandle?
                first.release()
                second?.release()
            }
            3 -> {
                val state = payload as ObservedState
                val consumer = argument as ResultConsumer
                consumer.accept(state)
            }
            4 -> (payload as PreviewSurfaceProvider).onSurfaceRequested(argument as PreviewSurfaceRequest)
            5 -> {
                val host = payload as ActivityHost
                val dispatcher = argument as BackDispatcher
                host.lifecycle.addObserver(BackDispatcherBinding(dispatcher, host))
            }
            6 -> (payload as View.OnClickListener).onClick(argument as View)
            7 -> (payload as CrashController).closeSession(argument as String, false)
            // Kind 8 writes a non-fatal event. The timestamp is whole seconds by integer division,
            // so 12,999 ms becomes 12 s, and the metadata map is always empty.
            8 -> {
                val core = payload as CrashCore
                val throwable = argument as Throwable?
                val metadata = Collections.emptyMap<String, String>()
                val controller = core.controller
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val handler = controller.uncaughtHandler
                // Non-fatal events are skipped while a crash is being handled.
                if (handler == null || !handler.isHandlingException.get()) {
                    val timestampSeconds = currentTimeMillis / 1000L
                    val sessionId = controller.currentSessionId()
                    // With no open session the throwable is dropped after the warning instead of
                    // being persisted.
                    if (sessionId == null) {
                        Log.w(
                            "FirebaseCrashlytics",
                            "Tried to write a non-fatal exception while no session was open.",
                            null
                        )
                    } else {
                        val eventMetadata = EventMetadata(sessionId, timestampSeconds, metadata)
                        val coordinator = controller.reportingCoordinator
                        Log.isLoggable("FirebaseCrashlytics", 2)
                        coordinator.persistEvent(throwable, thread, "error", eventMetadata, false)
                    }
                }
            }
            // Kind 9 delivers an in-memory capture. If the tracker was aborted, the frame is
            // closed here because no callback will receive it. Otherwise the tracker's completion
            // must already be done, the tracker is marked complete, and the frame is posted as
            // kind 15 to the bundle's executor.
            9 -> {
                val callbacks = payload as CaptureCallbacks
                val image = argument as ImageFrame
                val tracker = callbacks.tracker
                vb_2.a()
                if (tracker.aborted) {
                    image.close()
                } else {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.progress.completion.isDone
                    )
                    tracker.markComplete()
                    val bundle = tracker.callbackBundle
                    bundle.executor.execute(DispatchRunnable(bundle, 15, image))
                }
            }
            // Kind 10 is the file-output counterpart of kind 9 and posts kind 17. When aborted,
            // the output is dropped, since there is nothing to close.
            10 -> {
                val callbacks = payload as CaptureCallbacks
                val output = argument as SavedOutput?
                val tracker = callbacks.tracker
                vb_2.a()
                if (!tracker.aborted) {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.progress.completion.isDone
                    )
                    tracker.markComplete()
                    val bundle = tracker.callbackBundle
                    bundle.executor.execute(DispatchRunnable(bundle, 17, output))
                }
            }
            // Kind 11 forwards a postview bitmap as kind 16 without the completion check or
            // markComplete, so it does not end the capture.
            11 -> {
                val callbacks = payload as CaptureCallbacks
                val bitmap = argument as Bitmap?
                val tracker = callbacks.tracker
                vb_2.a()
                if (!tracker.aborted) {
                    val bundle = tracker.callbackBundle
                    bundle.executor.execute(DispatchRunnable(bundle, 16, bitmap))
                }
            }
            // Kind 12 reports a capture error as kind 14, after the same completion check and
            // markComplete as kinds 9 and 10.
            12 -> {
                val callbacks = payload as CaptureCallbacks
                val error = argument as CaptureError?
                val tracker = callbacks.tracker
                vb_2.a()
                if (!tracker.aborted) {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.progress.completion.isDone
                    )
                    tracker.markComplete()
                    vb_2.a()
                    val bundle = tracker.callbackBundle
                    bundle.executor.execute(DispatchRunnable(bundle, 14, error))
                }
            }
            13 -> {
                val queue = payload as CaptureQueue
                val tracker = argument as CaptureTracker?
                queue.pending.remove(tracker)
            }
            // With an in-memory callback only, its onError runs; with a file callback only, that
            // one's onError runs. When both are set or both are null, the branch ends in the
            // IllegalStateException below, and error is not reported.
            14 -> {
                val bundle = payload as CallbackBundle
                val error = argument as CaptureError?
                val inMemoryCallback = bundle.inMemoryCallback
                val hasInMemory = inMemoryCallback != null
                val fileCallback = bundle.fileCallback
                val hasFile = fileCallback != null
                // Exactly one of the two callbacks must be registered.
                if (hasInMemory && !hasFile) {
                    inMemoryCallback!!.onError(error)
                } else {
                    if (!hasFile || hasInMemory) {
                        throw IllegalStateException("One and only one callback is allowed.")
                    }
                    fileCallback!!.onError(error)
                }
            }
            // Kind 15 needs both an in-memory callback and a frame; if either is null, the !!
            // throws NullPointerException on the bundle's executor thread.
            15 -> {
                val bundle = payload as CallbackBundle
                val image = argument as ImageFrame?
                val inMemoryCallback = bundle.inMemoryCallback!!
                inMemoryCallback.onCaptureSuccess(image!!)
            }
            // The file callback wins when both are set; with neither callback the bitmap is
            // dropped without notice.
            16 -> {
                val bundle = payload as CallbackBundle
                val bitmap = argument as Bitmap?
                val fileCallback = bundle.fileCallback
                if (fileCallback != null) {
                    fileCallback.onPostviewBitmapAvailable(bitmap)
                } else {
                    bundle.inMemoryCallback?.onPostviewBitmapAvailable(bitmap)
                }
            }
            // Kind 17 mirrors kind 15 for the file callback and the saved output.
            17 -> {
                val bundle = payload as CallbackBundle
                val output = argument as SavedOutput?
                val fileCallback = bundle.fileCallback!!
                fileCallback.onImageSaved(output!!)
            }
            18 -> {
                val camera = payload as CameraHandle
                val observer = argument as androidx.lifecycle.g0_2<Any?>
                camera.cameraInfo().cameraState().i(observer)
            }
            19 -> {
                val source = payload as StateSource
                val observer = argument as SourceObserver
                source.observable().removeObserver(observer)
            }
            // Kind 20 removes one camera under the repository lock. When the set becomes empty,
            // the release completer is set, and both it and the release future are cleared, so a
            // later release needs fresh ones. The !! requires a completer whenever the set is
            // empty after removal, even when camera was never in it.
            20 -> {
                val repository = payload as CameraRepository
                val camera = argument as CameraHandle?
                synchronized(repository.lock) {
                    repository.cameras.remove(camera)
                    if (repository.cameras.isEmpty()) {
                        repository.releaseCompleter!!.set(null)
                        repository.releaseCompleter = null
                        repository.releaseFuture = null
                    }
                }
            }
            // Kind 21 blocks this thread until the surface's termination future completes. Normal
            // termination decrements the shared used count and logs it with the total. A failed or
            // cancelled wait logs the stack trace passed as argument, then rethrows with closed
            // and useCount read under the surface lock, so the message shows one consistent state.
            21 -> {
                val surface = payload as DeferredSurface
                val stackTrace = argument as String?
                try {
                    surface.terminationFuture.get()
                    surface.logCounts(
                        DeferredSurface.USED_COUNT.decrementAndGet(),
                        "Surface terminated",
                        DeferredSurface.TOTAL_COUNT.get()
                    )
                } catch (e: Exception) {
                    com.bumptech.glide.c_2.b(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace"
                    )
                    synchronized(surface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface,
                            surface.closed,
                            surface.useCount
                        )
                        throw IllegalArgumentException(message, e)
                    }
                }
            }
            22 -> {
                // Kind 22 passes the current snapshot's value to listener at once when d() returns
                // one; a null snapshot delivers nothing.
                val binding = payload as StateBinding
                val listener = argument as StateListener
                val snapshot = (binding.liveState as androidx.lifecycle.f0_2<*>).d() as StateSnapshot?
                if (snapshot != null) {
                    listener.onState(snapshot.value)
                }
            }
            // Kind 23 expects a map entry whose key is the observer; the entry's value is not
            // used.
            23 -> {
                val entry = payload as Map.Entry<*, *>
                val snapshot = argument as StateSnapshot
                val observer = entry.key as StateObserver
                observer.onStateChanged(snapshot.value)
            }
            // Kind 24 calls scheduleNext in finally, so the sequential executor moves on to its
            // next task even when this one throws.
            24 -> {
                val executor = payload as SequentialExecutor
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            // Kind 25 registers source with the merged state through a fresh CallbackAdapter and
            // ObserverAdapter pair. These adapters are created before the null check, but nothing
            // is stored when source is null.
            25 -> {
                val merged = payload as MergedLiveState
                val source = argument as androidx.lifecycle.d0_2<Any?>?
                val callback = CallbackAdapter(8, merged)
                val observer = ObserverAdapter(1, callback)
                if (source == null) {
                    throw NullPointerException("source cannot be null")
                }
                val wrapper = androidx.lifecycle.e0_2(source, observer)
                val sources = merged.sources
                var existing: Any? = null
                // Appends the source unless it is already registered.
                val found = sources.find(source)
                if (found != null) {
                    existing = found.value
                } else {
                    val added = LinkedEntry(source, wrapper)
                    // size is counted before linking. In an empty list the new entry becomes both
                    // head and tail; otherwise it is appended after the old tail with a back-link.
                    sources.size++
                    val tail = sources.tail
                    if (tail == null) {
                        sources.head = added
                        sources.tail = added
                    } else {
                        tail.next = added
                        added.previous = tail
                        sources.tail = added
                    }
                }
                val previous = existing as androidx.lifecycle.e0_2<*>?
                if (previous != null && previous.b !== observer) {
                    throw IllegalArgumentException("This source was already added with the different observer")
                }
                // A newly added source gets the wrapper passed to its f only while activeCount is
                // above zero; an already registered source is left as it was.
                if (previous == null && merged.activeCount > 0) {
                    source.f(wrapper)
                }
            }
            // Kind 26 counts the latch down in finally, so a thread waiting on it is released even
            // if the task throws.
            26 -> {
                val task = payload as PendingTask
                val latch = argument as CountDownLatch
                try {
                    task.run()
                } finally {
                    latch.countDown()
                }
            }
            // Kind 27 sets completer to null before cancelling future with interruption allowed,
            // so completer is already set when the cancel runs.
            27 -> {
                val completer = payload as CompletionHandle
                val future = argument as AdapterFuture
                completer.set(null)
                future.cancel(true)
            }
            28 -> (payload as ImageReleaseListener).onImageReleased(argument as ImageWriter)
            else -> {
                val queue = payload as ReportQueue
                val latch = argument as CountDownLatch
                // Flushes pending reports; the latch is released even if the upload fails.
                try {
                    // The upload is requested with the transport context raised to HIGHEST
                    // priority, and any exception from it is discarded.
                    val transport = queue.transport
                    val priority = TransportPriority.HIGHEST
                    val context = transport.context.withPriority(priority)
                    TransportRuntimeHolder.instance().uploader.upload(context, 1)
                } catch (e: Exception) {
                }
                latch.countDown()
            }
        }
    }
}
