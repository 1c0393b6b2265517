/*
 * Holds one payload object in mResult, plus a type code in mType that is set from the constructor.
 * Each interface method casts mResult to the kind of object it needs and works on it. A few
 * methods (onMenuChanged, onSubMenuOpened, get) branch on mType to pick between payload kinds;
 * every other method assumes the instance was built with the matching payload, and a mismatch
 * fails with ClassCastException. Image work goes through processImageProxy, which routes by pixel
 * format to encodeYuvToJpeg or extractJpegBytes and closes the image data afterwards.
 * findJpegLength and extractJpegBytes walk JPEG marker segments to find the start of the image,
 * the end of the image or the start-of-scan segment.
 */
package app.camera2

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import app.telemetry.ClientTelemetryProxy
import app.analytics.events.AnalyticsEventLogger
import app.analytics.filter.Filters
import app.binding.ViewRootProvider
import app.camera.capture.ImageProxyHolder
import app.camera.codec.ImageEncodingException
import app.paths.HeaderList
import app.camera.exif.ExifHolder
import app.camera.impl.CaptureType
import app.camera.impl.ConfigBuilder
import app.camera.impl.ImageOutputOptions
import app.camera.impl.MutableOptionsBundle
import app.camera.impl.OptionsBundleHelper
import app.camera.impl.UseCaseConfigHelper
import app.camera.impl.UseCaseOptions
import app.camera.jpeg.ImageHolder
import app.camera.processing.ProcessedImage
import app.camera.quirk.QuirkRegistry
import app.camera.target.TargetOptions
import app.comment.CommentListener
import app.concurrent.Completer
import app.concurrent.CompleterAttacher
import app.concurrent.future.FailureValue
import app.concurrent.future.FutureState
import app.concurrent.future.TaskFuture
import app.context.ContextComponent
import app.crash.ReportManager
import app.crash.core.UndoManager
import app.crash.settings.UndoSettings
import app.delegate.ToolbarHolder
import app.exif.ExifReader
import app.format.FormatProvider
import app.futures.ListFutureImpl
import app.futures.ResultCallback
import app.geometry.VectorMath
import app.inject.ValueProvider
import app.inject.context.ComponentFactory
import app.inject.context.ContextHolder
import app.install.InstallResultCallback
import geometry.FloatMatrix
import app.menu.MenuCallback
import app.menu.MenuInfo
import app.menu.SubMenuInfo
import app.parcel.ParcelHelper
import app.photo.OffsetChanges
import app.photo.ScanState
import app.pool.PoolEntry
import app.scan.ui.ProjectSharePanelBinding
import app.project.ui.LayoutTouchPhotoItemBinding
import app.reflect.ObjectFactory
import app.reflect.WrappingFactory
import app.reflect.types.TypeNode
import app.reflect.types.TypeWrapper
import app.scan.CameraRowParser
import app.capture2.TemplateAssets
import app.camera4.Camera2
import app.service.ClientConnection
import app.service.ServiceProxy
import app.session.SessionDataSource
import app.session.SessionHandler
import app.supply.ValueSupplier
import app.tasks.RemoteStateQueued
import app.tasks.TaskCompletionHandle
import app.tasks.continuation.SettingsContinuation
import app.telemetry.RequestPayload
import app.ui.BoundsCallback
import app.ui.ItemInfo
import app.ui.LayoutParams
import app.ui.RecyclerAnimator
import app.ui.ScrollHost
import app.ui.ViewHolder
import app.util.Preconditions
import n8.TaskUtils
import app.widget.CameraPhotoSnack
import app.widget.MenuPresenterHolder
import app.widget.SubMenuCallback
import com.evrivel.realityscan.glutil.AbstractAnimator
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.internal.measurement.m1_2
import com.google.android.gms.internal.measurement.x_2
import com.google.android.gms.internal.measurement.z0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.qd_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wd_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/**
 * mType selects behaviour only in the methods that branch on it. mResult is the payload every
 * method casts. Both are public mutable fields, so code outside the class can replace the payload
 * after construction.
 */
