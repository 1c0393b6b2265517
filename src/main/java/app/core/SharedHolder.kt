/*
 * Holds five untyped slots plus an integer kind, and serves whichever role the chosen constructor
 * set up. Each constructor fills the slots for one role: a keyed value store, font assets, a
 * data-collection flag, a font request, a capture node, an HTTP-style request, or a dependency
 * factory. Methods cast the slots back to the types their role expects, so a method only works on
 * an instance whose constructor put matching types there; otherwise it throws a ClassCastException
 * or NullPointerException. get, getRoot and toString branch on kind, while the other methods
 * assume the slot layout of one constructor.
 */
package app.core

import session.CloseCameraContinuation
import session.CreateImageReaderContinuation
import session.RemoteCallback
import session.RequestOptions
import session.RequestParams
import session.ServiceStub
import app.camera5.ScanContext

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.os.BaseBundle
import android.os.RemoteException
import android.util.Base64
import android.util.Log
import android.util.Size
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrivel.realityscan.view.SnackbarView
import com.google.android.gms.internal.measurement.x_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.bb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.jf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.kd_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.vb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2

import adapters.OutputAdapter
import backends.BackendRegistry
import binding.RootBinding
import checks.Conditions
import collection.CollectionConfig
import concurrent.TaskRunner
import config.ByteArraySeekableChannel
import config.CaptureCallback
import config.CaptureConfigBuilder
import config.CaptureStageItem
import config.ConfigKeys
import config.FormatKeys
import config.OutputSettings
import config.ReaderProxy
import config.RotateTransformation
import defaults.Placeholders
import dual.DualOutputConfig
import dual.OutputBundle
import events.ProjectErrorEvent
import events.ValueFlow
import executors.CameraCapture
import executors.InlineExecutor
import filters.ImageFilter
import futures.CallbackRunnable
import futures.FutureUtils
import futures.ResultWrapper
import handlers.ResultHandler
import identity.InstallationIds
import imaging.AvailabilityCallback
import imaging.ColorRange
import imaging.ConfigStep
import imaging.ImageCallback
import imaging.OutputSpec
import imaging.PlatformReaderProxy
import imaging.ReaderHandle
import imaging.SurfaceBinding
import inject.InstanceValue
import inject.LazyValue
import inject.ValueFactory
import logging.Logcat
import nodes.OptionUnpacker
import nodes.SurfaceNode
import operations.Operation
import options.ExecutorKeys
import options.TargetKeys
import parcels.ParcelWriter
import pipeline.CaptureInput
import pipeline.CaptureOutput
import pipeline.ImageProcessor
import pipeline.NodeCallback
import pipeline.ProcessorCallback
import pipeline.TerminationCallback
import platform.AppHandle
import processing.ConsumerEdge
import processing.ImageReaderSetupLambda
import processing.SurfaceEdge
import projects.BaseProjectAdapter
import projects.LocalStore
import projects.RemoteSettings
import projects.SessionSettings
import provider.InstanceSource
import readers.ReaderFactory
import remote.ProjectWorkerCompanion
import request.RequestContent
import request.UrlBuilder
import scheduling.ChainedProvider
import settings.AppMetadata
import settings.CaptureIdSet
import settings.DataProvider
import settings.ShaderConfig
import sources.ModelFileSource
import stages.Stage
import steps.Step
import storage.EventStore
import streams.PushHandler
import streams.StreamListener
import supply.ValueSource
import tasks.Completion
import text.NamePair
import timing.Synchronizer
import uploads.DefaultScheduler
import values.NamedValues
import widgets.CameraWidgetState
import wrappers.WrappedReader

import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

/**
 * One class implements four unrelated interfaces, and which interface method is meaningful depends
 * on the kind and slot contents chosen at construction.
 */
class SharedHolder : ProjectWorkerCompanion, ValueFactory, InstanceSource, RootBinding {
    /**
     * Fixed at construction and read only by get, getRoot and toString to pick a branch; the
     * Boolean and no-argument constructors both use 10, and any value other than 6 or 9 falls to
     * the scheduler branch of get.
     */
    @JvmField
    val kind: Int
    @JvmField
    var fifth: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var first: Any? = null
    @JvmField
    var fourth: Any? = null

