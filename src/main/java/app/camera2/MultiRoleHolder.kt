/*
 * A single class whose integer kind, fixed by the constructor, decides what its four untyped slots
 * hold and which of its methods can be used. Kind 17 is an asynchronous call dispatcher:
 * promoteCalls moves calls from a ready deque into a running deque under the instance monitor,
 * then hands them to a lazily created thread pool outside it. Kind 7 is a variable frame chained
 * to its parent through primary. The default kind builds a root frame and a child frame, both tied
 * to one t_2. Other kinds cover connectivity tracking, action-mode wrapping, view-model lookup,
 * weak resource references, share intents, pager accessibility actions and one-time data-store
 * initialisation. Every method reads the slots through unchecked casts, so a method only works on
 * an instance built by the constructor for its role.
 */
@file:Suppress("UNCHECKED_CAST", "DEPRECATION")

package app.camera2

import accessibility.PageAction
import actionmode.ActionModeWrapper
import actionmode.BaseActionMode
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import appcore.AppHandle
import arrays.HashedMap
import arrays.LongMap
import arrays.SimpleMap
import binding.RootBinding
import calls.AsyncCall
import calls.RealCall
import callbacks.CompletionCallback
import camerastate.CameraRepo
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.sketchfab.SketchfabLinkCallback
import com.evrivel.realityscan.sketchfab.SketchfabLinkContract
import com.evrivel.realityscan.sketchfab.SketchfabLinkRequest
import com.evrivel.realityscan.util.AppBroadcastReceiver
import com.evrivel.realityscan.util.DialogClickListener
import com.evrivel.realityscan.util.SensorListener
import com.evrivel.realityscan.view.SelectionToolLayout
import com.evrivel.realityscan.view.TitleBar
import coordination.CameraCoordinatorImpl
import dialogbuilder.DialogBuilder
import dialogparams.DialogParams
import dialogs.SuspendDialog
import engine.CachedResource
import engine.ResourceListener
import engine.ResourceValue
import engine.WeakResourceRef
import eventstore.EventStore
import extras.Extras
import extras.MutableExtras
import guards.SyncGuard
import handlers.ActorCompletionHandler
import httpsupport.HttpUtil
import httpsupport.NamedThreadFactory
import inject.CachedFactory
import inject.InjectFactory
import inject.InstanceFactory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.matrix.Matrix4f
import app.matrix.Quaternion
import image.decode.CacheKey
import menuitems.CompatMenuItem
import menus.MenuImpl
import menus.MenuItemWrapper
import menus.MenuWrapper
import orientation.Rotation
import pools.ObjectPool
import progress.ProgressCallback
import provider.InstanceProvider
import providers.SchedulerProvider
import reflection.ModelType
import results.ResultLauncher
import services.ServiceLocator
import sessions.SessionDispatcher
import sessions.SessionManager
import settings.SettingsProvider
import shared.SharedHolder
import sharing.ShareIntentHelper
import socketstreams.SocketByteSink
import socketstreams.SocketByteSource
import store.DataStoreCore
import store.InitTasksRunner
import store.StoreState
import streams.ByteSink
import streams.ByteSource
import streams.DuplexStream
import streamspec.StreamSpecCalculator
import support.SharedObject
import threading.PoolThreadFactory
import thunks.DeferredInit
import transport.TransportFactory
import usecase.ConfigFactory
import viewcompat.ViewCompatHelper
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.ref.ReferenceQueue
import java.net.Socket
import java.util.ArrayDeque
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Multi-purpose holder; [_kind_] selects the role an instance plays and how the four slots
 * ([primary], [tertiary], [secondary], [quaternary]) are used.
 */
class MultiRoleHolder : DuplexStream, InjectFactory, TransportFactory, RootBinding {
    /**
     * Set once by each constructor; get, getRoot and toString branch on it, while every other
     * method trusts the slot contents without checking it.
     */
    @JvmField
    val _kind_: Int

    /**
     * For example, the lazily created thread pool for kind 17, the parent frame for kind 7 (null
     * at the root), or the Context, Mutex or Socket for other kinds.
     */
    @JvmField
    var primary: Any? = null

    /**
     * For example, the running async calls for kind 17, the local variable map for kind 7, or the
     * registered listener for the connectivity kind, where null means no receiver is registered.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * For example, the ready calls for kind 17, the t_2 for kind 7, or the weak reference map for
     * kind 29.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * For example, the running synchronous calls for kind 17, the set of names that setVariable
     * and defineVariable skip for kind 7, or the data store for kind 19.
     */
    @JvmField
    var quaternary: Any? = null

    /**
     * Sets only the kind and leaves all four slots null; because the fields are public, they have
     * to be assigned before any slot-reading method is called.
     */
    constructor(kind: Int, marker: Boolean) {
        this._kind_ = kind
    }

