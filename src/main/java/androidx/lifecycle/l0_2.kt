/*
 * Runs one of thirty resumable coroutine bodies, selected by caseIndex. The bodies cover panel
 * layout, session messages, GL buffer uploads, project capture reloads and sync, a share request,
 * sessions settings and config caching, EULA screens, a queued-message receive loop, guarded
 * preference edits, and capture export and display. k copies the captured values into a fresh
 * instance bound to a completion, invoke builds that copy and starts it with o(Unit), and o is the
 * body that is re-entered after each suspension. Each body keeps its resume point in label: it
 * sets label to the next step before any call that may return the suspended marker, and an
 * unexpected label throws the 'resume before invoke' error. State that must outlive a suspension
 * is parked in the mutable first field, so several bodies overwrite first while they run.
 */
package androidx.lifecycle

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.evrivel.realityscan.EulaActivity
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.Eula
import com.evrivel.realityscan.api.functions.ApiSessionState
import com.evrivel.realityscan.api.functions.DispatchingFunction0
import com.evrivel.realityscan.api.functions.RcSessionState
import com.evrivel.realityscan.api.functions.SessionDetailsUpdate
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsRequest
import com.evrivel.realityscan.glutil.BufferUploadTask
import com.evrivel.realityscan.glutil.GlBuffer
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.project.data.CaptureEntry
import com.evrivel.realityscan.project.data.CapturesChanged
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectSync
import com.evrivel.realityscan.project.data.ProjectUploadWorker
import com.evrivel.realityscan.project.data.UploadStateChanged
import com.evrivel.realityscan.sketchfab.SketchfabShare
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.evrivel.realityscan.view.SelectionToolLayout
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.sf_2
import java.util.Objects
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject
import app.project.ui.ShareActions

/**
 * Suspend lambda shared by several call sites: [caseIndex] picks the body that runs,
 * [first] and [second] hold the values it captured.
 */
