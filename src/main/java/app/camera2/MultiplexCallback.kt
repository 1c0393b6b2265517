/*
 * Routes one small object through many callback roles: each instance holds an integer tag plus two
 * captured values, and every interface method casts those values to the types the tag implies
 * before acting. The roles cover camera capture (GL snapshots, flash timeouts, focus and
 * capture-result waits, surface provisioning and renderer input format), event-store maintenance
 * (deleting events, recording dropped counts, loading batches with metadata), component factories,
 * the in-app review flow and event fan-out. The three fields are set once and never changed, so no
 * state is shared between calls. Several methods ignore the tag, so a caller must pair each
 * constructor call with the method it will invoke, or a cast fails at runtime.
 */
package app.camera2

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Surface

import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.z0_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.firebase.FirebaseCommonRegistrar

import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

import activity.BaseActivity
import camera.CaptureController
import camera.CaptureResultWaiter
import camera.CaptureSequence
import camera.DependencyContainer
import camera.FlashControl
import camera.FocusControl
import cameraimpl.CaptureCallbackRegistry
import cameraimpl.CaptureConfig
import cameraimpl.CaptureRequestHolder
import cameraimpl.ElementVisitor
import cameraimpl.Trigger
import cameraimpl.VisitableElement
import cancellation.CancelListener
import components.ComponentDefinition
import components.InstanceFactory
import concurrent.ObservableFuture
import app.async.CoroutineBuilders
import coroutines.StartMode
import coroutines.WorkHandle
import coroutines.WorkKey
import delivery.Priority
import dual.DualSurfaceProcessor
import eventmodel.DeliveryContext
import eventstore.DatabaseFunction
import eventstore.EventDatabase
import eventstore.MetadataEntry
import eventstore.StoredEvent
import events.Event
import events.EventSink
import fragments.FragmentLogger
import fragments.Operation
import futures.FutureCompleter
import futures.FutureResolver
import futures.PendingFuture
import futureutils.AsyncTransform
import futureutils.FutureChain
import futureutils.ImmediateFuture
import gl.GlUtils
import gl.InputFormat
import lambdas.SuspendBlock
import metrics.DropReason
import pipeline.PipelineHandle
import platform.ValueExtractor
import playtasks.PlayTask
import playtasks.PlayTaskSource
import processing.GlSurfaceProcessor
import processing.ResultForwarder
import processing.SnapshotResolver
import providers.ValueSource
import providers.ValueSupplier
import receivers.ReviewResultReceiver
import recording.RecordingStage
import review.ReviewLauncher
import reviewinfo.ReviewDetailsImpl
import session.PipelineManager
import taskutil.TaskFactory
import timeout.TimeoutResolver
import upload.EventUploader
import versions.VersionEntry
import view.TextureViewSurface
import view.ViewController
import work.CancelFlagSetter
import work.DirectExecutor
import work.GuardedTask

/**
 * Shared callback that implements many single-method interfaces and picks its behavior by [kind],
 * using [primary] and [secondary] as the captured values.
 */