    /**
     * Moves finished calls out of the running queues and starts as many ready calls as the
     * limits allow (64 running calls, 5 per host).
     */
    fun promoteCalls(
        call: AsyncCall? = null,
        finishedCall: RealCall? = null,
        endedCall: AsyncCall? = null,
    ) {
        // Read before taking the lock; on the first call this also creates the thread pool through
        // createExecutorService.
        val isShutdown = (createExecutorService() as ThreadPoolExecutor).isShutdown
        // The lock is this instance's monitor, the same one @Synchronized createExecutorService
        // uses, so queue changes and pool creation never interleave.
        val executableCalls: List<AsyncCall> = synchronized(this) {
            // A finished synchronous call must still be in the running-sync deque; if it is
            // missing, the method throws before any queue changes.
            if (finishedCall != null && !(quaternary as ArrayDeque<RealCall>).remove(finishedCall)) {
                throw IllegalStateException("Call wasn't in-flight!")
            }
            if (endedCall != null) {
                // The per-host counter is released before the call is removed from the running
                // deque, so the call's host frees one of its five slots.
                endedCall.callsPerHost.decrementAndGet()
                if (!(secondary as ArrayDeque<AsyncCall>).remove(endedCall)) {
                    throw IllegalStateException("Call wasn't in-flight!")
                }
            }
            // The new call goes to the back of the ready deque, so promotion order is first in,
            // first out.
            if (call != null) {
                (tertiary as ArrayDeque<AsyncCall>).add(call)
                val realCall = call.call
                if (!realCall.forWebSocket) {
                    // The new call is already in the ready deque, so when no other call has this
                    // host the search finds the call itself, and reassigning its own counter
                    // changes nothing. Otherwise, calls to the same host share one AtomicInteger.
                    val existingCall = findCallByHost(realCall.originalRequest.url.host)
                    if (existingCall != null) {
                        call.callsPerHost = existingCall.callsPerHost
                    }
                }
            }
            if ((finishedCall != null || endedCall != null) &&
                (isShutdown || (secondary as ArrayDeque<AsyncCall>).isEmpty())
            ) {
                // Result unused: no idle callback is installed.
                (quaternary as ArrayDeque<RealCall>).isEmpty()
            }
            // The loop stops once 64 calls are running. A call whose host already has 5 running is
            // left in place, and the scan continues. Example: with 63 running and ready calls [A
            // (host count 5), B (count 0), C], A stays, B is promoted to make 64, and the loop
            // breaks before C.
            if (!isShutdown) {
                val list = ArrayList<AsyncCall>()
                val iterator = (tertiary as ArrayDeque<AsyncCall>).iterator()
                while (iterator.hasNext()) {
                    val asyncCall = iterator.next()
                    if ((secondary as ArrayDeque<AsyncCall>).size >= 64) {
                        break
                    }
                    if (asyncCall.callsPerHost.get() < 5) {
                        iterator.remove()
                        asyncCall.callsPerHost.incrementAndGet()
                        list.add(asyncCall)
                        (secondary as ArrayDeque<AsyncCall>).add(asyncCall)
                    }
                }
                list
            } else {
                // After shutdown, every ready call is drained at once, and each one is failed
                // below instead of being started.
                val list = (tertiary as ArrayDeque<AsyncCall>).toList()
                (tertiary as ArrayDeque<AsyncCall>).clear()
                list
            }
        }
        // Calls are started or failed outside the lock, so executor submission and user callbacks
        // never run while the monitor is held.
        val size = executableCalls.size
        for (index in 0 until size) {
            val asyncCall = executableCalls[index]
            // On this path the call never entered the running deque, so the failure callback is
            // made without calling finished.
            if (isShutdown) {
                val exception = InterruptedIOException("executor rejected")
                exception.initCause(null)
                val realCall = asyncCall.call
                realCall.noMoreExchanges(exception)
                asyncCall.callback.onFailure(realCall, exception)
            } else {
                val executorService = createExecutorService()
                val realCall = asyncCall.call
                try {
                    try {
                        (executorService as ThreadPoolExecutor).execute(asyncCall)
                        // A successful hand-off skips the finished call at the end of the loop
                        // body. The call is expected to report its own completion later.
                        continue
                    } catch (e: RejectedExecutionException) {
                        // A rejected call was already counted as running and against its host, so
                        // after failing it, the finished call below releases both.
                        val exception = InterruptedIOException("executor rejected")
                        exception.initCause(e)
                        val rejectedCall = asyncCall.call
                        rejectedCall.noMoreExchanges(exception)
                        asyncCall.callback.onFailure(rejectedCall, exception)
                    }
                } catch (t: Throwable) {
                    // Any other throwable still releases the call's running slot before it
                    // propagates.
                    realCall.client.dispatcher.finished(asyncCall)
                    throw t
                }
                realCall.client.dispatcher.finished(asyncCall)
            }
        }
    }

    /**
     * Evaluates one node with this frame as scope by delegating to the t_2 held in tertiary.
     */
    fun evaluate(
        node: com.google.android.gms.internal.measurement.n_2,
    ): com.google.android.gms.internal.measurement.n_2 =
        (tertiary as com.google.android.gms.internal.measurement.t_2).c(this, node)