@Suppress("UNCHECKED_CAST")
class l0_2 private constructor(
    @JvmField val caseIndex: Int,
    @JvmField var first: Any?,
    @JvmField val second: Any?,
    completion: xd.a_2?
) : zd.i(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point read by o on every entry. A new instance always starts at 0, so each run needs
     * its own copy from k rather than a reused instance.
     */
    @JvmField
    var label = 0

    /**
     * Used by the cases that capture two values; caseIndex comes last here but is passed first to
     * the primary constructor.
     */
    constructor(first: Any?, second: Any?, completion: xd.a_2?, caseIndex: Int) :
        this(caseIndex, first, second, completion)

    /**
     * Leaves first null. Cases 0, 5, 12, 15, 23 and 27 get first from the value passed to k, while
     * cases such as 7 and 18 fill first themselves before suspending.
     */
    constructor(second: Any?, completion: xd.a_2?, caseIndex: Int) :
        this(caseIndex, null, second, completion)

    /**
     * The function goes into second and the other value into first. Cases 24 and 25 rely on this
     * swapped order when they read the block from second.
     */
    constructor(function: Function2<*, *, *>, first: Any?, completion: xd.a_2?, caseIndex: Int) :
        this(caseIndex, first, function, completion)

    /**
     * Fixes caseIndex at 14, with the function stored as first and the m2.d_2 value as second.
     */
    constructor(function: Function2<*, *, *>, state: m2.d_2, completion: xd.a_2?) :
        this(14, function as zd.i, state, completion)

    /**
     * Fixes caseIndex at 22, leaving first null until k supplies the preferences value.
     */
    constructor(function: Function2<*, *, *>, completion: xd.a_2?) :
        this(22, null, function as zd.i, completion)

    /**
     * Builds the instance that actually runs for a completion. Most cases copy first and second
     * across unchanged. Cases 0, 5, 12, 15, 22, 23 and 27 keep only second and take value as their
     * new first, so value is what their body reads. Any caseIndex above 28 falls to the else
     * branch and is rebuilt as case 29.
     */
    override fun k(value: Any?, completion: xd.a_2): xd.a_2 = when (caseIndex) {
        0 -> {
            val lambda = l0_2(second as Function2<*, *, *>, completion, 0)
            lambda.first = value
            lambda
        }
        1 -> l0_2(first as CollapsiblePanelLayout, second as c7.i0_2, completion, 1)
        2 -> l0_2(first as ApiSessionState, second as RcSessionState, completion, 2)
        3 -> l0_2(first as UcsRequest, second as RcSessionState, completion, 3)
        4 -> l0_2(first as GlBuffer, second as FloatArray, completion, 4)
        5 -> {
            val lambda = l0_2(second as Function1<*, *>, completion, 5)
            lambda.first = value
            lambda
        }
        6 -> l0_2(second as LocalProject, completion, 6)
        7 -> l0_2(second as ProjectSync, completion, 7)
        8 -> l0_2(first as LocalProject, second as ProjectUploadWorker, completion, 8)
        9 -> l0_2(first as a0.x_2, second as SketchfabShare, completion, 9)
        10 -> l0_2(first as fc.n_2, second as fc.s0_2, completion, 10)
        11 -> l0_2(first as fc.y0_2, second as fc.f0_2, completion, 11)
        12 -> {
            val lambda = l0_2(second as ic.d_2, completion, 12)
            lambda.first = value
            lambda
        }
        13 -> l0_2(first as j3.b_2, second as Uri, completion, 13)
        // Goes through the dedicated constructor, which sets caseIndex back to 14 itself.
        14 -> l0_2((first as zd.i) as Function2<*, *, *>, second as m2.d_2, completion)
        15 -> {
            val lambda = l0_2(second as m2.e0_2, completion, 15)
            lambda.first = value
            lambda
        }
        16 -> l0_2(second as a0.x_2, completion, 16)
        17 -> l0_2(first as EulaActivity, second as Eula, completion, 17)
        18 -> l0_2(second as EulaActivity, completion, 18)
        19 -> l0_2(first as OnboardingActivity, second as a0.x_2, completion, 19)
        20 -> l0_2(first as o3.i0_2, second as Function0<*>, completion, 20)
        21 -> l0_2(first as ob.c_2, second as Function1<*, *>, completion, 21)
        22 -> {
            val lambda = l0_2((second as zd.i) as Function2<*, *, *>, completion)
            lambda.first = value
            lambda
        }
        23 -> {
            val lambda = l0_2(second as ob.b_2, completion, 23)
            lambda.first = value
            lambda
        }
        24 -> l0_2(second as Function2<*, *, *>, first as q3.s_2, completion, 24)
        25 -> l0_2(second as Function2<*, *, *>, first as ie.g0_2, completion, 25)
        26 -> l0_2(first as q4.d_2, second as ue.t_2, completion, 26)
        27 -> {
            val lambda = l0_2(second as r4.b_2, completion, 27)
            lambda.first = value
            lambda
        }
        28 -> l0_2(first as CaptureDetailActivity, second as LocalProject, completion, 28)
        else -> l0_2(first as CaptureDetailActivity, second as ie.g0_2, completion, 29)
    }

    /**
     * The branches differ only in the checked cast applied to p1, so a non-null p1 of another type
     * throws ClassCastException before any body runs. Each branch makes a fresh copy with k and
     * starts it at once with o(Unit), so the return value is either the body's final result or the
     * suspended marker.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (caseIndex) {
        12 -> (k(p1 as JSONObject?, p2 as xd.a_2) as l0_2).o(Unit)
        15 -> (k(p1 as m2.s0_2?, p2 as xd.a_2) as l0_2).o(Unit)
        22, 23 -> (k(p1 as q2.b_2?, p2 as xd.a_2) as l0_2).o(Unit)
        27 -> (k(p1 as ue.t_2?, p2 as xd.a_2) as l0_2).o(Unit)
        else -> (k(p1 as se.z_2?, p2 as xd.a_2) as l0_2).o(Unit)
    }

    /**
     * The outer when picks the body by caseIndex. Inside each body, label decides whether to start
     * or to continue after a suspension, and result carries the value the suspended call resumed
     * with.
     */
    override fun o(result: Any?): Any? {
        // Each call that may suspend is compared by identity against this marker. Returning it
        // hands control back, and a later call to o continues at the step named by label.
        val suspended = yd.a_2.COROUTINE_SUSPENDED
        when (caseIndex) {
            // Calls the block in second with first as its argument and this as its continuation.
            // The block's own return value is dropped, and the body always finishes with Unit.
            0 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val scope = first as se.z_2?
                        val block = second as Function2<Any?, Any?, Any?>
                        label = 1
                        if (block.invoke(scope, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            1 -> {
                val panelController = second as c7.i0_2
                val layout = first as CollapsiblePanelLayout
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        // A height of 0 means there is nothing to report yet. The body suspends on
                        // g0_2.a only in that case and otherwise goes straight on to the height
                        // report below.
                        if (layout.height == 0) {
                            label = 1
                            if (g0_2.a(layout, this) === suspended) return suspended
                        }
                    }
                    1 -> n8.e0_2.b(result)
                    2 -> {
                        n8.e0_2.b(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The height callback is optional. When e is null, the report is skipped but the
                // call to d still runs.
                val onHeightChanged = panelController.e
                if (onHeightChanged != null) {
                    // The reported value is the height minus the collapse amount; for example, a
                    // height of 600 with collapseDelta 150 reports 450.
                    val height = layout.height - layout.collapseDelta
                    onHeightChanged.invoke(height)
                }
                label = 2
                // label is set to 2 beforehand, so a resumed run enters the label 2 branch and
                // returns Unit without reporting the height a second time.
                if (panelController.d(layout, true, false, this) === suspended) return suspended
                return Unit
            }

            // This body returns the suspended marker whatever listen returns. It therefore
            // finishes only when this continuation is resumed from elsewhere, after which label 1
            // returns Unit.
            2 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val state = first as ApiSessionState
                        val session = second as RcSessionState
                        label = 1
                        ApiSessionState.listen(state, session, this)
                        return suspended
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Sends one request over the session socket and waits for its reply. The request is
            // serialized, wrapped as {"msgId": <random UUID>, <request name>: <params>}, and its
            // callback is registered in pendingRequests. The body then returns whatever
            // continuation.u() yields, and when resumed at label 1 it returns the resumed result
            // as the reply.
            3 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val request = first as UcsRequest
                        val session = second as RcSessionState
                        label = 1
                        // This continuation is the one the callback receives, so the reply reaches
                        // this body through it rather than through a return value.
                        val continuation = se.k_2(1, yd.f.b(this))
                        continuation.v()
                        // The serialized string is parsed back into a JSONObject so it can be
                        // nested under the request name inside the outgoing message.
                        val serialized = n6.b_2.b.g(request)
                        val params = JSONObject(serialized)
                        val msgName = request.name.name
                        val callback = a7.i0_2(continuation, 1, request)
                        val pending = session.pendingRequests
                        // A fresh random id keys each request, so two identical requests do not
                        // overwrite each other's callback.
                        val msgId = UUID.randomUUID().toString()
                        val message = JSONObject()
                        message.put("msgId", msgId)
                        message.put(msgName, params)
                        // The callback is registered before the message is sent. A reply that
                        // arrives during or right after the send can therefore already find it.
                        pending.put(msgId, callback)
                        // Asset uploads are also answered under their blob id.
                        if (msgName == "submitAssetRequest") {
                            // Each nested object is optional. If assetInfo or blobInfo is missing,
                            // only the msgId registration remains.
                            val assetInfo = params.optJSONObject("assetInfo")
                            if (assetInfo != null) {
                                val blobInfo = assetInfo.optJSONObject("blobInfo")
                                if (blobInfo != null) {
                                    val blobId = blobInfo.optString("blobId")
                                    if (blobId != null) {
                                        pending.put(blobId, callback)
                                    }
                                }
                            }
                        }
                        if (!message.has("rcMessage")) {
                            message.toString()
                        }
                        // With no socket, nothing is sent, but the callback stays registered under
                        // msgId and the body still waits on the continuation.
                        val socket = session.socket
                        if (socket != null) {
                            socket.k("msg", message)
                        }
                        return continuation.u()
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Uploads a float array into a GL buffer as a number of vertices.
            4 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val buffer = first as GlBuffer
                        val data = second as FloatArray
                        // Integer division drops any incomplete vertex; for example, 14 floats at
                        // 3 components per vertex give a count of 4.
                        val count = data.size / buffer.componentsPerVertex
                        val upload = BufferUploadTask(data, buffer, null)
                        label = 1
                        if (buffer.upload(count, upload, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Runs the block in second with this as its continuation and returns the block's
            // value. Any Exception, whether thrown at the start or delivered on resume, is logged
            // under the OffScreenRendering tag, handed to h0_2.a(), and answered with null instead
            // of being rethrown.
            5 -> {
                val scope = first as se.z_2
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                // At label 1 the resumed result is handled inside the try, unlike at label 0, so
                // an exception raised on resume reaches the same handler.
                try {
                    if (label == 1) {
                        n8.e0_2.b(result)
                        return result
                    }
                    val block = second as Function1<Any?, Any?>
                    // The scope is written back into first so the catch block can still read it
                    // after a suspension.
                    first = scope
                    label = 1
                    val value = block.invoke(this)
                    if (value === suspended) return suspended
                    return value
                } catch (exception: Exception) {
                    // This call runs before the logging, so the log line and the h0_2 reports come
                    // only after it returns normally.
                    se.c0_2.n(scope.e())
                    Log.e("OffScreenRendering", "Off screen GLThread execution failed", exception)
                    h0_2.a().a("Off screen GLThread execution failed")
                    h0_2.a().b(exception)
                    return null
                }
            }

            // Reloads a project's captures and reports the ones whose status changed. It first
            // snapshots id to status, then deletes the state file, clears any active upload, loads
            // again, and publishes the entries whose status differs. For example, a snapshot {a:
            // S1, b: S2} followed by a reload with {a: S1, b: S3} publishes only b.
            6 -> {
                val project = second as LocalProject
                val stateFile = project.stateFile
                val states: Map<Any?, Any?>
                val reloaded: Any?
                if (label == 2) {
                    states = first as LinkedHashMap<Any?, Any?>
                    n8.e0_2.b(result)
                    reloaded = result
                } else {
                    val loaded: Any?
                    when (label) {
                        0 -> {
                            n8.e0_2.b(result)
                            label = 1
                            loaded = project.loadCaptures(this)
                            if (loaded === suspended) return suspended
                        }
                        1 -> {
                            n8.e0_2.b(result)
                            loaded = result
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Remember each capture's status to report what changed after the reload.
                    states = (loaded as Iterable<CaptureEntry>)
                        .associateBy<CaptureEntry, Any?, Any?>({ it.capture.id }, { it.status() })
                    // The state file is deleted between the two loads, so the second load runs
                    // without it.
                    if (stateFile.exists()) {
                        stateFile.delete()
                    }
                    // The upload state event is published only when an upload was actually set, so
                    // repeated runs do not emit it again.
                    if (project.activeUpload != null) {
                        project.activeUpload = null
                        project.publish(UploadStateChanged(null))
                    }
                    // The snapshot is parked in first before the second suspension; the label 2
                    // branch above reads it back from there.
                    first = states
                    label = 2
                    reloaded = project.loadCaptures(this)
                    if (reloaded === suspended) return suspended
                }
                // A capture missing from the snapshot is compared against null, so captures that
                // are new since the first load also count as changed.
                val changed = (reloaded as Iterable<CaptureEntry>)
                    .filter { states[it.capture.id] !== it.status() }
                // When nothing changed, no event is published at all.
                if (changed.isNotEmpty()) {
                    project.publish(CapturesChanged(changed))
                }
                return Unit
            }

            // Loads the project's captures and keeps only those marked synced in the sync object.
            7 -> {
                val sync = second as ProjectSync
                val target: ProjectSync
                val loaded: Any?
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val project = sync.project
                        // The sync object is kept in first across the load so the label 1 branch
                        // can assign to the same target.
                        first = sync
                        label = 1
                        loaded = project.loadCaptures(this)
                        if (loaded === suspended) return suspended
                        target = sync
                    }
                    1 -> {
                        target = first as ProjectSync
                        n8.e0_2.b(result)
                        loaded = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A new ArrayList is built on each run, so the previous syncedCaptures list is
                // replaced rather than appended to.
                target.syncedCaptures = (loaded as Iterable<CaptureEntry>)
                    .filterTo(ArrayList()) { it.capture.synced }
                sync.syncedCaptures!!.size
                return Unit
            }

            // Schedules a worker retry only when every loaded capture is synced.
            8 -> {
                val loaded: Any?
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val project = first as LocalProject
                        label = 1
                        loaded = project.loadCaptures(this)
                        if (loaded === suspended) return suspended
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        loaded = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val captures = loaded as Iterable<CaptureEntry>
                // all is true for an empty list, so a project with no captures also leads to a
                // retry.
                if (!captures.all { it.capture.synced }) {
                    return Unit
                }
                val worker = second as ProjectUploadWorker
                // The retry delay is built by sf_2.c from 2 and SECONDS.
                worker.retryAfter(sf_2.c(2, re.d_2.SECONDS))
                return Unit
            }

            // Calls the share API with the share's uid. ShareActions is invoked with false on
            // every exit: after success, after an ApiException, and before rethrowing any other
            // Throwable. The handler.i callback receives share.shareData only on success.
            9 -> {
                val share = second as SketchfabShare
                val handler = first as a0.x_2
                // The activity comes from handler.e. It serves both for the API lookup and for the
                // error toast.
                val activity = handler.e as ProjectShareActivity
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                try {
                    if (label == 1) {
                        n8.e0_2.b(result)
                    } else {
                        val api = m6.f0_2.b(activity) as UcsApi
                        label = 1
                        if (api.shareToSketchfab(share.uid, this) === suspended) return suspended
                    }
                } catch (exception: ApiException) {
                    // An ApiException ends the run normally after the toast. If showing the toast
                    // itself throws, ShareActions is still invoked with false before that failure
                    // propagates.
                    try {
                        Toast.makeText(activity, R.string.general_error_sketchfab, Toast.LENGTH_LONG).show()
                    } catch (failure: Throwable) {
                        (handler.w as ShareActions?)?.invoke(false)
                        throw failure
                    }
                    (handler.w as ShareActions?)?.invoke(false)
                    return Unit
                } catch (failure: Throwable) {
                    (handler.w as ShareActions?)?.invoke(false)
                    throw failure
                }
                (handler.w as ShareActions?)?.invoke(false)
                (handler.i as Function1<Any?, Any?>).invoke(share.shareData)
                return Unit
            }

            // Decides whether to add a lifecycle listener. It first asks the registry for
            // subscribers and stops when none of their a.f() checks is true. Otherwise it waits on
            // settings.b and adds the listener only if the sessions setting is enabled.
            10 -> {
                val initializer = first as fc.n_2
                val settings = initializer.b
                if (label == 2) {
                    n8.e0_2.b(result)
                } else {
                    val subscribers: Any?
                    when (label) {
                        0 -> {
                            n8.e0_2.b(result)
                            // At label 1 the registry's result arrives through result; at label 0
                            // it is the direct return value.
                            val registry = gc.c_2.a
                            label = 1
                            subscribers = registry.b(this)
                            if (subscribers === suspended) return suspended
                        }
                        1 -> {
                            n8.e0_2.b(result)
                            subscribers = result
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // An empty subscriber map also counts as having no subscribers, so the body
                    // logs and stops.
                    if ((subscribers as Map<*, *>).values.none { (it as eb.j_2).a.f() }) {
                        n8.f7_2.a(
                            Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                        )
                        return Unit
                    }
                    label = 2
                    // Label 2 resumes at the settings check below; that is the only shared step
                    // the two paths reach.
                    if (settings.b(this) === suspended) return suspended
                }
                val localSetting = settings.a.b()
                // The local value wins, then the second source, then true. Local null with the
                // other false disables listening; both null enables it.
                val enabled = localSetting ?: (settings.b.b() ?: true)
                if (!enabled) {
                    n8.f7_2.a(
                        Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
                    )
                } else {
                    // The listener is added only in the enabled branch, so a disabled setting
                    // leaves app.j untouched.
                    val app = initializer.a
                    val listener = a0.e1_2(12)
                    app.a()
                    app.j.add(listener)
                }
                return Unit
            }

            // Asks the store to apply an update. If that throws an Exception, either directly or
            // on resume at label 1, it falls back: when manager.d(sessionData) holds, it builds
            // new details, stores an updated copy in manager.h, launches a SessionDetailsUpdate,
            // and calls y0_2.a with FALLBACK.
            11 -> {
                val sessionData = second as fc.f0_2
                val manager = first as fc.y0_2
                // The fallback call's resume is handled before the try, so its result never
                // re-enters the fallback handler.
                if (label == 2) {
                    n8.e0_2.b(result)
                    return Unit
                }
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                try {
                    if (label == 1) {
                        n8.e0_2.b(result)
                        return Unit
                    }
                    val store = manager.e
                    val update = fc.w0_2(manager, null, 1)
                    label = 1
                    if (store.a(update, this) === suspended) return suspended
                    return Unit
                } catch (exception: Exception) {
                    exception.message
                    // When manager.d returns false, the exception is swallowed and the body
                    // returns Unit.
                    if (manager.d(sessionData)) {
                        val details = manager.b.a(sessionData.a)
                        val updated = fc.f0_2.a(sessionData, details, null, null, 4)
                        manager.h = updated
                        val lifecycleClient = manager.c as fc.o0_2
                        // The update is launched through se.c0_2.u on a scope built from
                        // lifecycleClient.e, separately from this body, which carries on to the
                        // FALLBACK call without waiting on it.
                        se.c0_2.u(
                            se.c0_2.b(lifecycleClient.e), null,
                            SessionDetailsUpdate(lifecycleClient, details, null), 3
                        )
                        val sessionId = details.a
                        label = 2
                        if (fc.y0_2.a(manager, sessionId, fc.v0_2.FALLBACK, this) === suspended) return suspended
                    }
                }
                return Unit
            }

            // Reads the optional app_quality settings from a fetched JSON object, builds an ic.h_2
            // config, and passes it to the fetcher's cache. Each field is read only when its key
            // is present; missing keys leave the field null.
            12 -> {
                val fetcher = second as ic.d_2
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val json = first as JSONObject
                        Objects.toString(json)
                        var sessionsEnabled: Boolean? = null
                        var samplingRate: Double? = null
                        var sessionTimeoutSeconds: Int? = null
                        var cacheDuration: Int? = null
                        // Without an app_quality object, all four fields stay null and the config
                        // still goes to the cache.
                        if (json.has("app_quality")) {
                            val appQuality = json.get("app_quality") as JSONObject
                            // Values read before a parse error are kept, the rest stay null.
                            try {
                                if (appQuality.has("sessions_enabled")) {
                                    sessionsEnabled = appQuality.get("sessions_enabled") as Boolean?
                                }
                                if (appQuality.has("sampling_rate")) {
                                    samplingRate = appQuality.get("sampling_rate") as Double?
                                }
                                if (appQuality.has("session_timeout_seconds")) {
                                    sessionTimeoutSeconds = appQuality.get("session_timeout_seconds") as Int?
                                }
                                if (appQuality.has("cache_duration")) {
                                    cacheDuration = appQuality.get("cache_duration") as Int?
                                }
                            } catch (exception: JSONException) {
                                n8.f7_2.a(
                                    Log.e("FirebaseSessions", "Error parsing the configs remotely fetched: ", exception)
                                )
                            }
                        }
                        val cache = fetcher.e
                        // A missing cache_duration falls back to ic.d_2.g; the other missing
                        // fields go into the config as null.
                        val cacheSeconds = cacheDuration ?: ic.d_2.g
                        val fetchTime = fetcher.a.a().c
                        // The fetch time comes from fetcher.a.a().c, read as this config is built.
                        val config = ic.h_2(sessionsEnabled, samplingRate, sessionTimeoutSeconds, cacheSeconds, fetchTime)
                        label = 1
                        if (cache.c(config, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Passes the Uri to the store held in a of the j3.b_2 value and finishes with Unit
            // once that call completes.
            13 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val store = (first as j3.b_2).a
                        val uri = second as Uri
                        label = 1
                        if (store.i(uri, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Calls the block in first with field b of the m2.d_2 value. At label 0 it returns the
            // block's result directly, whether that is a value or the suspended marker. On resume
            // it returns the resumed result.
            14 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val block = first as zd.i
                        val value = (second as m2.d_2).b
                        label = 1
                        return (block as Function2<Any?, Any?, Any?>).invoke(value, this)
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Hands the m2.s0_2 state taken from first to m2.e0_2.c and ends with Unit.
            15 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val state = first as m2.s0_2
                        val handler = second as m2.e0_2
                        label = 1
                        if (m2.e0_2.c(handler, state, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Drains queued messages and passes each to the consumer in actor.i. The AtomicInteger
            // in actor.w must be positive on entry. Each handled message decrements it, and the
            // body returns once it reaches 0, so a count of 3 means three messages are received
            // and handled in this run.
            16 -> {
                val actor = second as a0.x_2
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        // The check runs only on the first entry. Resumes skip it because they go
                        // through labels 1 and 2.
                        if (((actor.w as h5.d_2).e as AtomicInteger).get() <= 0) {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                    1 -> {
                        // At label 1 the consumer was parked in first before the receive
                        // suspended; the resumed result is the message it has to handle.
                        val consumer = first as l0_2
                        n8.e0_2.b(result)
                        // first is cleared once the consumer has been taken, so the next step no
                        // longer holds it; label 2 then only needs the counter.
                        first = null
                        label = 2
                        if (consumer.invoke(result, this) === suspended) return suspended
                        if (((actor.w as h5.d_2).e as AtomicInteger).decrementAndGet() == 0) {
                            return Unit
                        }
                    }
                    2 -> {
                        n8.e0_2.b(result)
                        if (((actor.w as h5.d_2).e as AtomicInteger).decrementAndGet() == 0) {
                            return Unit
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Receive queued messages one by one until none are left pending.
                receiving@ while (true) {
                    // This call runs again before every message the loop receives.
                    se.c0_2.n((actor.e as se.z_2).e())
                    val consumer = actor.i as l0_2
                    val queue = actor.v as ue.e_2
                    first = consumer
                    label = 1
                    // The receive index is claimed with getAndIncrement, so each index is taken by
                    // exactly one attempt, including attempts that end up skipping their slot.
                    val receiveIndex = ue.e_2.i
                    val segmentUpdater = ue.e_2.Y
                    var segment = segmentUpdater.get(queue) as ue.m_2
                    while (!queue.v()) {
                        // The index splits into a segment id and a slot; with a segment size of
                        // 32, index 70 gives segment 2, slot 6.
                        val index = receiveIndex.getAndIncrement(queue)
                        val segmentSize = ue.g_2.b
                        val segmentId = index / segmentSize
                        val slot = (index % segmentSize).toInt()
                        // When queue.n returns no segment for that id, the continue claims a fresh
                        // index while the cached segment stays the same.
                        val current: ue.m_2 = if (segment.c != segmentId) {
                            queue.n(segmentId, segment) ?: continue
                        } else {
                            segment
                        }
                        // The first attempt passes a null continuation. The marker in ue.g_2.m is
                        // treated as impossible here and throws "unexpected".
                        var value = queue.G(current, slot, index, null)
                        val suspendMarker = ue.g_2.m
                        if (value === suspendMarker) {
                            throw IllegalStateException("unexpected")
                        }
                        val failedMarker = ue.g_2.o
                        // For the marker in ue.g_2.o this slot is skipped. b() is called on the
                        // segment only when the index is below queue.s(), and the loop moves on to
                        // the next index.
                        if (value === failedMarker) {
                            if (index < queue.s()) {
                                current.b()
                            }
                            segment = current
                            continue
                        }
                        if (value === ue.g_2.n) {
                            // For the marker in ue.g_2.n the same slot is tried again with a real
                            // continuation, and the value then comes from continuation.u().
                            val continuation = se.c0_2.r(yd.f.b(this))
                            try {
                                val retried = queue.G(current, slot, index, continuation)
                                if (retried === suspendMarker) {
                                    continuation.b(current, slot)
                                } else if (retried === failedMarker) {
                                    if (index < queue.s()) {
                                        current.b()
                                    }
                                    var retrySegment = segmentUpdater.get(queue) as ue.m_2
                                    // This inner loop repeats the claim-and-read steps with the
                                    // continuation attached. It ends when the continuation is
                                    // parked on a slot, receives a value, or receives the queue's
                                    // failure from q() once v() is true.
                                    while (true) {
                                        if (queue.v()) {
                                            continuation.f(n8.e0_2.a(queue.q()))
                                            break
                                        }
                                        val nextIndex = receiveIndex.getAndIncrement(queue)
                                        val nextSegmentSize = ue.g_2.b
                                        val nextSegmentId = nextIndex / nextSegmentSize
                                        val nextSlot = (nextIndex % nextSegmentSize).toInt()
                                        val nextSegment: ue.m_2 = if (retrySegment.c != nextSegmentId) {
                                            queue.n(nextSegmentId, retrySegment) ?: continue
                                        } else {
                                            retrySegment
                                        }
                                        val nextValue = queue.G(nextSegment, nextSlot, nextIndex, continuation)
                                        if (nextValue === ue.g_2.m) {
                                            continuation.b(nextSegment, nextSlot)
                                            break
                                        }
                                        if (nextValue === ue.g_2.o) {
                                            if (nextIndex < queue.s()) {
                                                nextSegment.b()
                                            }
                                            retrySegment = nextSegment
                                            continue
                                        }
                                        if (nextValue === ue.g_2.n) {
                                            throw IllegalStateException("unexpected")
                                        }
                                        nextSegment.b()
                                        continuation.i(nextValue, null)
                                        break
                                    }
                                } else {
                                    current.b()
                                    continuation.i(retried, null)
                                }
                            } catch (failure: Throwable) {
                                // On any Throwable, D() is called on the continuation before the
                                // failure propagates.
                                continuation.D()
                                throw failure
                            }
                            // The value may be the suspended marker. In that case label 1 is
                            // already set and first holds the consumer for the resume.
                            value = continuation.u()
                        } else {
                            current.b()
                        }
                        if (value === suspended) return suspended
                        first = null
                        label = 2
                        if (consumer.invoke(value, this) === suspended) return suspended
                        // After each handled message the counter is decremented. Reaching 0 ends
                        // the body, and any other value sends control back to the top of the outer
                        // loop for the next message.
                        if (((actor.w as h5.d_2).e as AtomicInteger).decrementAndGet() == 0) {
                            return Unit
                        }
                        continue@receiving
                    }
                    // Reached when v() reports the queue as done before a value was received. The
                    // failure from q() is thrown instead of being returned.
                    throw queue.q()
                }
            }

            // Sends EULA acceptance through the API. On success it records acceptance in settings,
            // finishes the activity and opens ProjectListActivity. An ApiException only logs and
            // shows an error message on the root layout, while other exceptions propagate.
            17 -> {
                val activity = first as EulaActivity
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                try {
                    if (label == 1) {
                        n8.e0_2.b(result)
                    } else {
                        val api = m6.f0_2.b(activity)
                        val eula = second as Eula
                        label = 1
                        if ((api as UcsApi).acceptEula(eula, this) === suspended) return suspended
                    }
                    // Acceptance is stored only after the API call has returned without an
                    // ApiException.
                    m6.f0_2.e(activity).setEulaAccepted(true)
                    activity.finish()
                    activity.startActivity(Intent(activity, ProjectListActivity::class.java))
                } catch (exception: ApiException) {
                    Log.e("EulaActivity", "Couldn't confirm EULA")
                    val root: View = activity.binding.e as ConstraintLayout
                    z9.i.k(root, root.resources.getText(R.string.eula_error_confirm), 0).h()
                }
                return Unit
            }

            // Fetches the EULA and shows it: it sets the toolbar title, loads the HTML body into
            // the WebView, decides whether the agree button is shown, and stores the EULA on the
            // activity. An ApiException loads the bundled error page instead. The progress bar is
            // hidden after both outcomes but not when another exception escapes.
            18 -> {
                val activity = second as EulaActivity
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // On resume the activity is read back from first, where it was stored before the
                // fetch suspended.
                val owner: EulaActivity = if (label == 1) first as EulaActivity else activity
                if (label == 0) n8.e0_2.b(result)
                try {
                    val loaded: Any?
                    if (label == 1) {
                        n8.e0_2.b(result)
                        loaded = result
                    } else {
                        val api = m6.f0_2.b(activity)
                        first = activity
                        label = 1
                        loaded = (api as UcsApi).fetchEula(this)
                        if (loaded === suspended) return suspended
                    }
                    val eula = loaded as Eula
                    val actionBar = activity.o()
                    if (actionBar != null) {
                        val title = eula.title
                        val toolbarWrapper = actionBar.e as m.x2_2
                        toolbarWrapper.g = true
                        val toolbar = toolbarWrapper.a
                        toolbarWrapper.h = title
                        // h and g are set every time, but the title goes onto the toolbar view
                        // only when bit 8 of b is set.
                        if ((toolbarWrapper.b and 8) != 0) {
                            toolbar.setTitle(title)
                            if (toolbarWrapper.g) {
                                z1.p0_2.m(toolbar.rootView, title)
                            }
                        }
                    }
                    (activity.binding.X as WebView).loadData(eula.body, "text/html; charset=UTF-8", "UTF-8")
                    val agreeButton: View = activity.binding.i as Button
                    // The extra defaults to true, so the button is visible unless the caller
                    // explicitly passes false.
                    agreeButton.visibility =
                        if (!activity.intent.getBooleanExtra("EulaActivity.need_to_agree", true)) View.GONE
                        else View.VISIBLE
                    owner.eula = loaded
                } catch (exception: ApiException) {
                    Log.e("EulaActivity", "Couldn't load EULA")
                    // The error page gets the localized title and the exception's message as query
                    // parameters on the asset URL.
                    val errorPage = Uri.parse("file:///android_asset/error_page.html").buildUpon()
                        .appendQueryParameter("title", activity.getString(R.string.eula_error_load))
                        .appendQueryParameter("message", exception.message).toString()
                    (activity.binding.X as WebView).loadUrl(errorPage)
                }
                // This step sits outside the try, so it runs after both the success path and the
                // ApiException path.
                val progress: View = activity.binding.v as ProgressBar
                progress.visibility = View.GONE
                return Unit
            }

            // Delegates the step to OnboardingActivity.applyStep and finishes with Unit once it
            // completes.
            19 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val activity = first as OnboardingActivity
                        val step = second as a0.x_2
                        label = 1
                        if (OnboardingActivity.applyStep(activity, step, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Awaits o3.i0_2.b and invokes the function in second on every exit, like a finally
            // block. This covers success and failure, including a result that is not a Set.
            20 -> {
                val function = second as Function0<*>
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                try {
                    val loaded: Any?
                    if (label == 1) {
                        n8.e0_2.b(result)
                        loaded = result
                    } else {
                        val tracker = first as o3.i0_2
                        label = 1
                        loaded = o3.i0_2.b(tracker, this)
                        if (loaded === suspended) return suspended
                    }
                    // The Set cast only checks the result's type; its value is not used
                    // afterwards.
                    loaded as Set<*>
                } catch (failure: Throwable) {
                    function.invoke()
                    throw failure
                }
                function.invoke()
                return Unit
            }

            // Guards an edit of the stored preferences against re-entry. The lock in storage.b is
            // set before the edit, and any call made while it is set throws. Every later exit
            // resets it to false, including failures on resume and a failing cast. The edit itself
            // goes to storage.c.a as a case 23 instance.
            21 -> {
                val storage = first as ob.c_2
                val reentrancyLock = storage.b
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val updated: Any?
                if (label == 0) {
                    n8.e0_2.b(result)
                    // Checking before setting means a rejected nested call leaves the lock set for
                    // the outer edit that owns it.
                    if (reentrancyLock.get() == true) {
                        throw IllegalStateException(
                            "Don't call JavaDataStorage.edit() from within an existing edit" +
                                "() callback.\nThis causes deadlocks, and is generally " +
                                "indicative of a code smell.\nInstead, either pass around " +
                                "the initial `MutablePreferences` instance, or don't do " +
                                "everything in a single callback. "
                        )
                    }
                    reentrancyLock.set(true)
                    try {
                        val store = storage.c
                        // The caller's function is wrapped by ob.b_2 and becomes second of the
                        // case 23 instance, which calls it with a mutable copy of the preferences.
                        val transform = ob.b_2(second as Function1<*, *>, null)
                        label = 1
                        // The case 23 instance starts with first null. When it is invoked, k
                        // copies its p1 into first, so that is where case 23 reads the current
                        // preferences.
                        updated = store.a(l0_2(transform, null, 23), this)
                        if (updated === suspended) return suspended
                    } catch (failure: Throwable) {
                        reentrancyLock.set(false)
                        throw failure
                    }
                } else {
                    try {
                        n8.e0_2.b(result)
                    } catch (failure: Throwable) {
                        reentrancyLock.set(false)
                        throw failure
                    }
                    updated = result
                }
                val preferences = try {
                    updated as q2.b_2
                } catch (failure: Throwable) {
                    reentrancyLock.set(false)
                    throw failure
                }
                // The lock is cleared only after the result has been cast, so the guard stays
                // active for the whole edit, suspensions included.
                reentrancyLock.set(false)
                return preferences
            }

            // Runs the block in second on the preferences from first. After the block returns, it
            // sets the AtomicBoolean held in b.e of the returned preferences to true. A block that
            // throws skips the flag.
            22 -> {
                val transformed: Any?
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val preferences = first as q2.b_2
                        val block = second as zd.i
                        label = 1
                        transformed = (block as Function2<Any?, Any?, Any?>).invoke(preferences, this)
                        if (transformed === suspended) return suspended
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        transformed = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val preferences = transformed as q2.b_2
                (preferences.b.e as AtomicBoolean).set(true)
                return preferences
            }

            // Copies the preferences from first into a new q2.b_2 built with a mutable map and
            // false, runs the block on the copy, and returns the copy. The block's own return
            // value is ignored.
            23 -> {
                when (label) {
                    0 -> n8.e0_2.b(result)
                    1 -> {
                        val copy = first as q2.b_2
                        n8.e0_2.b(result)
                        return copy
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val preferences = first as q2.b_2
                // The copy gets its own map from toMutableMap, so changes made by the block do not
                // write into the original's map.
                val copy = q2.b_2(preferences.a().toMutableMap(), false)
                val block = second as ob.b_2
                // The copy is parked in first so the label 1 branch can return it after the block
                // resumes.
                first = copy
                label = 1
                val outcome = block.invoke(copy, this)
                if (outcome === suspended) return outcome
                return copy
            }

            // Calls the block in second with the q3.s_2 value from first and passes its result
            // straight through, on the first run and on resume alike.
            24 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val block = second as Function2<Any?, Any?, Any?>
                        val transaction = first as q3.s_2
                        label = 1
                        val value = block.invoke(transaction, this)
                        if (value === suspended) return suspended
                        return value
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Calls the block in second with field d of the ie.g0_2 value in first and passes its
            // result straight through.
            25 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val block = second as Function2<Any?, Any?, Any?>
                        val element = (first as ie.g0_2).d
                        label = 1
                        val value = block.invoke(element, this)
                        if (value === suspended) return suspended
                        return value
                    }
                    1 -> {
                        n8.e0_2.b(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Sends a q4.b_2 state to the channel in second. It first suspends through
            // se.c0_2.l(1000L, this), so the state is built and sent only after that call
            // completes.
            26 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        label = 1
                        if (se.c0_2.l(1000L, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                m4.x_2.c()
                val channel = second as ue.t_2
                // The state is built only after m4.x_2.c() has run.
                val state = q4.b_2(7)
                (channel as ue.s_2).k(state)
                return Unit
            }

            // Registers a listener with the controller's tracker, then passes the channel and an
            // unregister action to n8.h0_2.a. The body ends only when that call completes.
            27 -> {
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        val channel = first as ue.t_2
                        val controller = second as r4.b_2
                        val listener = r4.a_2(controller, channel)
                        val tracker = controller.a
                        // Adding the listener and the first-listener setup happen under the
                        // tracker's lock object c. Concurrent registrations therefore cannot both
                        // treat themselves as the first.
                        synchronized(tracker.c) {
                            // When add returns false, the listener is neither set up nor given the
                            // current value.
                            if (tracker.d.add(listener)) {
                                // The first listener starts tracking.
                                if (tracker.d.size == 1) {
                                    // tracker.e is refreshed only for the first listener. Later
                                    // listeners receive the value already stored there.
                                    tracker.e = tracker.a()
                                    m4.x_2.c()
                                    Objects.toString(tracker.e)
                                    tracker.c()
                                }
                                // The new listener receives the current tracker.e right away,
                                // still inside the lock.
                                listener.a(tracker.e)
                            }
                        }
                        // The unregister action captures the same listener instance that was added
                        // above.
                        val unregister = DispatchingFunction0(second as r4.b_2, 6, listener)
                        label = 1
                        if (n8.h0_2.a(channel, unregister, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Exports the capture on the page currently shown. Any Exception, including an
            // out-of-range page index, calls se.c0_2.n on this.e and then shows an exporting-error
            // message anchored to the selection tool layout.
            28 -> {
                val captureDetailActivity = first as CaptureDetailActivity
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (label == 0) n8.e0_2.b(result)
                try {
                    if (label == 1) {
                        n8.e0_2.b(result)
                    } else {
                        val localProject = second as LocalProject
                        val items = captureDetailActivity.items
                        // Only the item at the pager's current page is exported, as a one-element
                        // list.
                        val itemsToExport = listOf(
                            items[(captureDetailActivity.binding.Z as ViewPager2).currentItem]
                        )
                        label = 1
                        if (a7.f.a(captureDetailActivity, localProject, itemsToExport, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (exception: Exception) {
                    se.c0_2.n(this.e!!)
                    val root = captureDetailActivity.binding.e as ConstraintLayout
                    val snackbar = d1_2.a(root)
                    snackbar.g(captureDetailActivity.binding.X as SelectionToolLayout)
                    snackbar.k(R.string.captureList_exporting_error)
                    snackbar.h()
                }
                return Unit
            }

            else -> {
                // Loads the captures, then moves the pager to the position passed in the intent,
                // mirrored when reverseOrder is set. When the final position is 0 and there are
                // items, c(0) is called on the j4.j_2 object held in d of second.
                val activity = first as CaptureDetailActivity
                when (label) {
                    0 -> {
                        n8.e0_2.b(result)
                        label = 1
                        if (CaptureDetailActivity.loadCaptures(activity, this) === suspended) return suspended
                    }
                    1 -> n8.e0_2.b(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A missing extra defaults to position 0.
                var position = activity.intent.getIntExtra("CaptureDetailActivity.position", 0)
                if (activity.reverseOrder) {
                    // The position is mirrored from the end; with 5 items, position 1 becomes 3
                    // and position 4 becomes 0.
                    position = activity.items.size - position - 1
                }
                (activity.binding.Z as ViewPager2).setCurrentItem(position, false)
                // The check uses the position after mirroring, so with 5 items and reverse order
                // an extra of 4 also reaches the c(0) call.
                if (position == 0 && activity.items.isNotEmpty()) {
                    ((second as ie.g0_2).d as j4.j_2).c(0)
                }
                return Unit
            }
        }
    }
}
