/*
 * Wraps a single payload chosen by an integer kind and implements many unrelated interfaces by
 * casting that payload to whatever type each method needs. Each constructor fixes the kind and
 * payload, such as a route planner, a view controller, a camera device wrapper or an id array. A
 * method therefore works only on an instance whose payload has the type it casts to; otherwise it
 * throws ClassCastException. The methods cover route finding with retries, byte reading from an
 * InputStream, window-inset handling, loader creation, measurement session bookkeeping,
 * event-listener registration and the auto-capture label. Apart from kind and payload, the class
 * holds no state.
 */
package app.scan.ui

import android.app.ActivityManager
import android.content.res.AssetManager
import android.hardware.camera2.CameraDevice
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.constraintlayout.widget.ConstraintLayout

import adapters.ControllerLoader
import analytics.MeasurementEventListener
import binding.ItemViewHolderBase
import camera.CameraDeviceCompatApi28
import camera.CameraDeviceCompatBase
import camera.CameraStateCallback
import app.camera2.ObjectHolder
import com.bumptech.glide.load.data.d_2
import com.bumptech.glide.load.data.j_2
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.DeferredTask
import com.evrivel.realityscan.util.ChangeNotifier
import common.ProjectShareState
import completion.Completer
import app.executor.CloseableExecutorService
import insets.OnApplyWindowInsetsListener
import insets.VersionedController
import insets.WindowInsetsCompat
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Objects
import loader.AssetFetcherFactory
import loader.LoadRequest
import loader.Loader
import loader.LoaderFactory
import loader.ResourceFetcherImpl
import measurement.ConsentCodec
import measurement.ConsentStatus
import measurement.MeasurementHost
import measurement.SessionComponent
import provider.ValueProvider
import quirks.QuirkLookup
import reader.ByteReader
import reader.EndOfFileException
import route.ExchangeFinder
import route.RealConnection
import route.RoutePlanner
import scan.AutoCaptureActive
import scan.AutoCaptureOff
import scan.AutoCaptureOn
import scan.AutoCaptureUnavailable
import app.scan.CaptureViewModel
import app.scan.ScanBaseActivity
import state.RemoteState
import state.RemoteStateOwner
import tasks.TaskBundle
import tasks.TaskHandler
import widget.TransientBar

/**
 * kind changes behaviour only in createLoader; every other method relies on the payload's type
 * alone.
 */
