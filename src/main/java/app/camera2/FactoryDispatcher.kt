/*
 * Bundles many small callbacks behind one class: an instance is built with a kind and then used
 * through one of its interfaces. Only notifyListener, apply, create, construct and configureTab
 * read kind; every other method behaves the same for all kinds. Branches cast their input to the
 * type they handle, so a kind paired with the wrong input fails with ClassCastException.
 */
package app.camera2

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import app.components.ComponentFactory
import app.components.QualifiedType
import app.crashreport.CrashReport
import app.encoding.ValueTransform
import app.functional.Mapper
import app.inject.DeferredHandler
import app.inject.DeferredValue
import app.insets.InsetsListener
import app.insets.InsetsSnapshot
import app.json.InstanceFactory
import app.json.OrderedTreeMap
import app.pipeline.DependencyContainer
import app.reportjson.ReportJsonEncoding
import app.sessions.SessionEvent
import app.sessions.SessionEventSender
import app.sessions.SessionEvents
import app.settings.SettingsFailureListener
import app.surfaces.SurfaceCleanup
import app.tabs.TabConfigurator
import app.tabs.TabEntry
import app.transitions.ListenerNotifier
import app.transitions.TransitionEvents
import app.transitions.TransitionHandle
import app.transportapi.PayloadTransformer
import app.transportapi.ScheduleCallback
import app.useragent.LibraryVersionComponent
import app.useragent.UserAgentPublisher
import app.useragent.VersionRegistry
import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import java.nio.charset.Charset
import java.util.LinkedHashMap
import java.util.Objects
import kotlin.text.Charsets

class FactoryDispatcher(val kind: Int) : Mapper,
    ValueTransform,
    DeferredHandler,
    SettingsFailureListener,
    OnCompleteListener<Any?>,
    ListenerNotifier,
    ComponentFactory,
    ScheduleCallback,
    PayloadTransformer,
    PreviewSurfaceProvider,
    TabConfigurator,
    InsetsListener,
    InstanceFactory {

    /**
     * eventSender is not stored; the result is a plain kind 11 instance, whose apply encodes
     * session events.
     */
    constructor(eventSender: SessionEventSender) : this(11)

    /**
     * Kinds 5 to 8 select start, end, cancel and pause in that order; every other kind, including
     * 0, resumes.
     */
    override fun notifyListener(listener: TransitionEvents, transition: TransitionHandle) {
        when (this.kind) {
            5 -> listener.onStart(transition)
            6 -> listener.onEnd(transition)
            7 -> listener.onCancel(transition)
            8 -> listener.onPause()
            else -> listener.onResume()
        }
    }

    /**
     * Kind 11 encodes a SessionEvent and kind 15 returns its input unchanged. Every kind other
     * than 0, 11 and 15 must receive a CrashReport, which is JSON-encoded and returned as UTF-8
     * bytes.
     */
    override fun apply(obj: Any?): Any? {
        when (this.kind) {
            0 -> {
                val list = obj as List<*>?
                return null
            }
            11 -> {
                val event = obj as SessionEvent
                val encoded = SessionEvents.ENCODER.encode(event)
                return encoded.toByteArray(Charsets.UTF_8)
            }
            15 -> return obj
            else -> {
                val report = obj as CrashReport
                return ReportJsonEncoding.ENCODER.encode(report).toByteArray(Charset.forName("UTF-8"))
            }
        }
    }

    override fun onSchedule(exception: Exception?) {
    }

    override fun configureTab(tab: TabEntry) {
        when (this.kind) {
            25 -> {
                tab.view.setClickable(false)
            }
            else -> {
                tab.view.setClickable(false)
            }
        }
    }

    /**
     * Provides an offscreen preview target: a SurfaceTexture sized to the requested width and
     * height, detached from the current GL context and wrapped in a Surface. The texture is handed
     * to SurfaceCleanup together with the surface built from it.
     */
    override fun onSurfaceRequested(request: PreviewSurfaceRequest) {
        val surfaceTexture = SurfaceTexture(0)
        surfaceTexture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        request.provideSurface(
            surface,
            xb_2.a(),
            SurfaceCleanup(surface, 0, surfaceTexture)
        )
    }

    /**
     * Kind 10 collects the library version components and pairs them with the shared
     * VersionRegistry, which is created lazily with double-checked locking. instance is read again
     * inside the lock, so two threads that both pass the first null check still create only one
     * registry.
     */
    override fun create(container: DependencyContainer): Any? = when (this.kind) {
        10 -> {
            val versions = container.setOf(QualifiedType.unqualified(LibraryVersionComponent::class.java))
            var registry = VersionRegistry.instance
            if (registry == null) {
                synchronized(VersionRegistry::class.java) {
                    registry = VersionRegistry.instance
                    if (registry == null) {
                        registry = VersionRegistry(0)
                        VersionRegistry.instance = registry
                    }
                }
            }
            UserAgentPublisher(versions, registry!!)
        }
        13 -> FirebaseSessionsRegistrar.b(container)
        else -> FirebaseSessionsRegistrar.a(container)
    }

    /**
     * Kind 28 builds an OrderedTreeMap with true; every other kind builds a LinkedHashMap, which
     * keeps insertion order.
     */
    override fun construct(): Any = when (this.kind) {
        28 -> OrderedTreeMap<Any, Any>(true)
        else -> LinkedHashMap<Any, Any>()
    }

    override fun handle(provider: DeferredValue) {
        Objects.requireNonNull(provider.get())
        throw ClassCastException()
    }

    override fun onSettingsError(e: Exception?) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", e)
    }

    override fun onComplete(it: Task<Any?>) = Unit

    /**
     * Moves the view down by the top of the type 1 insets, applied as its top margin; the layout
     * params must be MarginLayoutParams or the cast throws. Reassigning layoutParams makes the
     * view request a new layout, and CONSUMED is returned instead of windowInsets.
     */
    override fun onApplyInsets(view: View, windowInsets: InsetsSnapshot): InsetsSnapshot {
        val statusBars = windowInsets.impl.insets(1)
        val layoutParams = view.layoutParams
        val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = statusBars.top
        view.layoutParams = marginLayoutParams
        return InsetsSnapshot.CONSUMED
    }
}