    /**
     * Leaves every slot null, so the caller must assign the slots before calling any method that
     * casts them.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Fills all five slots directly; get relies on this layout, expecting value sources or lazy
     * values in the order the chosen kind reads them.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * The marker argument is never read; every slot stays null, unlike the no-argument constructor
     * that also uses kind 10.
     */
    constructor(marker: Boolean) {
        this.kind = 10
    }

    /**
     * first gets a mutable copy of the initial state, so putValue writes never reach the caller's
     * map, while third and fourth start as empty per-key maps of flows that putValue notifies.
     */
    constructor(initialState: Map<*, *>) {
        this.kind = 0
        this.first = initialState.toMutableMap()
        this.second = LinkedHashMap<Any?, Any?>()
        this.third = LinkedHashMap<Any?, Any?>()
        this.fourth = LinkedHashMap<Any?, Any?>()
        this.fifth = ActionCallback(0, this)
    }

    /**
     * fifth holds the font file extension, and fourth holds the asset manager only when the
     * callback is a View, because the assets come from the view's context; any other callback
     * leaves fourth null after a warning.
     */
    constructor(callback: Drawable.Callback) {
        this.kind = 1
        this.first = NamePair()
        this.second = HashMap<Any?, Any?>()
        this.third = HashMap<Any?, Any?>()
        this.fifth = ".ttf"
        if (callback !is View) {
            Logcat.warn("LottieDrawable must be inside of a view for images to work.")
            this.fourth = null
        } else {
            this.fourth = callback.context.assets
        }
    }