open class ServiceDispatcher(
    val kind: Int,
    val payload: Any?,
) : ItemViewHolderBase, ExchangeFinder, ValueProvider, LoaderFactory, AssetFetcherFactory, ByteReader,
    RemoteStateOwner, OnApplyWindowInsetsListener {

    /**
     * Takes its arguments in the opposite order to the primary constructor and discards extra.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(payload: Any?, kind: Int, extra: Any?) : this(kind, payload)

    /**
     * Kind 1 holds a RoutePlanner, which getRoutePlanner and nextRoute cast back.
     */
    constructor(routePlanner: RoutePlanner) : this(1, routePlanner)

    /**
     * Kind 14 holds an id array. A ChangeNotifier is set to observe a copy of those ids with a
     * DeferredTask tied to this dispatcher, and it is attached to the state through addNotifier.
     */
    constructor(
        context: ScanBaseActivity,
        state: CaptureViewModel,
    ) : this(14, intArrayOf(22, 141, 142)) {
        val notifier = ChangeNotifier().apply {
            observe(ids().copyOf(), DeferredTask(state, this@ServiceDispatcher, context, 7))
        }
        state.addNotifier(notifier)
    }

    /**
     * Kind 22 holds an inset controller for the view. On API 30 and above it is the versioned
     * controller, which also gets hostView set; on older versions it is a plain Controller.
     */
    constructor(view: View) : this(
        22,
        if (Build.VERSION.SDK_INT >= 30) VersionedController(21, view).apply { hostView = view }
        else Controller(21, view),
    )

    /**
     * The payload comes from createPayload, which maps the kind to a new container, a controller
     * or a quirk.
     */
    constructor(i: Int) : this(i, createPayload(i))

    /**
     * Kind 8 wraps the camera device. API 28 and above uses the Api28 compat with the device
     * null-checked; older versions use the base compat with a state callback bound to the handler.
     */
    constructor(device: CameraDevice, handler: Handler) : this(
        8,
        if (Build.VERSION.SDK_INT >= 28) CameraDeviceCompatApi28(Objects.requireNonNull(device), null)
        else CameraDeviceCompatBase(device, CameraStateCallback(handler)),
    )

    /**
     * The request is ignored. Kind 9 expects an AssetManager payload, and every other kind expects
     * a Controller payload.
     */
    override fun createLoader(x: LoadRequest): Loader =
        when (kind) {
            9 -> ResourceFetcherImpl(payload as AssetManager, 0, this)
            else -> ControllerLoader(payload as Controller)
        }

    /**
     * Completes the payload controller's target with null; the target must be a Completer.
     */
    fun reset() {
        ((payload as Controller).target as Completer).complete(null)
    }

    /** Maps the auto-capture mode of the given state to its label resource. */
    fun autoCaptureLabel(state: CaptureViewModel): Int {
        // Off and Unavailable both give the off label, and On gives the on label. Any
        // AutoCaptureActive instance gives the active label, and any other mode throws
        // NoWhenBranchMatchedException.
        val mode = state.autoCaptureMode()
        if (mode != AutoCaptureOff && mode != AutoCaptureUnavailable) {
            if (mode == AutoCaptureOn) {
                return R.string.scan_autoCapture_on
            }
            if (mode !is AutoCaptureActive) {
                throw NoWhenBranchMatchedException()
            }
            return R.string.scan_autoCapture_active
        }
        return R.string.scan_autoCapture_off
    }

    /**
     * Valid only for instances built with an IntArray payload, such as the kind 14 constructor.
     */
    fun ids(): IntArray = payload as IntArray

    /**
     * Copies the left, top and right system insets into the TransientBar payload and updates its
     * margins. The bottom inset is not applied, and the same insets object is returned.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val e = this.payload as TransientBar
        e.insetLeft = insets.getSystemWindowInsetLeft()
        e.insetTop = insets.getSystemWindowInsetTop()
        e.insetRight = insets.getSystemWindowInsetRight()
        e.updateMargins()
        return insets
    }

    override fun getRoot(): View = payload as ConstraintLayout

    /**
     * Registers a listener at most once. Under the lock on the payload's list c, a listener
     * already paired there causes a warning and a return. Otherwise a new wrapper is paired with
     * the listener, added to the list, and used for the rest of the method.
     */
    fun registerEventListener(listener: MeasurementEventListener) {
        val e = payload as com.google.android.gms.internal.measurement.m1_2
        val c2 = e.c
        val wrapper = synchronized(c2) {
            for (i1 in 0 until c2.size) {
                if (listener == (c2[i1] as Pair<*, *>).first) {
                    Log.w("FA", "OnEventListener already registered.")
                    return
                }
            }
            val j = com.google.android.gms.internal.measurement.j1_2(listener)
            c2.add(Pair(listener, j))
            j
        }
        // When f is non-null, registration is tried directly on the calling thread. The listed
        // exception types fall through to the queued retry below, and any other exception
        // propagates.
        val f = e.f
        if (f != null) {
            try {
                f.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e1: Exception) {
                if (e1 !is RemoteException && e1 !is BadParcelableException && e1 !is IllegalArgumentException &&
                    e1 !is IllegalStateException && e1 !is NetworkOnMainThreadException &&
                    e1 !is NullPointerException && e1 !is SecurityException &&
                    e1 !is UnsupportedOperationException
                ) {
                    throw e1
                }
                Log.w(
                    "FA",
                    "Failed to register event listener on calling thread. Trying again on the dynamite thread.",
                )
            }
        }
        // Reached when f is null or direct registration failed; a task carrying the same wrapper
        // is handed to e.a.
        e.a(com.google.android.gms.internal.measurement.y0_2(e, wrapper, 3))
    }

    /**
     * If the stored session has expired at the current time, the method flags a new session. It
     * starts one right away only when the process importance is 100, ActivityManager's foreground
     * value; otherwise the flag stays set for onSessionTick.
     */
    fun checkAppInForeground() {
        val e = payload as SessionComponent
        e.checkOnWorkerThread()
        val e1 = e.host as MeasurementHost
        val prefs = e1.prefs
        MeasurementHost.checkPrefs(prefs)
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            val prefs2 = e1.prefs
            MeasurementHost.checkPrefs(prefs2)
            prefs2.startNewSession.set(true)
            val myMemoryState = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(myMemoryState)
            if (myMemoryState.importance == 100) {
                val log = e1.logger
                MeasurementHost.checkLogger(log)
                log.verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Records activity at l1. An expired session sets the new-session flag and resets the session
     * store. Then lastActivityTime is updated, and a session is started if the flag is set,
     * including a flag left by checkAppInForeground.
     */
    fun onSessionTick(l1: Long) {
        val e = payload as SessionComponent
        e.checkOnWorkerThread()
        e.checkInitialized()
        val e1 = e.host as MeasurementHost
        val w1 = e1.prefs
        MeasurementHost.checkPrefs(w1)
        if (w1.isSessionExpired(l1)) {
            MeasurementHost.checkPrefs(w1)
            w1.startNewSession.set(true)
            e1.sessionStore().resetSession()
        }
        MeasurementHost.checkPrefs(w1)
        w1.lastActivityTime.set(l1)
        if (w1.startNewSession.get()) {
            startSession(l1)
        }
    }

    /**
     * Does nothing unless the host is enabled. The session id is l1 converted to whole seconds, so
     * 5000 ms gives 5. The id is set as a user property and stored, and a start event carrying it
     * is logged. A second event follows when a non-empty referrer is stored.
     */
    fun startSession(l1: Long) {
        val e = payload as SessionComponent
        e.checkOnWorkerThread()
        val e1 = e.host as MeasurementHost
        if (e1.isEnabled()) {
            val prefs = e1.prefs
            MeasurementHost.checkPrefs(prefs)
            prefs.lastActivityTime.set(l1)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = e1.logger
            MeasurementHost.checkLogger(log)
            log.verbose.logWith(elapsedRealtime, "Session started, time")
            val l2 = l1 / 1000
            val l3: Long = l2
            val o0 = e1.recorder
            MeasurementHost.checkRecorder(o0)
            o0.setUserProperty(l1, l3, "auto", "_sid")
            MeasurementHost.checkPrefs(prefs)
            prefs.sessionId.set(l2)
            // Clearing the flag keeps onSessionTick from starting another session until an expiry
            // sets the flag again.
            prefs.startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", l2)
            MeasurementHost.checkRecorder(o0)
            o0.logEvent(l1, bundle, "auto", "_s")
            val s1 = prefs.sessionReferrer.get()
            if (!TextUtils.isEmpty(s1)) {
                val bundle1 = Bundle()
                bundle1.putString("_ffr", s1)
                MeasurementHost.checkRecorder(o0)
                o0.logEvent(l1, bundle1, "auto", "_ssr")
            }
        }
    }

    override fun getRoutePlanner(): RoutePlanner = payload as RoutePlanner

    /**
     * Loops until the call is canceled. A plan that is not ready connects TCP, then TLS if TCP
     * produced neither a follow-up plan nor an error. An error is thrown into the catch. A
     * follow-up plan goes to the front of the deferred plans and is tried next. Otherwise the
     * plan's success result is returned.
     */
    override fun nextRoute(): RealConnection {
        var firstFailure: IOException? = null
        while (!getRoutePlanner().call.canceled) {
            try {
                val plan = getRoutePlanner().plan()
                if (!plan.isReady()) {
                    var result = plan.connectTcp()
                    if (result.nextPlan == null && result.throwable == null) {
                        result = plan.connectTlsEtc()
                    }
                    val b = result.nextPlan
                    val c2 = result.throwable
                    if (c2 != null) {
                        throw c2
                    }
                    if (b != null) {
                        getRoutePlanner().deferredPlans.addFirst(b)
                        continue
                    }
                }
                return plan.handleSuccess()
            } catch (e1: IOException) {
                if (firstFailure == null) {
                    firstFailure = e1
                } else {
                    firstFailure!!.addSuppressed(e1)
                }
                if (!getRoutePlanner().hasNext(null)) {
                    throw firstFailure!!
                }
            }
        }
        // Reached only when a loop check finds the call canceled.
        throw IOException("Canceled")
    }

    /**
     * A negative count skips nothing. When InputStream.skip makes no progress, one byte is read to
     * tell end of stream from a stalled skip. For example, skipping 10 with 4 bytes left skips 4,
     * then read returns -1 and 4 is returned.
     */
    override fun skip(l1: Long): Long {
        val e = payload as InputStream
        if (l1 < 0) return 0L
        var l2 = l1
        while (l2 > 0L) {
            var skip = e.skip(l2)
            if (skip <= 0) {
                if (e.read() == -1) {
                    break
                }
                skip = 1L
            }
            l2 -= skip
        }
        return l1 - l2
    }

    /**
     * Reads one byte, 0 to 255, and returns it as a Short; end of stream throws
     * EndOfFileException.
     */
    override fun readShort(): Short {
        val read = (payload as InputStream).read()
        return if (read == -1) throw EndOfFileException() else read.toShort()
    }

    /**
     * Combines two single bytes big-endian, so 0x12 followed by 0x34 gives 0x1234.
     */
    override fun readUnsignedShort(): Int {
        val port = readShort().toInt()
        return (port shl 0x08) or readShort().toInt()
    }

    /**
     * Fills bs from offset 0 until i1 bytes are read or the stream ends, and returns the count
     * read. Only an end of stream before any byte throws. With i1 of zero, nothing is read and 0
     * is returned.
     */
    override fun readFully(bs: ByteArray, i1: Int): Int {
        val i2 = 0
        var i2var: Int
        var readVar: Int
        i2var = i2
        readVar = 0
        while (i2var < i1) {
            readVar = (payload as InputStream).read(bs, i2var, i1 - i2var)
            if (readVar == -1) {
                break
            }
            i2var += readVar
        }
        if (i2var == i2 && readVar == -1) {
            throw EndOfFileException()
        }
        return i2var
    }

    /**
     * Requires a RemoteState payload.
     */
    override fun asSource(): RemoteState = payload as RemoteState

    /**
     * Copies the state's four executors, two handlers and holder into a TaskBundle, casting each
     * one to its concrete type.
     */
    override fun toSnapshot(): Any {
        val state = payload as ProjectShareState
        return TaskBundle(
            state.ioExecutor as CloseableExecutorService,
            state.diskExecutor as CloseableExecutorService,
            state.networkExecutor as CloseableExecutorService,
            state.animationExecutor as CloseableExecutorService,
            state.primaryHandler as TaskHandler,
            state.secondaryHandler as TaskHandler,
            state.holder as ObjectHolder,
        )
    }

    /**
     * Ignores the dispatcher's own kind and payload and builds the fetcher from the given manager
     * and string.
     */
    override fun createAssetLoader(manager: AssetManager, s1: String): d_2 =
        j_2(manager, s1, 0)

    companion object {
        // Kinds 10, 13, 15, 16 and 19 get a map, a controller or a quirk from the current quirk
        // lookup; the nullable casts allow a missing quirk to become a null payload. Every other
        // kind gets an empty ArrayDeque.
        private fun createPayload(i1: Int): Any? =
            when (i1) {
                10 -> HashMap<Any?, Any?>()
                13 -> Controller(9)
                15 -> QuirkLookup.current.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
                    as ExtraSupportedSurfaceCombinationsQuirk?
                16 -> QuirkLookup.current.get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
                19 -> Controller(20)
                else -> ArrayDeque<Any>()
            }

        @JvmStatic
        fun forSingleChar(s1: String?): ServiceDispatcher {
            val iterator =
                if (!TextUtils.isEmpty(s1) && s1!!.length <= 1) ConsentCodec.fromChar(s1[0])
                else ConsentStatus.UNINITIALIZED
            return ServiceDispatcher(11, iterator)
        }
    }
}