    /**
     * Evaluates the statements in the index order that p() yields and returns the last result. It
     * stops early at the first result that is an f, and returns n_2.b if there are no statements.
     */
    fun evaluateAll(
        statements: com.google.android.gms.internal.measurement.d_2,
    ): com.google.android.gms.internal.measurement.n_2 {
        var result = com.google.android.gms.internal.measurement.n_2.b
        val iterator = statements.p()
        while (iterator.hasNext()) {
            val index = iterator.next() as Int
            result = (tertiary as com.google.android.gms.internal.measurement.t_2).c(this, statements.r(index))
            if (result is com.google.android.gms.internal.measurement.f) {
                break
            }
        }
        return result
    }

    /**
     * The new kind-7 frame has this frame as its parent and shares the same t_2.
     */
    fun createChild(): MultiRoleHolder =
        MultiRoleHolder(this, tertiary as com.google.android.gms.internal.measurement.t_2)

    /**
     * Checks the local map first, then recurses up the parent chain, so the cost grows with the
     * depth of the chain.
     */
    fun hasVariable(name: String): Boolean {
        if ((secondary as HashMap<String, Any?>).containsKey(name)) {
            return true
        }
        val parent = primary as MultiRoleHolder?
        if (parent != null) {
            return parent.hasVariable(name)
        }
        return false
    }

    /**
     * If the name is not local but an ancestor defines it, the write goes to that ancestor, which
     * repeats the same checks. Example: the root holds x and a child calls setVariable("x", v);
     * the root's x changes and the child's map stays empty. Otherwise the write is local: names in
     * quaternary are ignored, and null removes the entry.
     */
    fun setVariable(name: String, value: com.google.android.gms.internal.measurement.n_2?) {
        val variables = secondary as HashMap<String, com.google.android.gms.internal.measurement.n_2>
        if (!variables.containsKey(name)) {
            // Assign in the parent frame that already defines it.
            val parent = primary as MultiRoleHolder?
            if (parent != null && parent.hasVariable(name)) {
                parent.setVariable(name, value)
                return
            }
        }
        if ((quaternary as HashMap<String, Any?>).containsKey(name)) {
            return
        }
        if (value == null) {
            variables.remove(name)
            return
        }
        variables[name] = value
    }

    /**
     * Never consults the parent, so it always writes to this frame and can shadow an ancestor's
     * variable of the same name.
     */
    fun defineVariable(name: String, value: com.google.android.gms.internal.measurement.n_2?) {
        val variables = secondary as HashMap<String, com.google.android.gms.internal.measurement.n_2>
        if ((quaternary as HashMap<String, Any?>).containsKey(name)) {
            return
        }
        if (value == null) {
            variables.remove(name)
            return
        }
        variables[name] = value
    }

    /**
     * Because a null value removes the entry in setVariable and defineVariable, a local key always
     * maps to a non-null value. A miss all the way up to the root throws IllegalArgumentException.
     */
    fun getVariable(name: String): com.google.android.gms.internal.measurement.n_2? {
        val variables = secondary as HashMap<String, com.google.android.gms.internal.measurement.n_2>
        if (variables.containsKey(name)) {
            return variables[name]
        }
        val parent = primary as MultiRoleHolder?
            ?: throw IllegalArgumentException(name + " is not defined")
        return parent.getVariable(name)
    }

    /**
     * The kind-10 socket's input side, created by the socket constructor.
     */
    override fun source(): ByteSource = secondary as SocketByteSource

    /** Runs [block] on the file while holding the mutex. */
    suspend fun <T> runWithFile(block: suspend (File) -> T): T =
        (primary as Mutex).withLock {
            block(tertiary as File)
        }

    /**
     * The kind-10 socket's output side, paired with source().
     */
    override fun sink(): ByteSink = quaternary as SocketByteSink

    /**
     * Closing the socket ends both the source and the sink, since both were built over this
     * holder.
     */
    override fun cancel() {
        (primary as Socket).close()
    }

    /**
     * Replacing an entry for the same key empties the old reference and drops its resource, so
     * cleanupReference returns before notifying the listener about that resource.
     */
    @Synchronized
    fun putReference(key: CacheKey, resource: CachedResource) {
        val reference = WeakResourceRef(key, resource, secondary as ReferenceQueue<Any>)
        val previous = (tertiary as HashMap<CacheKey, WeakResourceRef>).put(key, reference)
        if (previous != null) {
            previous.resource = null
            previous.clear()
        }
    }

    /**
     * The map entry is removed under the lock. The listener is then called outside the lock with a
     * new CachedResource around the value, so listener code never runs while the monitor is held.
     * quaternary must hold the listener, and the kind-29 constructor leaves it null.
     */
    fun cleanupReference(reference: WeakResourceRef) {
        val resource: ResourceValue
        synchronized(this) {
            (tertiary as HashMap<CacheKey, WeakResourceRef>).remove(reference.key)
            if (!reference.isCacheable) return
            resource = reference.resource ?: return
        }
        val listener = quaternary as ResourceListener
        val released = CachedResource(resource, true, false, reference.key, listener)
        listener.onResourceReleased(reference.key, released)
    }