class MultiplexCallback : FutureResolver, ElementVisitor, OnCompleteListener<Any?>, InstanceFactory, GuardedSection,
    DatabaseFunction, TransformListener, AsyncTransform, ValueSupplier, ValueSource, CancelListener, EventSink {

   /**
    * Selects the branch in methods that switch on it; any value not matched explicitly falls into
    * that method's last branch and is cast accordingly.
    */
   val kind: Int
   /**
    * Its meaning depends on the tag, for example a capture sequence, an event uploader or a
    * library name.
    */
   val primary: Any?
   val secondary: Any?

   constructor(primary: Any?, kind: Int, secondary: Any?) {
      this.kind = kind
      this.primary = primary
      this.secondary = secondary
   }

   /**
    * Fixes the tag at 7 for the coroutine-launch branch of attach; the cast to SuspendBlock throws
    * here if the function is of another type.
    */
   constructor(context: CoroutineContext, function: Function2<*, *, *>) {
      kind = 7
      val start = StartMode.DEFAULT
      primary = context
      secondary = function as SuspendBlock
   }

   /**
    * Fixes the tag at 12 so attach initializes the renderer of a single-input GL processor for the
    * given target.
    */
   constructor(processor: GlSurfaceProcessor, target: RenderTarget) {
      kind = 12
      val emptyMap = Collections.EMPTY_MAP
      primary = processor
      secondary = target
   }

   /**
    * Same pairing as the GL processor form but tagged 14, which attach casts to the dual-surface
    * processor instead.
    */
   constructor(processor: DualSurfaceProcessor, target: RenderTarget) {
      kind = 14
      val emptyMap = Collections.EMPTY_MAP
      primary = processor
      secondary = target
   }

   /**
    * Tag 22 pairs the registry with the list that attach later appends its capture-result waiter
    * to.
    */
   constructor(controller: ViewController, registry: CaptureCallbackRegistry, list: ArrayList<*>) {
      kind = 22
      primary = registry
      secondary = list
   }

   /**
    * Forwards the stored stage to the stored visitor: tag 1 treats it as a capture stage, every
    * other tag as a recording stage.
    */
   override fun visit(element: VisitableElement) {
      when (kind) {
         1 -> {
            val target = primary as CaptureStage
            val visitor = secondary as ElementVisitor
            visitor.visit(target)
            return
         }
         else -> {
            val target = primary as RecordingStage
            val visitor = secondary as ElementVisitor
            visitor.visit(target)
            return
         }
      }
   }

   /**
    * Builds the next stage of a capture chain from the tag: 15 runs a capture sequence, 17 arms a
    * flash timeout, any other tag takes a GL snapshot.
    */
   override fun apply(input: Any?): ObservableFuture<*> {
      when (kind) {
         15 -> {
            val sequence = primary as CaptureSequence
            val trigger: Trigger = secondary as SurfaceTrigger
            // The sequence is begun before the trigger fires, and the future returned is the
            // sequence's completion, not the trigger's.
            sequence.begin()
            trigger.trigger()
            return sequence.completion()
         }
         17 -> {
            val flash = primary as FlashControl
            val holder = secondary as PendingFuture
            // Three seconds become 3000 ms, the delay the resolver is given on the flash control's
            // scheduler.
            val timeoutMillis = TimeUnit.SECONDS.toMillis(3L)
            val scheduler: ScheduledExecutorService = flash.scheduler
            return z0_2.a(TimeoutResolver(holder, scheduler, timeoutMillis, 2))
         }
         else -> {
            val requestHolder = primary as CaptureRequestHolder
            val configs = secondary as ArrayList<*>
            val controller = requestHolder.owner as CaptureController
            // Only the first config is read, so an empty list throws; quality falls back to 100
            // and rotation to 0 when the option is absent.
            val qualityOption = (configs[0] as CaptureConfig).options.retrieveOption(CaptureConfig.OPTION_QUALITY, 100) as Int?
            Objects.requireNonNull(qualityOption)
            val quality: Int = qualityOption!!
            val rotationOption = (configs[0] as CaptureConfig).options.retrieveOption(CaptureConfig.OPTION_ROTATION, 0) as Int?
            Objects.requireNonNull(rotationOption)
            val rotation: Int = rotationOption!!
            val pipeline: PipelineHandle? = (controller.session as PipelineManager).pipeline
            val result: ObservableFuture<*>
            // Without a pipeline no snapshot is attempted; the caller gets an already-failed
            // future carrying the error instead.
            if (pipeline != null) {
               val processor = pipeline.processor as GlSurfaceProcessor
               result = FutureChain.from(z0_2.a(SnapshotResolver(processor, quality, rotation)))
            } else {
               val error = Exception("Failed to take picture: pipeline is not ready.")
               result = ImmediateFuture(1, error)
            }
            return result
         }
      }
   }

   /**
    * Picks the renderer's input format from the pending request and the new transform, then
    * reconfigures the renderer only when that format changes.
    */
   override fun onTransformUpdate(info: TransformInfo) {
      val processor = primary as GlSurfaceProcessor
      val request = secondary as PendingSurfaceRequest
      val format: InputFormat
      // YUV needs both conditions: a request that requires YUV but whose info lacks a camera
      // transform still gets the default format.
      if (request.format.requiresYuv() && info.hasCameraTransform) {
         format = InputFormat.YUV
      } else {
         format = InputFormat.DEFAULT
      }
      val renderer = processor.renderer
      // Both checks run before the renderer is touched, so a call from another thread or before
      // initialization fails instead of changing state.
      GlUtils.checkInitialized(renderer.initialized, true)
      GlUtils.checkGlThread(renderer.glThread)
      // Repeated updates with an unchanged format skip the costly reconfigure.
      if (renderer.inputFormat != format) {
         renderer.inputFormat = format
         renderer.reconfigure(renderer.config)
      }
   }

   /**
    * Tag 9 deletes stored events by id; any other tag records dropped-event counts, one call per
    * map entry.
    */
   override fun execute(): Any? {
      when (kind) {
         9 -> {
            val uploader = primary as EventUploader
            val ids = secondary as Iterable<*>
            val store = uploader.eventStore as EventDatabase
            // An empty id collection compiles and runs no statement.
            if (ids.iterator().hasNext()) {
               val sql = "DELETE FROM events WHERE _id in " + EventDatabase.toIdList(ids)
               store.database().compileStatement(sql).execute()
            }
            return null
         }
         else -> {
            val uploader = primary as EventUploader
            for (entry in (secondary as HashMap<*, *>).entries) {
               val metricsStore = uploader.metricsStore
               // For example an entry mapping a key to 3 records a count of 3 under that key with
               // the invalid-payload reason.
               val count = (entry.value as Int).toLong()
               val key = entry.key as String
               (metricsStore as EventDatabase).recordDroppedEvents(count, DropReason.INVALID_PAYLOD, key)
            }
            return null
         }
      }
   }

   /**
    * Tag 4 builds a version entry for a library name; any other tag runs a component's factory
    * inside a named trace section.
    */
   override fun create(container: DependencyContainer): Any? {
      when (kind) {
         4 -> {
            val libraryName = primary as String
            val extractor = secondary as ValueExtractor
            val context = container.get(Context::class.java) as Context
            val value: String
            // The extractor's own tag picks the value: 21 target SDK, 22 minimum SDK, 23 device
            // form, anything else the installer package.
            when (extractor.kind) {
               21 -> {
                  val applicationInfo: ApplicationInfo? = context.applicationInfo
                  value = if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
               }
               22 -> {
                  val applicationInfo: ApplicationInfo? = context.applicationInfo
                  value = if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
               }
               23 -> {
                  val sdkInt = Build.VERSION.SDK_INT
                  // Checks run in a fixed order, so a device reporting both television and watch
                  // features yields "tv"; the embedded check also needs API 26 or later.
                  if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                     value = "tv"
                  } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                     value = "watch"
                  } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                     value = "auto"
                  } else if (sdkInt >= 26 && context.packageManager
                        .hasSystemFeature("android.hardware.type.embedded")) {
                     value = "embedded"
                  } else {
                     value = ""
                  }
               }
               else -> {
                  val installerPackageName: String? = context.packageManager
                     .getInstallerPackageName(context.packageName)
                  // An unknown installer gives an empty string, as do missing application info and
                  // an unrecognized device form.
                  value = if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
               }
            }
            return VersionEntry(libraryName, value)
         }
         else -> {
            val sectionName = primary as String
            val component = secondary as ComponentDefinition
            try {
               // The finally block closes the trace section even when the factory throws, keeping
               // begin and end calls balanced.
               Trace.beginSection(sectionName)
               return component.factory.create(container)
            } finally {
               Trace.endSection()
            }
         }
      }
   }

   /**
    * Sends each event to the first sink and then the second; if the first throws, the second never
    * receives it.
    */
   override fun deliver(event: Event) {
      val first = primary as EventSink
      val second = secondary as EventSink
      first.deliver(event)
      second.deliver(event)
   }

   /**
    * Hooks the completer into work picked by the tag; most branches return a descriptive label,
    * tag 8 returns Unit and tag 7 returns the launched coroutine.
    */
   override fun attach(completer: FutureCompleter): Any? {
      val kind = this.kind
      val second = secondary
      val first = primary
      when (kind) {
         0 -> {
            val runtime = first as CameraRuntime
            val activity = second as ScanProActivity
            val executor: Executor = runtime.executor
            // The timestamp is taken when the task is queued, not when it runs, and is handed to
            // the init task.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            executor.execute(InitTask(runtime, activity, executor, 1, completer, elapsedRealtime))
            return "CameraX initInternal"
         }
         2 -> {
            val request = first as PendingSurfaceRequest
            (second as AtomicReference<Any?>).set(completer)
            return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
         }
         7 -> {
            val context = first as CoroutineContext
            val start = StartMode.DEFAULT
            val block = second as SuspendBlock
            // The job comes from the context and may be null when the context carries none; it is
            // passed to the listener that runs when the completer is cancelled.
            val job = context.get(WorkKey.KEY) as WorkHandle?
            completer.addCancellationListener(CancelRunnable(23, job), DirectExecutor.INSTANCE)
            return CoroutineBuilders.launchDefault(CoroutineBuilders.scopeOf(context), null,
               androidx.lifecycle.p0_2(block as Function2<*, *, *>, completer, null), 1)
         }
         8 -> {
            val executor = first as Executor
            val function = second as Function0<*>
            // Cancelling the completer sets this flag, which the guarded task receives with the
            // function so it can see the cancellation.
            val cancelled = AtomicBoolean(false)
            completer.addCancellationListener(CancelFlagSetter(cancelled, 1), DirectExecutor.INSTANCE)
            executor.execute(GuardedTask(cancelled, completer, function, 1))
            return Unit
         }
         12 -> {
            val processor = first as GlSurfaceProcessor
            val target = second as RenderTarget
            val emptyMap = Collections.EMPTY_MAP
            // Renderer setup runs through the processor's own execute call, and the completer is
            // handed to the deferred task.
            processor.execute(DeferredTask(processor, target, completer), com.appsflyer.internal.o_2(2))
            return "Init GlRenderer"
         }
         14 -> {
            val processor = first as DualSurfaceProcessor
            val target = second as RenderTarget
            val emptyMap = Collections.EMPTY_MAP
            processor.execute(DeferredTask(processor, target, completer), com.appsflyer.internal.o_2(2))
            return "Init GlRenderer"
         }
         16 -> {
            val flash = first as FlashControl
            val reference = second as AtomicReference<*>
            xb_2.d().execute(DeferredTask(flash, reference, completer, 16))
            return "OnScreenFlashStart"
         }
         18 -> {
            val focus = first as FocusControl
            val action = second as FocusAction
            focus.executor.execute(DeferredTask(focus, completer, action, 17))
            return "startFocusAndMetering"
         }
         22 -> {
            val registry = first as CaptureCallbackRegistry
            val list = second as ArrayList<Any?>
            val waiter = CaptureResultWaiter(completer, registry)
            // The waiter goes into the list before it is registered, so the list already holds it
            // when the registry starts using it.
            list.add(waiter)
            registry.addCallback(xb_2.a(), waiter)
            return "waitForCaptureResult"
         }
         else -> {
            val surfaceView = first as TextureViewSurface
            val surface = second as Surface
            com.bumptech.glide.c_2.a("TextureViewImpl")
            // The surface result is forwarded into the completer, tying its outcome to the surface
            // request.
            surfaceView.surfaceRequest.provideSurface(surface, xb_2.a(), ResultForwarder(2, completer))
            return "provideSurface[request=" + surfaceView.surfaceRequest + " surface=" + surface + "]"
         }
      }
   }

   /**
    * Ends the animator at once when the operation is cancelled; Animator.end jumps it to its final
    * values.
    */
   override fun onCancel() {
      val animator = primary as Animator
      val operation = secondary as Operation
      animator.end()
      if (FragmentLogger.isLoggable(2)) {
         Objects.toString(operation)
      }
   }

   /**
    * Handles the result of a review-info request and launches the review flow for the activity.
    */
   override fun onComplete(task: Task<Any?>) {
      val activity = primary as BaseActivity
      val launcher = secondary as ReviewLauncher
      // Only launch the review flow while the screen is at least started
      if (!activity.lifecycleHolder.registry.isAtLeast(androidx.lifecycle.o_2.STARTED)) {
         // Below STARTED the result is dropped, and a failed task is not logged either.
         return
      }
      if (task.isSuccessful) {
         val details = task.result as ReviewDetailsImpl
         val flowTask: PlayTask
         // A no-op result gives an already-completed task, so no activity starts and the logger
         // still receives a completion.
         if (details.isNoOp) {
            flowTask = TaskFactory.completed(null)
         } else {
            val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
            intent.putExtra("confirmation_intent", details.confirmationIntent)
            intent.putExtra("window_flags", activity.window.decorView.windowSystemUiVisibility)
            val source = PlayTaskSource()
            // The receiver uses the launcher's handler and completes the source's task, so the
            // flow task finishes when the wrapper activity reports back.
            val handler = launcher.handler as Handler
            intent.putExtra("result_receiver", ReviewResultReceiver(handler, source, 1))
            activity.startActivity(intent)
            flowTask = source.task
         }
         flowTask.addOnCompleteListener(CompletionLogger(4))
         return
      }
      Log.e("InAppReviewHelper", "Failed to request Play Store app review flow", task.exception)
   }

   /**
    * Loads one batch of events for a delivery context, then attaches each event's stored metadata.
    */
   override fun applyToDatabase(input: Any?): Any? {
      val store = primary as EventDatabase
      val context = secondary as DeliveryContext
      val database = input as SQLiteDatabase
      val config = store.config
      val events = store.loadEvents(database, context, config.loadBatchSize)
      // Fill the remaining batch with events of the other priorities
      for (priority in Priority.values()) {
         if (priority != context.priority) {
            // Example: with a batch size of 50 and 30 events already loaded, the next priority is
            // asked for 20; once the batch is full the loop stops.
            val remaining = config.loadBatchSize - events.size
            if (remaining <= 0) {
               break
            }
            events.addAll(store.loadEvents(database, context.withPriority(priority), remaining))
         }
      }
      val metadataById = HashMap<Long, MutableSet<MetadataEntry>>()
      // Builds a comma-separated id list, with no comma after the last id.
      val selection = StringBuilder("event_id IN (")
      for (index in 0 until events.size) {
         selection.append(events[index].id)
         if (index < events.size - 1) {
            selection.append(',')
         }
      }
      val closedSelection = selection.append(')')
      val cursor: Cursor = database.query("event_metadata", arrayOf("event_id", "name", "value"),
         closedSelection.toString(), null, null, null, null)
      // The finally block closes the cursor even if reading a row throws.
      try {
         while (cursor.moveToNext()) {
            val eventId = cursor.getLong(0)
            var entries = metadataById[eventId]
            // Metadata rows are grouped per event id, each id getting its own set the first time
            // it appears.
            if (entries == null) {
               entries = HashSet()
               metadataById[eventId] = entries
            }
            entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
         }
      } finally {
         cursor.close()
      }
      val iterator = events.listIterator()
      while (iterator.hasNext()) {
         val storedEvent = iterator.next()
         val eventId = storedEvent.id
         // Events without metadata stay as loaded; the rest are rebuilt with every entry added.
         if (!metadataById.containsKey(eventId)) {
            continue
         }
         val builder = storedEvent.event.toBuilder()
         for (entry in metadataById[eventId]!!) {
            builder.addMetadata(entry.name, entry.value)
         }
         val eventContext = storedEvent.context
         val rebuilt = builder.build()
         // Replacing through the list iterator keeps the batch order and each event's id and
         // context unchanged.
         iterator.set(StoredEvent(eventId, eventContext, rebuilt))
      }
      return events
   }
}