class MultiDispatcher(
    @JvmField var mType: Int,
    @JvmField var mResult: Any?,
) : ImageSource, ResultCallback, ConfigBuilder, SettingsContinuation, AnalyticsEventLogger,
    RemoteStateQueued, ComponentFactory, MenuCallback, FormatProvider, CompleterAttacher,
    InstallResultCallback, WrappingFactory, CommentListener, SubMenuCallback, BoundsCallback,
    CameraRowParser, ValueSupplier, ViewRootProvider, OnCompleteListener<Any?> {

    /**
     * Delegates with a null payload, then fills mResult according to the code. Code 26 and any
     * code not listed here leave the value as passed.
     */
    constructor(value: Int) : this(value, null) {

        when (value) {
            4 -> {
                // Starts empty and grows on demand; recycleEntry offers entries into it, so
                // instances built with code 4 serve as an entry pool.
                mResult = ArrayDeque<Any?>(0)
            }

            6 -> {
                // The synchronized wrapper makes each single put from putAnimation atomic, and the
                // LinkedHashMap keeps keys in insertion order.
                mResult = Collections.synchronizedMap(
                    LinkedHashMap<String, AbstractAnimator>()
                )
            }

            22 -> {
                // The lookup may yield null; findJpegLength then skips all scanning and returns
                // the full byte length.
                mResult = QuirkRegistry.quirks.get(LargeJpegImageQuirk::class.java) as LargeJpegImageQuirk?
            }

            25 -> {
                // Starts as the identity and is handed to the rotation call in parseMatrixValues
                // on every parse.
                mResult = FloatMatrix().apply { setIdentity() }
            }

            // Leaves mResult null, so get() returns null for this instance.
            26 -> {}

            else -> {
                // Same as the MutableOptionsBundle constructor with a freshly created bundle
                val config = MutableOptionsBundle.create()
                // Overwrites the passed code. For example, new MultiDispatcher(7) ends with mType
                // 2 and a fresh bundle, the same result as the bundle constructor.
                mType = 2
                mResult = config
                // Runs after mResult is assigned, so `this` in its error message already carries
                // the bundle payload.
                applyPreviewDefaults(config)
            }
        }
    }

    /**
     * Code 9 wraps the header list in an ImageHolder. extractJpegBytes casts mResult to
     * ImageHolder, so only instances built here can run it.
     */
    constructor(holder: HeaderList) : this(
        9, ImageHolder(holder)
    )

    /**
     * Same path as the default branch, but the caller's own bundle is mutated in place.
     */
    constructor(value: MutableOptionsBundle) : this(2, value as Any) {
        applyPreviewDefaults(value)
    }

    /**
     * Throws IllegalArgumentException through require when the bundle already names a target class
     * other than PreviewUseCase; an absent class or PreviewUseCase passes.
     */
    private fun applyPreviewDefaults(value: MutableOptionsBundle) {
        val objReturn = value.retrieve(TargetOptions.TARGET_CLASS, null) as Class<*>?

        require(!(objReturn != null && objReturn != PreviewUseCase::class.java)) {
            "Invalid target class configuration for $this: $objReturn"
        }
        // Capture type and target class are always overwritten. Target name and output option are
        // filled in only when they are absent.
        value.insert(UseCaseOptions.CAPTURE_TYPE, CaptureType.PREVIEW)
        value.insert(TargetOptions.TARGET_CLASS, PreviewUseCase::class.java)

        if (value.retrieve(TargetOptions.TARGET_NAME, null) == null) {
            // Produces a per-instance name such as the canonical class name, a dash and a random
            // UUID, so two bundles never share a default name.
            value.insert(TargetOptions.TARGET_NAME, PreviewUseCase::class.java.canonicalName + "-" + UUID.randomUUID())
        }
        // -1 is the default used for an absent entry. A stored value other than -1 is kept, and an
        // absent one becomes 2. A stored non-Int value makes the cast throw.
        if ((value.retrieve(ImageOutputOptions.OUTPUT_OPTION, -1) as Int) == -1) {
            value.insert(ImageOutputOptions.OUTPUT_OPTION, 2)
        }
    }


    /**
     * Synchronized on this instance so concurrent recycles do not interleave their offers. The
     * buffer and extra fields are cleared so pooled entries hold no references to the previous
     * data.
     */
    @Synchronized
    fun recycleEntry(entry: PoolEntry) {
        entry.buffer = null
        entry.extra = null
        (mResult as ArrayDeque<PoolEntry>).offer(entry)
    }

    /**
     * Valid only when mResult is an Image.Plane; the same holds for the row and pixel stride
     * getters.
     */
    override fun getPlaneBuffer(): ByteBuffer =
        (mResult as Image.Plane).buffer

    @Throws(RemoteException::class)
    override fun acceptResult(value: Any?, value2: Any?) {
        val completion = value2 as TaskCompletionHandle
        val service: x_2 = (value as ClientConnection).getService() as ServiceProxy
        val payload = mResult as RequestPayload
        val parcel: Parcel = service.a()
        ParcelHelper.writeToParcel(parcel, payload)
        try {
            service.b.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        completion.setResult(null)
    }

    /**
     * Code 11 forwards the menu to the ToolbarHolder. Every other code treats the payload as a
     * MenuPresenterHolder: for a sub-menu it first closes the root menu with false, then passes
     * the menu to the presenter's callback, if one is set.
     */
    override fun onMenuChanged(menu: MenuInfo, b: Boolean) {
        when (mType) {
            11 -> (mResult as ToolbarHolder).onMenuItemSelected(menu)
            else -> {
                if (menu is SubMenuInfo) {
                    menu.parentMenu.getRootMenu().close(false)
                }
                val callback = (mResult as MenuPresenterHolder).callback
                callback?.onMenuChanged(menu, b)
            }
        }
    }

    /**
     * Only checks the type: Void has no instances, so any non-null result throws
     * ClassCastException.
     */
    override fun onVoidResult(result: Any?) {
        result as Void?
    }

    /**
     * Builds a new object from the factory on each call; a result that is not a TypeNode throws
     * ClassCastException.
     */
    override fun wrapFuture(): Any =
        TypeWrapper((mResult as ObjectFactory).construct() as TypeNode)

    override fun getPlaneRowStride(): Int =
        (mResult as Image.Plane).rowStride

    /**
     * Expects at least 24 strings, or indexing throws; a non-numeric entry throws
     * NumberFormatException. Index 0 is passed through as text, 10 to 12 form a position, 13 and
     * 14 are passed in swapped order, 15 and 16 are each divided by 36 into a pair, 17 is one
     * float and 18 to 23 fill a six-element array.
     */
    override fun parseMatrixValues(values: List<String>): Camera2 {
        val rotation = qd_2.a(values, mResult as FloatMatrix)
        val floatL = java.lang.Float.parseFloat(values[10])
        val floatL2 = java.lang.Float.parseFloat(values[11])
        val floatL3 = java.lang.Float.parseFloat(values[12])
        // The position vector is passed as both arguments of multiplyVector, and its return value
        // is what goes into the result.
        val m = TemplateAssets.axisFlipMatrix
        val position = VectorMath.vector3(floatL, floatL2, floatL3)
        val transformed = m.multiplyVector(position, position)
        val floatL4 = java.lang.Float.parseFloat(values[13])
        val floatL5 = java.lang.Float.parseFloat(values[14])
        val floatL6 = java.lang.Float.parseFloat(values[15])
        // For example, "72" and "54" at indexes 15 and 16 give the pair (2.0, 1.5).
        val size = Pair(
            floatL6 / 36f,
            java.lang.Float.parseFloat(values[16]) / 36f
        )
        val floatL7 = java.lang.Float.parseFloat(values[17])
        return Camera2(
            values[0],
            transformed,
            rotation,
            floatL5,
            floatL4,
            size,
            floatL7,
            FloatArray(6) { java.lang.Float.parseFloat(values[18 + it]) })
    }


    /**
     * For example, a host 400 wide with 16 right padding gives 384; left padding is not subtracted
     * here.
     */
    override val freeSpace: Int
        get() = with(mResult as ScrollHost) { width - getPaddingRight() }

    /**
     * Codes 10 and 13 build a new wrapper on every call around the provider's value or the
     * holder's context. Every other code returns the payload itself.
     */
    override fun get(): Any? =
        when (mType) {
            10 ->
                SessionHandler((mResult as ValueProvider).get() as SessionDataSource)
            13 ->
                ContextComponent((mResult as ContextHolder).context as Context)
            else ->
                mResult
        }

    /**
     * Valid only when the payload is a ConstraintLayout.
     */
    override fun getRoot(): View =
        mResult as ConstraintLayout

    override fun getPlanePixelStride(): Int =
        (mResult as Image.Plane).pixelStride


    /**
     * The layout params are read twice, through params and through a second cast of the same
     * object. For example, left 100, a decor inset of 8 and a margin of 4 give 88.
     */
    override fun getDecoratedLeft(child: View): Int {
        val params: ViewGroup.MarginLayoutParams = child.layoutParams as LayoutParams
        return child.left - (child.layoutParams as LayoutParams).decorInsets.left - params.leftMargin
    }

    /**
     * Returns the same constant whatever the payload is.
     */
    override fun getFormatCode(): Int =
        24


    /**
     * Attaches the completer to the ListFutureImpl once. A second call sees a non-null completer
     * and fails the state check. The returned string is a label that embeds this instance.
     */
    override fun annotate(completer: Completer): Any {
        val future = mResult as ListFutureImpl
        Preconditions.checkState("The result can only set once!", future.completer == null)
        future.completer = completer
        return "ListFuture[$this]"
    }


    /**
     * For code 11 it forwards to the window callback with feature 108 and returns true even when
     * no callback is set. For other codes it returns false for the presenter's own menu or when
     * the presenter has no callback; otherwise it returns the callback's answer.
     */
    override fun onSubMenuOpened(menu: MenuInfo): Boolean =
        when (mType) {
            11 -> {
                val callback = (mResult as ToolbarHolder).window.callback
                callback?.onMenuOpened(108, menu)
                true
            }

            else -> {
                val presenter = mResult as MenuPresenterHolder
                if (menu !== presenter.menu) {
                    (menu as SubMenuInfo).item
                    val callback = presenter.callback
                    callback?.onSubMenuOpened(menu) ?: false
                } else {
                    false
                }
            }
        }

    /**
     * Returns the same bundle object that is held in mResult, so later inserts by a caller change
     * this instance's configuration.
     */
    override fun getConfig(): MutableOptionsBundle =
        mResult as MutableOptionsBundle

    /**
     * Maps the result code to its name; 9 and unknown codes get an empty message. Only codes 6, 7
     * and 8 are logged as errors, with value2 cast to Throwable, so value2 must be a Throwable or
     * null for those codes. Every code is stored as the receiver's result code.
     */
    override fun reportInstallResult(value: Int, value2: Any?) {
        val msg: String = when (value) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (value == 6 || value == 7 || value == 8) {
            Log.e("ProfileInstaller", msg, value2 as Throwable?)
        }
        (mResult as ProfileInstallReceiver).resultCode = value
    }

    /**
     * The text is always read, but it is copied into the description only when the binding has a
     * view model.
     */
    override fun updateComment() {
        val projectSharePanelBinding = mResult as ProjectSharePanelBinding
        val commentText = projectSharePanelBinding.editTextTwo.text.toString()
        val projectSettingsState = projectSharePanelBinding.viewModel
        if (projectSettingsState != null) {
            projectSettingsState.description = commentText
        }
    }


    /**
     * Bridges a completed Task into the pending TaskFuture. A cancelled task cancels the future
     * without interrupting it. A success or a failure is published only through a compare-and-set
     * from null, so when the future already holds a value the call changes nothing and does not
     * complete it again.
     */
    override fun onComplete(cachingTask: Task<Any?>) {
        val pendingFuture: TaskFuture = mResult as TaskFuture
        if (cachingTask.isCanceled) {
            pendingFuture.cancel(false)
            return
        } else if (cachingTask.isSuccessful) {

            // A null task result is replaced by the NULL_VALUE sentinel, because a null in the
            // future's state means not yet set.
            val taskValue: Any = cachingTask.result ?: FutureState.NULL_VALUE
            if (FutureState.CAS.compareAndSet(pendingFuture, null, taskValue)) {
                TaskFuture.complete(pendingFuture)
                return
            }
        } else {
            val taskException: Exception =
                cachingTask.exception ?: throw IllegalStateException()
            if (FutureState.CAS.compareAndSet(pendingFuture, null, FailureValue(taskException))) {
                TaskFuture.complete(pendingFuture)
            }

        }
    }

    /**
     * Closes the byte channel held as the payload when the operation fails.
     */
    override fun onFailure(throwable: Throwable) {
        (mResult as ByteArraySeekableChannel).close()
    }


    override fun getChildAt(index: Int): View =
        (mResult as ScrollHost).getChildAt(index)


    override fun getChildCount(): Int =
        (mResult as ScrollHost).getPaddingLeft()

    /**
     * Mirrors getDecoratedLeft. For example, right 300, a decor inset of 8 and a margin of 4 give
     * 312.
     */
    override fun getDecoratedRight(child: View): Int {
        val params: ViewGroup.MarginLayoutParams = child.layoutParams as LayoutParams
        return child.right + (child.layoutParams as LayoutParams).decorInsets.right + params.rightMargin
    }

    /**
     * Wraps the same bundle in read helpers each time; no copy is taken, so later changes to the
     * bundle show through.
     */
    override fun getUseCaseConfig(): UseCaseOptions =
        UseCaseConfigHelper(OptionsBundleHelper.from(mResult as MutableOptionsBundle))

    /**
     * Returns without logging when the origin or the event name is on the blocked lists. It also
     * skips the event when the bundle holds any reserved parameter key. Otherwise it adds "_r" = 1
     * to the caller's bundle, so the caller's object is changed, and then passes the event to the
     * measurement client.
     */
    override fun logEventIfAllowed(bundle: Bundle) {
        val client: ClientTelemetryProxy = mResult as ClientTelemetryProxy
        if (Filters.blockedOrigins.contains("clx") || Filters.blockedEvents.contains("_ae")) {
            return
        }
        val reservedParams = Filters.reservedParams
        var isParam = false
        // Stops at the first reserved key found, so one match is enough to suppress the event.
        for (i in 0 until reservedParams.count) {
            if (bundle.containsKey(reservedParams.get(i) as String?)) {
                isParam = true
                break
            }
        }
        if (!isParam) {
            bundle.putLong("_r", 1)
            val measurement = client.appMeasurement.measurementClient as m1_2
            measurement.a(z0_2(measurement, "clx", "_ae", bundle, 1))
        }
    }


    /**
     * Null settings only log a warning. Non-null settings initialize the report manager, start an
     * upload for its data source id and signal sendCompletion; trySetResult does not throw if that
     * was already set. Both paths return a Task already completed with null.
     */
    override fun handleAppSettings(value: Any?): Task<Void?> {
        val builder: UndoSettings? = value as UndoSettings?
        val uuidMgr: UndoManager = mResult as UndoManager
        if (builder == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return TaskUtils.forResult(null as Void?)
        }
        val reportManager = uuidMgr.reportManager as ReportManager
        ReportManager.initialize(reportManager)
        reportManager.uploader.upload(null, reportManager.dataSource.id)
        reportManager.sendCompletion.trySetResult(null)
        return TaskUtils.forResult(null as Void?)
    }

    /**
     * Replacing an existing key cancels the earlier animator with false. On the first insert under
     * a key, put returns null and nothing is cancelled.
     */
    fun putAnimation(animationKey: String, animation: AbstractAnimator) {
        val animations = mResult as MutableMap<String, AbstractAnimator>
        val previous: AbstractAnimator? = animations.put(animationKey, animation)
        previous?.cancel(false)
    }


    @Throws(Exception::class)
    fun processImageProxy(value: Any): Any {
        val image: ImageProxyHolder = value as ImageProxyHolder
        val imageHolderExtras = image.packet
        val format = imageHolderExtras.format
        val obj = imageHolderExtras.data
        return try {
            when (format) {
                // Format 35 is re-encoded to JPEG through the companion method.
                35 -> encodeYuvToJpeg(image)
                // Formats 256 and 4101 already hold compressed bytes, so those bytes are copied
                // from the plane and the format value is kept.
                256, 4101 -> extractJpegBytes(image, format)
                else -> throw IllegalArgumentException("Unexpected format: $format")
            }
        } finally {
            (obj as ImageMetadata).close()
        }
    }

    /**
     * Returns the offset just past the end-of-image marker that follows the start-of-scan segment,
     * or the full length when the check does not apply or no such marker is found.
     */
    fun findJpegLength(bytes: ByteArray): Int {
        // A null quirk skips scanning and returns the full length. Otherwise scanning runs only
        // for a listed model of the checked brand, when LargeJpegImageQuirk.b() is true, or when
        // the array exceeds 10,000,000 bytes.
        val quirk: LargeJpegImageQuirk? = mResult as LargeJpegImageQuirk?
        if (quirk != null && (("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)))
                    || LargeJpegImageQuirk.b() || bytes.size > 10000000)
        ) {
            // Index 2 skips the two-byte start-of-image marker at the front.
            var i = 2
            var end = -1
            outer@ while (true) {
                // Each segment is an FF marker byte, a type byte and a two-byte big-endian length
                // that counts itself, so the next marker is at i + length + 2. For example, a
                // segment at 2 with length 16 puts the next marker at 20.
                if (i + 4 <= bytes.size && bytes[i] == 0xFF.toByte()) {
                    var j = i + 2
                    val segmentLength =
                        ((bytes[j].toInt() and 255) shl 8) or (bytes[i + 3].toInt() and 255)
                    // Start of scan: look for the end-of-image marker
                    if (bytes[i + 1] == 0xDA.toByte()) {
                        // Scans byte by byte from just after the marker for the FF D9 pair; end is
                        // set two past j, just after the pair. Reaching the array end first yields
                        // -1.
                        while (true) {
                            end = j + 2
                            if (end > bytes.size) {
                                end = -1
                                break@outer
                            }
                            if (bytes[j] == 0xFF.toByte() && bytes[j + 1] == 0xD9.toByte()) {
                                break@outer
                            }
                            j++
                        }
                    }
                    // The length was read before the marker type was checked, and it is used only
                    // when the marker is not start-of-scan.
                    i += segmentLength + 2
                    continue
                }
                // A byte other than FF where a marker should be, or fewer than 4 bytes left, ends
                // the walk with no end marker found.
                end = -1
                break
            }
            if (end != -1) {
                return end
            }
            // Without a found end marker the whole array is kept.
            return bytes.size
        }
        return bytes.size
    }

    /**
     * Returns early when the scale is already at or above maxScale and the factor does not zoom
     * out. For example, scale 3, max 3 and factor 1.1 return, while factor 0.9 goes on.
     */
    fun onScaleChanged(mScaleFactor: Float, focusX: Float, focusY: Float) {
        val scanState = mResult as ScanState
        if (!(scanState.getScale() < scanState.maxScale) && !(mScaleFactor < 1.0f)) {
            return
        }
        val offsetChanges: OffsetChanges? = scanState.scaleChangeListener
        if (offsetChanges != null) {
            val multiplexCallback = offsetChanges as MultiplexCallback
            val cameraPhotoSnack: CameraPhotoSnack =
                multiplexCallback.binding as CameraPhotoSnack
            val layoutTouchPhotoItemBinding =
                multiplexCallback.item as LayoutTouchPhotoItemBinding
            val photoView = cameraPhotoSnack.photoView as PhotoView
            val textView = cameraPhotoSnack.textViewComment as TextView
            // 0.01 is the tolerance, so a photo scale of 1.005 counts as not zoomed.
            val zoomed = abs(photoView.scale - 1) > 0.01f
            // The comment is only shown when not zoomed and it has text
            var visibility = 0
            if (!zoomed) {
                if (textView.text.length <= 0) {
                    visibility = 8
                }
            } else {
                visibility = 8
            }
            textView.visibility = visibility
            layoutTouchPhotoItemBinding.onZoomChanged?.invoke(zoomed)
        }
        // Scales about the focus point and then recomputes the matrix from it; the comment
        // visibility above is judged from the photo view's own scale.
        scanState.scaleMatrix.postScale(mScaleFactor, mScaleFactor, focusX, focusY)
        scanState.updateMatrix()
    }


    /**
     * Marks the holder non-recyclable while it animates. When preInfo is set, postInfo must be
     * non-null or the !! throws. A position change starts a move and calls W() only if animateMove
     * returns true. Missing preInfo, or an unchanged position, makes the view fully transparent
     * and queues it as a pending addition.
     */
    fun animateChangeImpl(holder: ViewHolder, preInfo: ItemInfo?, postInfo: ItemInfo?) {
        val recyclerView = mResult as RecyclerView
        holder.setIsRecyclable(false)
        val animator = recyclerView.R0 as RecyclerAnimator
        if (preInfo != null) {
            val fromLeft = preInfo.left
            val toLeft = postInfo!!.left
            if (fromLeft != toLeft || preInfo.top != postInfo.top) {
                val animated = animator.animateMove(holder, fromLeft, preInfo.top, toLeft, postInfo.top)
                if (animated) {
                    recyclerView.W()
                }
                return
            }
        }
        animator.resetAnimation(holder)
        holder.itemView.alpha = 0.0f
        animator.pendingAdditions.add(holder)
        recyclerView.W()
    }


    /**
     * A null postInfo uses the view's current left and top as the target. A removed holder, or one
     * whose position did not change, is queued as a pending removal instead of being moved.
     */
    fun animateMoveImpl(
        holder: ViewHolder,
        preInfo: ItemInfo,
        postInfo: ItemInfo?
    ) {
        val recyclerView = mResult as RecyclerView
        recyclerView.i.unscrapView(holder)
        recyclerView.h(holder)
        holder.setIsRecyclable(false)
        val animator = recyclerView.R0 as RecyclerAnimator
        val fromLeft = preInfo.left
        val fromTop = preInfo.top
        val view = holder.itemView
        val toLeft = if (postInfo == null) view.left else postInfo.left
        val toTop = if (postInfo == null) view.top else postInfo.top
        if (holder.isRemoved() || (fromLeft == toLeft && fromTop == toTop)) {
            animator.resetAnimation(holder)
            animator.pendingRemovals.add(holder)
            recyclerView.W()
            return
        }
        // Places the view at the target while keeping its size. For example, a 50×40 view moved to
        // (10, 20) is laid out at (10, 20, 60, 60).
        view.layout(toLeft, toTop, view.width + toLeft, view.height + toTop)
        val animated = animator.animateMove(holder, fromLeft, fromTop, toLeft, toTop)
        if (animated) {
            recyclerView.W()
        }

    }

    /**
     * Copies the whole first plane into a new array. With the metadata quirk it walks the marker
     * segments from index 2. Reaching start-of-scan keeps the copy from offset 0 up to the buffer
     * limit. Malformed segments start a search for FF D8, and the copy is cut from there to the
     * limit; when no such pair exists, the full array is kept.
     */
    fun extractJpegBytes(image: ImageProxyHolder, format: Int): ProcessedImage {
        var bArrCopyOfRange: ByteArray
        val imageHolderExtras = image.packet
        val corrector = mResult as ImageHolder
        val imageProxy: ImageMetadata = imageHolderExtras.data as ImageMetadata
        val stockQuirk: IncorrectJpegMetadataQuirk? =
            corrector.incorrectJpegMetadataQuirk as IncorrectJpegMetadataQuirk?
        if (stockQuirk != null) {
            // Rewinding first makes the bulk get read from position 0, whatever earlier reads left
            // in the position.
            val byteBuffer: ByteBuffer = imageProxy.getPlanes()[0].getPlaneBuffer()
            val capacity = byteBuffer.capacity()
            bArrCopyOfRange = ByteArray(capacity)
            byteBuffer.rewind()
            byteBuffer.get(bArrCopyOfRange)
            var start = 0
            var searchIndex = 2
            var markerIndex = 2
            while (true) {
                if (markerIndex + 4 <= capacity && bArrCopyOfRange[markerIndex] == 0xFF.toByte()) {
                    // Skip over segments until the start-of-scan marker
                    if (bArrCopyOfRange[markerIndex + 1] != 0xDA.toByte()) {
                        markerIndex += (((bArrCopyOfRange[markerIndex + 2].toInt() and 255) shl 8) or
                                (bArrCopyOfRange[markerIndex + 3].toInt() and 255)) + 2
                        continue
                    }
                } else {
                    // Malformed segments: look for a start-of-image marker to begin from
                    while (true) {
                        // Checks the pair at searchIndex and searchIndex + 1. For example, junk
                        // followed by FF D8 at offset 5 gives start 5.
                        val next = searchIndex + 1
                        if (next >= capacity) {
                            start = -1
                            break
                        }
                        if (bArrCopyOfRange[searchIndex] == 0xFF.toByte() && bArrCopyOfRange[next] == 0xD8.toByte()) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }
                // The start-of-scan path reaches this point with start still 0.
                bArrCopyOfRange = Arrays.copyOfRange(bArrCopyOfRange, start, byteBuffer.limit())
                break
            }
        } else {
            val byteBuffer: ByteBuffer = imageProxy.getPlanes()[0].getPlaneBuffer()
            bArrCopyOfRange = ByteArray(byteBuffer.capacity())
            byteBuffer.rewind()
            byteBuffer.get(bArrCopyOfRange)
        }
        // The holder must carry Exif data; a null value throws at the !!.
        val exif = imageHolderExtras.exif!!
        val size: Size = imageHolderExtras.size
        val rect: Rect = imageHolderExtras.cropRect
        val rotationDegrees = imageHolderExtras.rotationDegrees

        // The crop rect and the sensor transform pass through unchanged, unlike the YUV path,
        // which rebases them to the crop.
        return ProcessedImage(
            bArrCopyOfRange,
            exif,
            format,
            size,
            rect,
            rotationDegrees,
            imageHolderExtras.sensorToBufferTransform,
            imageHolderExtras.cameraCaptureResult
        )

    }


    companion object {
        @JvmStatic
        @Throws(CompressionRatioException::class)
        fun encodeYuvToJpeg(image: ImageProxyHolder): ProcessedImage {
            val imageHolderExtras = image.packet
            val imageProxy = imageHolderExtras.data as ImageMetadata
            val rect: Rect = imageHolderExtras.cropRect
            val data: ByteArray = try {
                wd_2.c(imageProxy, rect, image.jpegQuality, imageHolderExtras.rotationDegrees)
            } catch (e: ImageEncodingException) {
                throw CompressionRatioException("Failed to encode the image to JPEG.", e)
            }

            // Exif is read back from the newly made bytes, so it describes the encoded output and
            // not the source frame.
            val exifHolder: ExifHolder = try {
                val stream = ByteArrayInputStream(data)
                ExifHolder(ExifReader(stream))
            } catch (e: IOException) {
                throw CompressionRatioException("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // Output size equals the crop size, and the crop rect is moved to the origin. For
            // example, a crop from (100, 50) to (740, 530) gives a 640×480 size and the rect (0,
            // 0, 640, 480).
            val size = Size(rect.width(), rect.height())
            val rect2 = Rect(0, 0, rect.width(), rect.height())
            val rotationDegrees = imageHolderExtras.rotationDegrees
            val matrix: Matrix = imageHolderExtras.sensorToBufferTransform
            // Works on a copy, so the holder's own transform stays unchanged. Translating by
            // (-left, -top) moves coordinates into the cropped buffer, for example by (-100, -50)
            // for the crop above.
            val matrix2 = Matrix(matrix)
            matrix2.postTranslate((-rect.left).toFloat(), (-rect.top).toFloat())
            return ProcessedImage(
                data, exifHolder, 256, size, rect2, rotationDegrees, matrix2, imageHolderExtras.cameraCaptureResult
            )

        }
    }


}