    /**
     * Visits dependency nodes in post order, appending them to [result].
     */
    fun visitDependency(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node that was already emitted is skipped, which handles shared dependencies. A node
        // still being visited means a cycle: for a→b→a, visiting holds {a, b} when a is reached
        // again. For edges a→[b] and b→[c], the result is c, b, a. A node with no entry in
        // tertiary is treated as a leaf.
        if (result.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        val edges = (tertiary as SimpleMap<Any?, Any?>).get(node) as ArrayList<Any?>?
        if (edges != null) {
            val size = edges.size
            for (index in 0 until size) {
                visitDependency(edges[index], result, visiting)
            }
        }
        visiting.remove(node)
        result.add(node)
    }

    /**
     * Reads the initial state, running the init tasks under the coordinator lock when there are any.
     */
    suspend fun runInitTasks() {
        // With a non-empty task list, the state is read through InitTasksRunner while the
        // coordinator lock is held. With a null or empty list, it is read directly. Either way,
        // the result is offered to the cache.
        val dataStore = quaternary as DataStoreCore
        val tasks = secondary as List<Any?>?
        val state: StoreState
        if (tasks != null && !tasks.isEmpty()) {
            state = dataStore.coordinator().lock(InitTasksRunner(dataStore, this, null)) as StoreState
        } else {
            state = DataStoreCore.readState(dataStore, false) as StoreState
        }
        (quaternary as DataStoreCore).cache.tryUpdate(state)
    }

    /**
     * Builds a new object on every call. Kind 11 builds a SessionManager, and every other kind
     * builds a kind-21 holder. Through the five-argument constructor, the event store lands in
     * tertiary and the scheduler in secondary.
     */
    override fun get(): Any {
        when (_kind_) {
            11 -> {
                val app = (primary as InstanceFactory).instance as AppHandle
                val settingsProvider = (tertiary as InstanceProvider).get() as SettingsProvider
                val context = (secondary as InstanceProvider).get() as CoroutineContext
                val dispatcher = (quaternary as CachedFactory).get() as SessionDispatcher
                return SessionManager(app, settingsProvider, context, dispatcher)
            }

            else -> {
                val executor = (primary as InstanceProvider).get() as Executor
                val eventStore = (tertiary as InstanceProvider).get() as EventStore
                val scheduler = (secondary as SchedulerProvider).get() as SchedulerProvider
                val guard = (quaternary as InstanceProvider).get() as SyncGuard
                return MultiRoleHolder(executor, eventStore, scheduler, guard, 21)
            }
        }
    }

    /**
     * Kinds 24, 25 and 26 each return a specific layout type. Any other kind is cast to TitleBar,
     * so calling this on a non-binding kind throws ClassCastException.
     */
    override fun getRoot(): View =
        when (_kind_) {
            24 -> primary as LinearLayout
            25 -> primary as ConstraintLayout
            26 -> primary as SelectionToolLayout
            else -> primary as TitleBar
        }

    /**
     * Links the Sketchfab account, asking the user to continue in the browser when it is not
     * linked yet.
     */
    suspend fun shareToSketchfab() {
        // The progress callback is optional: every call to it uses a safe call, so a null
        // quaternary skips progress updates.
        val onLinked = tertiary as Function1<Bundle?, Unit>
        val activity = primary as ProjectShareActivity
        val api = ServiceLocator.api(activity) as UcsApi
        (quaternary as ProgressCallback?)?.invoke(true)
        val bundle: Bundle? = null
        try {
            val linked: Boolean
            try {
                // An API failure turns progress off, shows a long toast and ends the method
                // without a dialog.
                linked = api.isSketchfabLinked() as Boolean
            } catch (e: ApiException) {
                (quaternary as ProgressCallback?)?.invoke(false)
                Toast.makeText(activity, R.string.general_error_sketchfab, Toast.LENGTH_LONG).show()
                return
            }
            // An account that is already linked goes straight to the callback; bundle is always
            // null here.
            if (linked) {
                (quaternary as ProgressCallback?)?.invoke(false)
                onLinked.invoke(bundle)
                return
            }
            // The dialog cannot be cancelled, so await only returns through the Continue button or
            // through coroutine cancellation. The link request is launched only after that.
            val dialog = SuspendDialog(activity)
            val builder = dialog.builder as DialogBuilder
            builder.title(R.string.sketchfab_createDialog_title)
            builder.message(R.string.sketchfab_createDialog_message)
            (builder.params as DialogParams).cancelable = false
            builder.positiveButton(R.string.action_continue, DialogClickListener(dialog, 1))
            dialog.await()
            (secondary as ResultLauncher).launch(SketchfabLinkRequest(bundle))
        } catch (e: CancellationException) {
            (quaternary as ProgressCallback?)?.invoke(false)
            // ensureActive rethrows if this coroutine itself was cancelled. A cancellation that
            // came only from inside the call is swallowed once progress is turned off.
            coroutineContext.ensureActive()
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    @Synchronized
    fun createExecutorService(): ExecutorService {
        if (primary as ThreadPoolExecutor? == null) {
            val name = HttpUtil.clientName + " Dispatcher"
            // Zero core threads, an unbounded maximum and a SynchronousQueue mean each task is
            // handed straight to an idle thread or a new one. Idle threads end after 60 seconds,
            // and capacity never causes a rejection.
            primary = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue<Runnable>(),
                NamedThreadFactory(name, false)
            )
        }
        return primary as ThreadPoolExecutor
    }

    /**
     * Searches the running calls before the ready ones and returns the first call with an equal
     * host string, or null.
     */
    fun findCallByHost(host: String): AsyncCall? {
        for (existingCall in secondary as ArrayDeque<AsyncCall>) {
            if (existingCall.call.originalRequest.url.host == host) {
                return existingCall
            }
        }
        for (existingCall in tertiary as ArrayDeque<AsyncCall>) {
            if (existingCall.call.originalRequest.url.host == host) {
                return existingCall
            }
        }
        return null
    }

    /**
     * Releases the call's running slot and host count, then promotes any calls that are now
     * allowed to run.
     */
    fun finished(call: AsyncCall) {
        promoteCalls(endedCall = call)
    }

    /**
     * Wrappers are matched by identity against the mode, so each BaseActionMode is wrapped at most
     * once and the same wrapper is reused on later callbacks.
     */
    fun getActionModeWrapper(mode: BaseActionMode): ActionModeWrapper {
        val wrappers = secondary as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (index in 0 until size) {
            val wrapper = wrappers[index]
            if (wrapper != null && wrapper.actionMode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(tertiary as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Lookup and creation happen under the SharedObject lock from the kind-8 constructor, so two
     * threads asking for the same key cannot both create a model.
     */
    fun getViewModel(modelClass: ModelType, key: String): androidx.lifecycle.c1_2 {
        val viewModel: androidx.lifecycle.c1_2
        synchronized(quaternary as SharedObject) {
            val store = primary as androidx.lifecycle.f1_2
            val existing = store.a.get(key) as androidx.lifecycle.c1_2?
            if (modelClass.isInstance(existing)) {
                val factory = tertiary as androidx.lifecycle.e1_2
                if (factory is androidx.lifecycle.z0_2) {
                    val lifecycle = factory.v
                    if (lifecycle != null) {
                        androidx.lifecycle.w0_2.a(existing!!, factory.w!!, lifecycle)
                    }
                }
                viewModel = existing!!
            } else {
                // The default extras are copied, and the key is added under w0_2.d, so the shared
                // defaults are never modified.
                val extras = MutableExtras(secondary as Extras)
                extras.set(androidx.lifecycle.w0_2.d, key)
                val factory = tertiary as androidx.lifecycle.e1_2
                // Fall back to the older factory signatures when the newer one is missing.
                val created: androidx.lifecycle.c1_2 = try {
                    factory.d(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.e(
                            com.google.android.gms.internal.mlkit_vision_face_bundled.kb_2.a(modelClass),
                            extras
                        )
                    } catch (e2: AbstractMethodError) {
                        factory.b(com.google.android.gms.internal.mlkit_vision_face_bundled.kb_2.a(modelClass))
                    }
                }
                // Whatever was stored under the key before is replaced, and a() is called on it.
                val previous = (primary as androidx.lifecycle.f1_2).a.put(key, created) as androidx.lifecycle.c1_2?
                previous?.a()
                viewModel = created
            }
        }
        return viewModel
    }

    /**
     * Reads the NetworkInfo cached by the last updateNetworkInfo call, not the live state; null
     * counts as disconnected.
     */
    fun isConnected(): Boolean {
        val info = tertiary as NetworkInfo?
        return info != null && info.isConnected
    }

    /**
     * Example: connected on a mobile network with allowMobile false gives true && (false ||
     * false), which is false.
     */
    fun canTransfer(allowMobile: Boolean): Boolean = isConnected() && (allowMobile || !isMobile())

    fun isMobile(): Boolean {
        // Type 0 is ConnectivityManager.TYPE_MOBILE.
        val info = tertiary as NetworkInfo?
        return info != null && info.type == 0
    }

    /**
     * A new MenuItemWrapper is made on each click, while the mode wrapper is reused through
     * getActionModeWrapper.
     */
    fun onActionItemClicked(mode: BaseActionMode, item: MenuItem): Boolean =
        (primary as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemWrapper(tertiary as Context, item as CompatMenuItem)
        )

    fun onCreateActionMode(mode: BaseActionMode, menu: Menu): Boolean {
        val callback = primary as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        // Each framework menu maps to one MenuWrapper, created on first use and then reused.
        val menus = quaternary as SimpleMap<Menu, Menu>
        var wrappedMenu = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(tertiary as Context, menu as MenuImpl)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    fun register(notifyNow: Boolean, listener: Function0<Unit>) {
        // Unregistering first means a second register call replaces the listener instead of
        // registering the receiver twice.
        unregister()
        updateNetworkInfo()
        // A non-null secondary is what unregister checks to decide whether a receiver is
        // registered.
        secondary = listener
        (primary as Context).registerReceiver(
            quaternary as AppBroadcastReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
        // When notifyNow is set, the listener fires once right away, with the info just refreshed.
        if (notifyNow) {
            listener.invoke()
        }
    }

    override fun toString(): String =
        when (_kind_) {
            // Kind 10 reports the socket; every other kind uses the default Object string.
            10 -> (primary as Socket).toString()
            else -> super.toString()
        }

    /** Runs the init tasks once; later calls return after the first run has completed. */
    suspend fun runIfNeeded() {
        // Fast path without the lock. The check is repeated under the mutex because another
        // coroutine may finish the tasks while this one waits.
        val initialized = tertiary as CompletableDeferred<Unit>
        if (initialized.isCompleted) {
            return
        }
        (primary as Mutex).withLock {
            if (initialized.isCompleted) {
                return
            }
            // If runInitTasks throws, the deferred stays incomplete, so the next call tries again.
            runInitTasks()
            initialized.complete(Unit)
        }
    }

    /**
     * The stored intent is modified in place, so each call overwrites the action, stream extras
     * and clip data set by the previous call.
     */
    fun startChooser() {
        val context = primary as Context
        val intent = tertiary as Intent
        val streams = quaternary as ArrayList<Parcelable>?
        if (streams != null && streams.size > 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE")
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams)
            ShareIntentHelper.migrateStreamsToClipData(intent, streams)
        } else {
            intent.setAction("android.intent.action.SEND")
            if (streams != null && !streams.isEmpty()) {
                intent.putExtra("android.intent.extra.STREAM", streams[0])
                ShareIntentHelper.migrateStreamsToClipData(intent, streams)
            } else {
                intent.removeExtra("android.intent.extra.STREAM")
                intent.setClipData(null)
                // Drop the read-URI grant when nothing is shared.
                intent.setFlags(intent.getFlags() and 1.inv())
            }
        }
        // secondary is the chooser title and may be null.
        context.startActivity(Intent.createChooser(intent, secondary as String?))
    }

    /**
     * Does nothing when no listener is set, so calling it twice is harmless.
     */
    fun unregister() {
        if (secondary as Function0<*>? != null) {
            try {
                (primary as Context).unregisterReceiver(quaternary as AppBroadcastReceiver)
            } catch (e: Exception) {
                // The receiver may already be unregistered.
            }
            // Cleared even when unregisterReceiver threw, so the holder is seen as unregistered
            // afterwards.
            secondary = null
        }
    }

    fun updateNetworkInfo() {
        // "connectivity" is Context.CONNECTIVITY_SERVICE. activeNetworkInfo may be null, which
        // isConnected and isMobile treat as false.
        val systemService = (primary as Context).getSystemService("connectivity")
        tertiary = (systemService as ConnectivityManager).activeNetworkInfo
    }

    /**
     * The primary command is installed for the next-page action and tertiary for the previous-page
     * action.
     */
    fun updatePageActions() {
        val previousCommand = tertiary as PagingCommand
        val nextCommand = primary as SharedHolder
        val pager = quaternary as ViewPager2
        var previousAction = android.R.id.accessibilityActionPageLeft
        // All four page actions are removed first, each followed by a state notification, so stale
        // actions never survive a change of page or orientation.
        ViewCompatHelper.removeAction(pager, android.R.id.accessibilityActionPageLeft)
        var isRtl = false
        ViewCompatHelper.notifyStateChanged(pager, 0)
        ViewCompatHelper.removeAction(pager, android.R.id.accessibilityActionPageRight)
        ViewCompatHelper.notifyStateChanged(pager, 0)
        ViewCompatHelper.removeAction(pager, android.R.id.accessibilityActionPageUp)
        ViewCompatHelper.notifyStateChanged(pager, 0)
        ViewCompatHelper.removeAction(pager, android.R.id.accessibilityActionPageDown)
        ViewCompatHelper.notifyStateChanged(pager, 0)
        // New actions are added only when there is an adapter, it reports at least one item, and
        // pager.w0 is true.
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.a()
            if (itemCount != 0 && pager.w0) {
                // Horizontal pagers use the left and right actions; when pager.l0.C() returns 1,
                // the two actions swap.
                if (pager.orientation == 0) {
                    if (pager.l0.C() == 1) {
                        isRtl = true
                    }
                    val nextAction = if (isRtl) {
                        android.R.id.accessibilityActionPageLeft
                    } else {
                        android.R.id.accessibilityActionPageRight
                    }
                    if (isRtl) {
                        previousAction = android.R.id.accessibilityActionPageRight
                    }
                    // Example: with 3 items, v = 0 gets only the next action, v = 1 gets both, and
                    // v = 2 gets only the previous action.
                    if (pager.v < itemCount - 1) {
                        ViewCompatHelper.replaceAction(pager, PageAction(nextAction, null as String?), null, nextCommand)
                    }
                    if (pager.v > 0) {
                        ViewCompatHelper.replaceAction(pager, PageAction(previousAction, null as String?), null, previousCommand)
                        return
                    }
                } else {
                    // Vertical pagers use page down for next and page up for previous, under the
                    // same bounds.
                    if (pager.v < itemCount - 1) {
                        ViewCompatHelper.replaceAction(
                            pager,
                            PageAction(android.R.id.accessibilityActionPageDown, null as String?),
                            null,
                            nextCommand
                        )
                    }
                    if (pager.v > 0) {
                        ViewCompatHelper.replaceAction(
                            pager,
                            PageAction(android.R.id.accessibilityActionPageUp, null as String?),
                            null,
                            previousCommand
                        )
                    }
                }
            }
        }
    }

    /**
     * For each statement, the value from p1_2.b is taken and o1_2.k is called on the secondary
     * holder. Results that are o_2 or m_2 are passed through the primary t_2 with the given scope.
     * The last result is returned, or n_2.b if there are no statements.
     */
    fun executeStatements(
        scope: MultiRoleHolder,
        vararg statements: com.google.android.gms.internal.measurement.y3_2,
    ): com.google.android.gms.internal.measurement.n_2 {
        var result = com.google.android.gms.internal.measurement.n_2.b
        for (statement in statements) {
            result = com.google.android.gms.internal.mlkit_vision_face_bundled.p1_2.b(statement)
            com.google.android.gms.internal.mlkit_vision_face_bundled.o1_2.k(secondary as MultiRoleHolder)
            if (result is com.google.android.gms.internal.measurement.o_2 ||
                result is com.google.android.gms.internal.measurement.m_2
            ) {
                result = (primary as com.google.android.gms.internal.measurement.t_2).c(scope, result)
            }
        }
        return result
    }

    /**
     * The second argument goes to tertiary and the third to secondary, not in slot-name order.
     * get() relies on this mapping.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this._kind_ = kind
        this.primary = first
        this.tertiary = second
        this.secondary = third
        this.quaternary = fourth
    }

    /**
     * A kind without its own case here, including kinds meant for other constructors, falls
     * through to the else branch.
     */
    constructor(kind: Int) {
        this._kind_ = kind
        when (kind) {
            9 -> {
                primary = HashedMap<Any?, Any?>(0)
                tertiary = SparseArray<Any?>()
                secondary = LongMap<Any?>()
                quaternary = HashedMap<Any?, Any?>(0)
            }

            // visitDependency reads its edge lists from the tertiary SimpleMap.
            14 -> {
                primary = ObjectPool<Any?>(10)
                tertiary = SimpleMap<Any?, Any?>(0)
                secondary = ArrayList<Any?>()
                quaternary = HashSet<Any?>()
            }

            // tertiary holds ready async calls, secondary running async calls and quaternary
            // running synchronous calls. The pool in primary is created later by
            // createExecutorService.
            17 -> {
                tertiary = ArrayDeque<AsyncCall>()
                secondary = ArrayDeque<AsyncCall>()
                quaternary = ArrayDeque<RealCall>()
            }

            // The single-thread executor immediately runs a z_2 built with this holder.
            29 -> {
                val executor: Executor = Executors.newSingleThreadExecutor(PoolThreadFactory(2))
                tertiary = HashMap<CacheKey, WeakResourceRef>()
                secondary = ReferenceQueue<Any>()
                primary = executor
                executor.execute(androidx.lifecycle.z_2(26, this))
            }

            else -> {
                val interpreter = com.google.android.gms.internal.measurement.t_2(0)
                primary = interpreter
                val rootScope = MultiRoleHolder(null, interpreter)
                secondary = rootScope
                tertiary = rootScope.createChild()
                val platform = com.google.android.gms.internal.measurement.c6_2(1)
                quaternary = platform
                rootScope.setVariable("require", com.google.android.gms.internal.measurement.ba_2(platform))
                (platform.d as HashMap<String, Any?>)["internal.platform"] =
                    com.google.android.gms.internal.measurement.f1_2.d
                rootScope.setVariable("runtime.counter", com.google.android.gms.internal.measurement.g_2(0.0))
            }
        }
    }

    /**
     * Kind-7 frame: secondary holds local variables, quaternary holds names that are never
     * written, primary is the parent (null for the root), and tertiary is the shared t_2.
     */
    constructor(parent: MultiRoleHolder?, interpreter: com.google.android.gms.internal.measurement.t_2) {
        this._kind_ = 7
        this.secondary = HashMap<String, com.google.android.gms.internal.measurement.n_2>()
        this.quaternary = HashMap<String, Any?>()
        this.primary = parent
        this.tertiary = interpreter
    }

    constructor(activity: ScanProActivity) {
        this._kind_ = 4
        val sensorManager = activity.getSystemService(SensorManager::class.java)
        primary = sensorManager
        val defaultSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        // Falls back to the accelerometer when there is no gravity sensor. tertiary is null if the
        // device has neither.
        tertiary = defaultSensor ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        secondary = SensorListener(this)
        quaternary = SharedObject.vector3(0.0f, 0.0f, 0.0f)
    }

    /**
     * Kind 18 prepares a SEND intent for startChooser. Every other kind becomes a connectivity
     * tracker.
     */
    constructor(context: Context, kind: Int) {
        this._kind_ = kind
        when (kind) {
            18 -> {
                primary = context
                val intent = Intent().setAction("android.intent.action.SEND")
                tertiary = intent
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName)
                intent.addFlags(524288)
                // Walk the wrapper chain to find the hosting activity, if any.
                var current: Context = context
                var activity: Activity? = null
                // Unwraps base contexts until it finds an Activity or reaches a context that is
                // not a ContextWrapper. No Activity means no calling-activity extras are added.
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        activity = current
                        break
                    }
                    current = current.baseContext
                }
                if (activity != null) {
                    val componentName = activity.componentName
                    (tertiary as Intent).putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                    (tertiary as Intent).putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
                }
            }

            else -> {
                // The receiver is created but not registered; register() does that. The network
                // info is read once at construction.
                primary = context
                quaternary = AppBroadcastReceiver(0, this)
                updateNetworkInfo()
            }
        }
    }

    /**
     * secondary holds what activity.m returns; shareToSketchfab launches it as a ResultLauncher.
     */
    constructor(activity: ProjectShareActivity, linkedCallback: Function1<Bundle?, Unit>) {
        this._kind_ = 2
        primary = activity
        tertiary = linkedCallback
        secondary = activity.m(SketchfabLinkContract(0), SketchfabLinkCallback(0, this))
    }

    /**
     * Kind 5 pairs the file with the mutex runWithFile locks, plus a lazy value in secondary and
     * the file name in quaternary.
     */
    constructor(mutex: Mutex, file: File) {
        this._kind_ = 5
        primary = mutex
        tertiary = file
        secondary = lazy(DeferredInit(11, this))
        quaternary = file.name
    }

    /**
     * An unlimited channel means sends never suspend on capacity. The completion handler is
     * attached only if the scope's context has a Job.
     */
    constructor(
        scope: CoroutineScope,
        onComplete: CompletionCallback,
        consumeMessage: androidx.lifecycle.l0_2,
    ) {
        this._kind_ = 20
        primary = scope
        tertiary = consumeMessage
        secondary = Channel<Any?>(Channel.UNLIMITED)
        quaternary = SharedHolder(23)
        val job = scope.coroutineContext[Job]
        job?.invokeOnCompletion(ActorCompletionHandler(onComplete, 2, this))
    }

    /**
     * Kind 8 serves getViewModel; the SharedObject in quaternary is the lock that method
     * synchronizes on.
     */
    constructor(
        store: androidx.lifecycle.f1_2,
        factory: androidx.lifecycle.e1_2,
        defaultExtras: Extras,
    ) {
        this._kind_ = 8
        primary = store
        tertiary = factory
        secondary = defaultExtras
        quaternary = SharedObject(7)
    }

    /**
     * Kind 10 builds its source and sink over this holder, so they share the socket and the
     * AtomicInteger in tertiary.
     */
    @Throws(IOException::class)
    constructor(socket: Socket) {
        this._kind_ = 10
        primary = socket
        tertiary = AtomicInteger()
        secondary = SocketByteSource(this)
        quaternary = SocketByteSink(this)
    }

    /**
     * Only the root, the first two buttons and the layer are kept; getRoot returns the root for
     * kind 25.
     */
    constructor(
        root: ConstraintLayout,
        firstButton: Button,
        secondButton: Button,
        thirdButton: Button,
        imageView: ImageView,
        layer: Layer,
        frameLayout: FrameLayout,
    ) {
        this._kind_ = 25
        primary = root
        tertiary = firstButton
        secondary = secondButton
        quaternary = layer
    }

    /**
     * Kind 0 only stores the four camera collaborators.
     */
    constructor(
        cameraRepository: CameraRepo,
        cameraCoordinator: CameraCoordinatorImpl,
        useCaseConfigFactory: ConfigFactory,
        streamSpecsCalculator: StreamSpecCalculator,
    ) {
        this._kind_ = 0
        primary = cameraRepository
        tertiary = cameraCoordinator
        secondary = useCaseConfigFactory
        quaternary = streamSpecsCalculator
    }

    /**
     * One matrix is reused: it starts as identity, then holds each rotation in turn, so afterwards
     * it holds toRotation. tertiary and secondary hold the start and end quaternions, and
     * quaternary holds a fresh Quaternion.
     */
    constructor(fromRotation: Rotation, toRotation: Rotation) {
        this._kind_ = 1
        val matrix = Matrix4f()
        matrix.m00 = 1.0f
        matrix.m11 = 1.0f
        matrix.m22 = 1.0f
        matrix.m33 = 1.0f
        matrix.flags = 30
        primary = matrix
        val from = Quaternion()
        matrix.setRotation(fromRotation.axis, fromRotation.angle)
        from.setFromMatrix(matrix)
        tertiary = from
        val to = Quaternion()
        matrix.setRotation(toRotation.axis, toRotation.angle)
        to.setFromMatrix(matrix)
        secondary = to
        quaternary = Quaternion()
    }

    /**
     * Kind 13 backs onActionItemClicked and onCreateActionMode with the wrapper list and the menu
     * map.
     */
    constructor(context: Context, callback: ActionMode.Callback) {
        this._kind_ = 13
        tertiary = context
        primary = callback
        secondary = ArrayList<ActionModeWrapper?>()
        quaternary = SimpleMap<Menu, Menu>(0)
    }

    constructor(dataStore: DataStoreCore, initTasksList: List<Any?>) {
        this._kind_ = 19
        quaternary = dataStore
        primary = Mutex()
        tertiary = CompletableDeferred<Unit>()
        // The list is copied, so later changes to the caller's list do not affect the tasks
        // runInitTasks sees.
        secondary = initTasksList.toList()
    }

    /**
     * Kind 12 supplies the pager and the two commands that updatePageActions installs.
     */
    constructor(pager: ViewPager2) {
        this._kind_ = 12
        quaternary = pager
        primary = SharedHolder(17, this)
        tertiary = PagingCommand(14, this)
    }
}