    /**
     * Resolves the collection flag in three tiers: the stored preference, then manifest metadata,
     * then null, where null makes isDataCollectionEnabled defer to the app's collection config;
     * third is completed here only if the result is enabled.
     */
    constructor(app: AppHandle) {
        this.kind = 4
        this.second = Any()
        this.third = Completion()
        this.fifth = Completion()
        // Checked before reading the context so a deleted app handle is rejected before any
        // preference or manifest lookup.
        app.checkNotDeleted()
        val a1 = app.context
        this.first = app

        val sharedPreferences = a1.getSharedPreferences("com.google.firebase.crashlytics", 0)
        var storedValue: Boolean? = null

        // The contains check makes sure the default of true passed to getBoolean never decides the
        // value; a missing key leaves storedValue null so the manifest is consulted.
        if (sharedPreferences.contains("firebase_crashlytics_collection_enabled")) {
            storedValue = sharedPreferences.getBoolean("firebase_crashlytics_collection_enabled", true)
        }

        if (storedValue == null) {
            var manifestValue: Boolean? = null
            try {
                val packageManager = a1.packageManager
                if (packageManager != null) {
                    val applicationInfo = packageManager.getApplicationInfo(a1.packageName, 128)
                    if (applicationInfo != null) {
                        val bundle: BaseBundle? = applicationInfo.metaData
                        // Requires both a metadata bundle and the key, so an app without the entry
                        // leaves manifestValue null instead of reading a false default.
                        if (bundle != null && bundle.containsKey("firebase_crashlytics_collection_enabled")) {
                            manifestValue = applicationInfo.metaData.getBoolean("firebase_crashlytics_collection_enabled")
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package is logged and treated the same as an absent manifest entry.
                Log.e("FirebaseCrashlytics", "Could not read data collection permission from manifest", e)
                manifestValue = null
            }
            // Keeps null as null and maps a present entry to true or false.
            storedValue = if (manifestValue == null) null else java.lang.Boolean.TRUE.equals(manifestValue)
        }

        this.fourth = storedValue
        // Locks on the object in second rather than on this; isDataCollectionEnabled itself is
        // synchronized on this instance.
        synchronized(this.second as Any) {
            if (isDataCollectionEnabled()) {
                (this.third as Completion).complete(null)
            }
        }
    }

    /**
     * fifth is a key built from the three request parts, for example authority "a", package "b"
     * and a null query give "a-b-null".
     */
    constructor(authority: String, providerPackage: String, query: String?, certificates: List<*>) {
        this.kind = 22
        this.first = authority
        this.second = providerPackage
        this.third = query
        this.fourth = certificates
        this.fifth = "$authority-$providerPackage-$query"
    }

    /**
     * Stores the two transforms and the output bundle; linkSurfaceOutput takes its transforms as
     * parameters and does not read these slots.
     */
    constructor(primaryTransform: RotateTransformation?, secondaryTransform: RotateTransformation?, outputs: OutputBundle?) {
        this.kind = 20
        this.second = primaryTransform
        this.third = secondaryTransform
        this.first = outputs
    }

    /**
     * Builds a capture node and its image processor from config: first is the config, second the
     * built capture config, third the node, fourth the processor and fifth the capture input.
     */
    constructor(config: ByteArraySeekableChannel, size: Size, characteristics: CameraCharacteristics, wrapped: Boolean) {
        this.kind = 5
        vb_2.a()
        this.first = config
        // An option unpacker is required; without one the error names the target from config,
        // falling back to the config's own string form.
        val unpacker = config.retrieve(ConfigKeys.OPTION_UNPACKER, null) as OptionUnpacker?
        if (unpacker == null) {
            val fallback = config.toString()
            throw IllegalStateException(
                "Implementation is missing option unpacker for " + (config.retrieve(TargetKeys.TARGET_NAME, fallback) as String?)
            )
        }
        val builder = CaptureConfigBuilder()
        unpacker.unpack(config, builder)
        this.second = builder.build()
        val node = SurfaceNode(2, false)
        node.pendingRequest = null
        node.wrappedReader = null
        this.third = node
        val defaultExecutor: CameraCapture = xb_2.c()
        // Uses the I/O executor from config if present, otherwise the default from xb_2.c.
        val executor: Executor = Objects.requireNonNull(config.retrieve(ExecutorKeys.IO_EXECUTOR, defaultExecutor) as Executor?)
        val processor = ImageProcessor(executor, characteristics)
        this.fourth = processor
        val formats = ArrayList<Int>()
        // A non-zero output mode requests two formats, 32 then 256, which later makes the node
        // dual-output; otherwise one format comes from OUTPUT_FORMAT, then from the buffer format
        // if it is 4101 or 32, else 256, so a buffer format of 35 yields 256.
        if ((config.retrieve(FormatKeys.OUTPUT_MODE, 0) as Int) != 0) {
            formats.add(32)
            formats.add(256)
        } else {
            val outputFormat = config.retrieve(ByteArraySeekableChannel.OUTPUT_FORMAT, null) as Int?
            val format = if (outputFormat != null) {
                outputFormat
            } else {
                val bufferFormat = config.retrieve(FormatKeys.BUFFER_FORMAT, null) as Int?
                if (bufferFormat != null && bufferFormat == 4101) 4101
                else if (bufferFormat != null && bufferFormat == 32) 32
                else 256
            }
            formats.add(format)
        }
        val imageFormat = config.imageFormat()
        // Any value under this key aborts construction.
        if (config.retrieve(ByteArraySeekableChannel.EXTRA_OPTION, null) != null) {
            throw ClassCastException()
        }
        val primaryEdge = ConsumerEdge()
        val secondaryEdge = ConsumerEdge()
        val input = CaptureInput(size, imageFormat, formats, wrapped, primaryEdge, secondaryEdge)
        this.fifth = input
        // The node must be fresh: an existing input or primary reader means it was already set up,
        // and the check throws.
        Conditions.checkState(
            "CaptureNode does not support recreation yet.",
            (node.input as CaptureInput?) == null && (node.primaryReader as ReaderHandle?) == null
        )
        node.input = input
        val imageCallback = ImageCallback(1, node)
        // Dual output holds only in the two-format case from output mode.
        val dualOutput = formats.size > 1
        val reader: ReaderProxy
        val secondaryReader: PlatformReaderProxy?
        val secondaryCallback: CaptureCallback?
        val primaryCallback: CaptureCallback
        val nodeCallback: NodeCallback
        // Unwrapped readers are created directly with four images each; in dual mode the primary
        // uses 256 and the secondary 32 regardless of imageFormat, and each reader's capture
        // callback is combined with the shared image callback.
        if (!wrapped) {
            val platformReader: PlatformReaderProxy
            if (dualOutput) {
                platformReader = PlatformReaderProxy(size.width, size.height, 256, 4)
                reader = platformReader
                primaryCallback = bb_2.a(imageCallback, platformReader.captureCallback)
                secondaryReader = PlatformReaderProxy(size.width, size.height, 32, 4)
                secondaryCallback = bb_2.a(imageCallback, secondaryReader.captureCallback)
            } else {
                platformReader = PlatformReaderProxy(size.width, size.height, imageFormat, 4)
                reader = platformReader
                primaryCallback = bb_2.a(imageCallback, platformReader.captureCallback)
                secondaryCallback = null
                secondaryReader = null
            }
            nodeCallback = NodeCallback(node, 0)
        } else {
            // The wrapped path uses a single factory-made reader and passes the image callback
            // unchanged, so it never has a secondary reader.
            val readerSource = ReaderFactory.create(size.width, size.height, imageFormat, 4)
            reader = WrappedReader(readerSource)
            node.wrappedReader = reader
            nodeCallback = NodeCallback(node, 1)
            primaryCallback = imageCallback
            secondaryCallback = null
            secondaryReader = null
        }
        input.primaryCallback = primaryCallback
        // The secondary callback is attached only when both dual output holds and one was created,
        // which excludes the wrapped path.
        if (dualOutput && secondaryCallback != null) {
            input.secondaryCallback = secondaryCallback
        }
        val surface = reader.surface
        Objects.requireNonNull(surface)
        // Each surface may be bound once; both checks throw if the input already carries a surface
        // from earlier setup.
        Conditions.checkState("The surface is already set.", input.surface == null)
        input.surface = SurfaceBinding(surface, size, imageFormat)
        node.primaryReader = ReaderHandle(reader)
        // Both readers report image availability back to the same node through the executor from
        // xb_2.d.
        reader.setListener(AvailabilityCallback(8, node), xb_2.d())
        if (dualOutput && secondaryReader != null) {
            val secondarySurface = secondaryReader.surface
            Conditions.checkState("The secondary surface is already set.", input.secondarySurface == null)
            input.secondarySurface = SurfaceBinding(secondarySurface, size, imageFormat)
            node.secondaryReader = ReaderHandle(secondaryReader)
            secondaryReader.setListener(AvailabilityCallback(8, node), xb_2.d())
        }
        // The secondary edge gets a listener even in single-output mode, where nothing is sent on
        // it.
        primaryEdge.listener = nodeCallback
        secondaryEdge.listener = NodeCallback(node, 2)
        // The output edges send requests and errors to the processor, so the node and processor
        // share one CaptureOutput.
        val requestEdge = ConsumerEdge()
        val errorEdge = ConsumerEdge()
        val output = CaptureOutput(requestEdge, errorEdge, imageFormat, formats)
        node.output = output
        processor.output = output
        requestEdge.listener = ProcessorCallback(processor, 0)
        errorEdge.listener = ProcessorCallback(processor, 1)
        // Installs the processor's pipeline stages; the config step is built from the processor's
        // own values.
        processor.firstStep = Step(8)
        val values = processor.values
        processor.configStep = ConfigStep(values)
        processor.stage = Stage(7)
        processor.secondStep = Step(7)
        processor.operation = Operation(8)
        processor.resultHandler = ResultHandler(8)
        processor.imageFilter = ImageFilter(7)
        // JPEG/YUV inputs (format 35) always get an output adapter
        if (imageFormat == 35 || processor.alwaysAdapt) {
            processor.outputAdapter = OutputAdapter(8)
        }
    }

    /**
     * Request-builder defaults: method GET in second, the empty placeholder in fifth, and a header
     * collection in third with initial size 4; method and url later fill second, fourth and first.
     */
    constructor() {
        this.kind = 10
        this.fifth = Placeholders.EMPTY
        this.second = "GET"
        this.third = NamedValues(4)
    }

    /**
     * Stores the task runner with the default stream listener and push handler, which callers may
     * replace through the public fields.
     */
    constructor(taskRunner: TaskRunner) {
        this.kind = 21
        this.first = taskRunner
        this.fourth = StreamListener.DEFAULT
        this.fifth = PushHandler.DEFAULT
    }

    /**
     * Adds a value without removing earlier ones for the same name, after passing the name and
     * value through the three kd_2 calls; third must be the header collection from the no-argument
     * constructor.
     */
    fun addHeader(name: String, value: String) {
        val headers = third as NamedValues
        kd_2.b(name)
        kd_2.c(value, name)
        kd_2.a(headers, name, value)
    }

    /**
     * Wraps the continuation, reference, scan context and task completion into one callback, then
     * writes callback, params and options into a parcel from the service stub in that order and
     * sends it with code 2, so the receiving side must read in the same order.
     */
    @Throws(RemoteException::class)
    override fun accept(client: Any?, task: Any?) {
        val continuation = this.first as CloseCameraContinuation
        val reference = this.second as AtomicReference<*>
        val completion = task as Completion
        // The client must be the image-reader continuation, which serves as the model file source
        // supplying the service interface.
        val source: ModelFileSource = client as CreateImageReaderContinuation
        val callback = RemoteCallback(continuation, reference, completion, this.third as ScanContext)
        val proxy: x_2 = source.serviceInterface() as ServiceStub
        val params = this.fourth as RequestParams
        val options = this.fifth as RequestOptions
        val parcel = proxy.a()
        ParcelWriter.writeItem(parcel, callback)
        ParcelWriter.writeNullable(parcel, params)
        ParcelWriter.writeItem(parcel, options)
        proxy.e(2, parcel)
    }

    /**
     * Collects the name of every null slot so one exception reports all missing values; for
     * example null first and fourth give "Missing required properties: surface surfaceGroupId".
     */
    fun build(): OutputSettings {
        var missing = if ((first as CaptureStageItem?) == null) " surface" else ""
        if ((second as List<*>?) == null) {
            missing = missing + " sharedSurfaces"
        }
        if ((third as Int?) == null) {
            missing = missing + " mirrorMode"
        }
        if ((fourth as Int?) == null) {
            missing = missing + " surfaceGroupId"
        }
        if ((fifth as ColorRange?) == null) {
            missing = missing + " dynamicRange"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return OutputSettings(first as CaptureStageItem?, second as List<*>?, third as Int?, fourth as Int?, fifth as ColorRange?)
    }

    /**
     * Tears down the capture node: each surface is closed, and its termination future is given a
     * listener holding the matching reader so the reader is handled once the surface has ended.
     */
    fun release() {
        vb_2.a()
        val node = third as SurfaceNode
        vb_2.a()
        // The node must still hold its input and primary reader, otherwise requireNonNull throws
        // before anything is closed.
        val input: CaptureInput = Objects.requireNonNull(node.input as CaptureInput?)
        val primaryReader: ReaderHandle = Objects.requireNonNull(node.primaryReader as ReaderHandle?)
        val secondaryReader = node.secondaryReader as ReaderHandle?
        val surface: CaptureStageItem = Objects.requireNonNull(input.surface)
        surface.close()
        val closedSurface: CaptureStageItem = Objects.requireNonNull(input.surface)
        FutureUtils.wrap(closedSurface.terminationFuture).addListener(TerminationCallback(primaryReader, 0), xb_2.d())
        val postviewSurface = input.postviewSurface
        if (postviewSurface != null) {
            postviewSurface.close()
            // The postview surface is optional and its listener gets no reader.
            FutureUtils.wrap(input.postviewSurface.terminationFuture).addListener(TerminationCallback(null, 1), xb_2.d())
        }
        // The secondary surface is closed only for dual-format input, and its listener gets the
        // secondary reader, which may be null.
        if (input.formats.size > 1) {
            val secondarySurface = input.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                FutureUtils.wrap(input.secondarySurface.terminationFuture)
                    .addListener(TerminationCallback(secondaryReader, 2), xb_2.d())
            }
        }
        // Ends by requiring the processor slot to be present and throws if it is null.
        Objects.requireNonNull(fourth as ImageProcessor?)
    }

    /**
     * Links one dual-output edge to its consumer: builds a primary and a secondary output spec
     * from the edge specs and the entry's config, then sets up the image reader once the edge's
     * surface future completes.
     */
    fun linkSurfaceOutput(
        primaryTransform: RotateTransformation?,
        secondaryTransform: RotateTransformation?,
        primaryEdge: SurfaceEdge,
        secondaryEdge: SurfaceEdge,
        entry: Map.Entry<*, *>
    ) {
        val edge = entry.value as SurfaceEdge
        Objects.toString(edge)
        com.bumptech.glide.c_2.a("DualSurfaceProcessorNode")
        // A camera transform is passed into a spec only when that edge reports one; otherwise the
        // spec gets null.
        val primarySpec = OutputSpec(
            primaryEdge.streamSpec.resolution,
            (entry.key as DualOutputConfig).primary.cropRect,
            if (primaryEdge.hasCameraTransform) primaryTransform else null,
            (entry.key as DualOutputConfig).primary.rotationDegrees,
            (entry.key as DualOutputConfig).primary.mirroring
        )
        val secondarySpec = OutputSpec(
            secondaryEdge.streamSpec.resolution,
            (entry.key as DualOutputConfig).secondary.cropRect,
            if (secondaryEdge.hasCameraTransform) secondaryTransform else null,
            (entry.key as DualOutputConfig).secondary.rotationDegrees,
            (entry.key as DualOutputConfig).secondary.mirroring
        )
        // The primary output's format is used for the reader setup.
        val format = (entry.key as DualOutputConfig).primary.format
        vb_2.a()
        edge.checkNotClosed()
        // The flag is set right after the check, so a second link on the same edge throws.
        Conditions.checkState("Consumer can only be linked once.", !edge.consumerLinked)
        edge.consumerLinked = true
        val settableSurface = edge.settableSurface
        // The reader setup runs only after the surface future resolves, and its result is watched
        // by a listener carrying this holder and the edge.
        val future: ResultWrapper = FutureUtils.chain(
            settableSurface.surfaceFuture(),
            ImageReaderSetupLambda(edge, settableSurface, format, primarySpec, secondarySpec),
            xb_2.d()
        )
        val state = CameraWidgetState(this, edge, 2, false)
        val executor: InlineExecutor = xb_2.d()
        future.addListener(CallbackRunnable(future, 0, state), executor)
    }

    /**
     * Replaces any existing values for the name, unlike addHeader which appends.
     */
    fun setHeader(name: String, value: String) {
        (third as NamedValues).set(name, value)
    }

    /**
     * Synchronized on this instance, so it is serialized with other synchronized calls but not
     * with the constructor's lock on second.
     */
    @Synchronized
    fun isDataCollectionEnabled(): Boolean {
        val override = fourth as Boolean?
        val enabled: Boolean
        // A value resolved at construction from preferences or the manifest always wins over the
        // app config.
        if (override != null) {
            enabled = override
        } else {
            enabled = try {
                val app = first as AppHandle
                app.checkNotDeleted()
                val config = app.collectionConfig.get() as CollectionConfig
                synchronized(config) {
                    config.enabled
                }
            } catch (e: IllegalStateException) {
                false
            }
        }
        Log.isLoggable("FirebaseCrashlytics", 3)
        return enabled
    }

    /**
     * Validates a method and body pair before storing them: an empty method is rejected, a null
     * body is rejected for the listed methods, and a non-null body is rejected when jf_2.a returns
     * false for the method; "GET" with no body passes, while "POST" with no body throws.
     */
    fun method(method: String, body: RequestContent?) {
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null) {
            if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" ||
                method == "QUERY" || method == "REPORT"
            ) {
                throw IllegalArgumentException("method $method must have a request body.")
            }
        } else if (!jf_2.a(method)) {
            throw IllegalArgumentException("method $method must not have a request body.")
        }
        // The method is stored in second and the body in fourth, overwriting the GET default from
        // the no-argument constructor.
        second = method
        fourth = body
    }

    /**
     * Builds a new object on each call from the current values of the slot sources: kind 6 gives a
     * capture id set, kind 9 remote settings, and every other kind a scheduler.
     */
    override fun get(): Any {
        when (kind) {
            6 -> {
                val app = (first as InstanceValue).instance as AppHandle
                val ids = (second as ValueSource).get() as InstallationIds
                val sessionSettings = (third as ValueSource).get() as SessionSettings
                val shaderConfig = (fourth as LazyValue).get() as ShaderConfig
                val context = (fifth as ValueSource).get() as CoroutineContext
                return CaptureIdSet(app, ids, sessionSettings, shaderConfig, context)
            }
            9 -> {
                val dataProvider = (first as ValueSource).get() as DataProvider
                val ids = (second as ValueSource).get() as InstallationIds
                val metadata = (third as ValueSource).get() as AppMetadata
                val store = (fourth as ValueSource).get() as LocalStore
                val adapter = (fifth as LazyValue).get() as BaseProjectAdapter
                return RemoteSettings(dataProvider, ids, metadata, store, adapter)
            }
            else -> {
                val executor = (first as ValueSource).get() as Executor
                val registry = (second as ValueSource).get() as BackendRegistry
                // The third slot is itself a chained provider whose get result is cast back to the
                // same type.
                val provider = (third as ChainedProvider).get() as ChainedProvider
                val eventStore = (fourth as ValueSource).get() as EventStore
                val synchronizer = (fifth as ValueSource).get() as Synchronizer
                return DefaultScheduler(executor, registry, provider, eventStore, synchronizer)
            }
        }
    }

    /**
     * Kinds 15 and 16 hold a constraint layout in first; every other kind must hold a snackbar
     * view there.
     */
    override fun getRoot(): View {
        return when (kind) {
            15 -> first as ConstraintLayout
            16 -> first as ConstraintLayout
            else -> first as SnackbarView
        }
    }

    /**
     * Removes every value stored under the name, not just the first.
     */
    fun removeHeader(name: String) {
        (third as NamedValues).removeAll(name)
    }

    /**
     * Writes the value into the state map in first, then emits it to the flow registered for the
     * key in third and then the one in fourth; a key with no registered flow is only stored.
     */
    @Suppress("UNCHECKED_CAST")
    fun putValue(v: Any?, key: String) {
        (first as LinkedHashMap<String, Any?>).put(key, v)
        val flow = (third as LinkedHashMap<String, Any?>).get(key) as ValueFlow?
        if (flow != null) {
            (flow as ProjectErrorEvent).emitValue(v)
        }
        val otherFlow = (fourth as LinkedHashMap<String, Any?>).get(key) as ValueFlow?
        if (otherFlow != null) {
            (otherFlow as ProjectErrorEvent).emitValue(v)
        }
    }

    fun url(url: String) {
        var target = url
        // web socket schemes are resolved as their http counterparts
        if (target.startsWith("ws:", ignoreCase = true)) {
            val rest = target.substring(3)
            target = "http:$rest"
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            val rest = target.substring(4)
            target = "https:$rest"
        }
        // Parses with no base URL, so the target must be absolute; the built address replaces any
        // previous one in first.
        val builder = UrlBuilder(0)
        builder.parse(null, target)
        val address = builder.build()
        first = address
    }

    /**
     * Only kind 22, the font-request layout, gets a custom description; every other kind uses the
     * default object string.
     */
    override fun toString(): String {
        when (kind) {
            22 -> {
                val certificates = fourth as List<*>
                val builder = StringBuilder()
                builder.append(
                    "FontRequest {mProviderAuthority: " + (first as String?) + ", mProviderPackage: " +
                        (second as String?) + ", mQuery: " + (third as String?) + ", mCertificates:"
                )
                // Each certificate entry is a list of byte arrays; every array is Base64-encoded
                // and quoted, so one entry with two arrays renders as [ "…" "…" ].
                for (index in 0 until certificates.size) {
                    builder.append(" [")
                    val list = certificates[index] as List<*>
                    for (inner in 0 until list.size) {
                        builder.append(" \"")
                        builder.append(Base64.encodeToString(list[inner] as ByteArray, 0))
                        builder.append("\"")
                    }
                    builder.append(" ]")
                }
                // The closing text is fixed and does not describe any slot.
                return builder.append("}mCertificatesArray: 0").toString()
            }
            else -> return super.toString()
        }
    }

    companion object {
        @JvmField
        var sharedValue: Int = 0
    }
}
