/*
 * Routes many unrelated callback interfaces through one class, choosing behaviour by the constant
 * `kind` and acting on whatever object `target` holds. The RecyclerView methods keep attached and
 * cached view holder positions in step with adapter changes. `z` applies window insets, either to
 * a decor layout with a status guard view or to a CoordinatorLayout. `parseResponse` picks a
 * stream format from the MIME type and URL and can promote a cache file. `resolveFeatureGroup`
 * searches feature combinations recursively. Each method casts `target` to the type it expects, so
 * an instance must be built with the matching constructor, or the cast throws ClassCastException.
 */
package app.util2

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.evrivel.realityscan.R
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.mlkit_vision_face_bundled.ag_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.fb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.jb
import com.google.android.gms.tasks.Task

import dialogs.OptionDialog

import app.util2.b_2
import app.util2.c_2

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

import n3.w0_2
import n8.p6_2
import y4.z_2
import z1.v1_2

/**
 * Shared callback implementation; [kind] selects which behaviour the
 * overloaded entry points use and [target] holds the object they act on.
 */
class Dispatcher : y8.f, hc.b_2, j0.c_2, ha.c_2, z1.o_2, j0.a_2, a2.w_2, m.b2_2, m.u0_2, j7.b_2, j2.e_2 {

    /**
     * Fixed at construction. `get()` branches on 10 and `z()` on 13, and the one-argument
     * constructor uses it to pick a default `target`.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable, and shared by every entry point. Each method casts it to its own expected type with
     * no check beyond the cast.
     */
    @JvmField
    var target: Any?

    constructor(type: Int, data: Any?) {
        // Nothing ties `type` to the kind of `data`; the caller must pair them correctly.
        this.kind = type
        this.target = data
    }

    /**
     * Delegates with a null target, then replaces it. Kind 23 gets a counter starting at 0, kind
     * 26 gets `n8.m_2.a` of the main looper, and 28 stays null. Every other kind wraps this
     * instance in `a2.o_2` or `a2.n_2`.
     */
    constructor(type: Int) : this(type, null) {
        this.target = when (this.kind) {
            23 -> AtomicInteger(0)
            26 -> n8.m_2.a(Looper.getMainLooper())
            28 -> null
            else -> {
                // API 26 is the cutoff: `a2.o_2` is used on SDK 26 and later, `a2.n_2` below it.
                if (Build.VERSION.SDK_INT >= 26) a2.o_2(this)
                else a2.n_2(this)
            }
        }
    }

    /**
     * Shorthand constructors that fix the kind: a list gives 21, a function 24, and `g0.b0_2`
     * gives 6. A cache with a config gives 0 and stores only the cache; the config is not kept.
     */
    constructor(callsToExecute: List<*>) : this(21, callsToExecute)
    constructor(produceNewData: Function1<*, *>) : this(24, produceNewData)
    constructor(cameraInfoInternal: g0.b0_2) : this(6, cameraInfoInternal)
    constructor(cache: c_2, config: x9.f) : this(0, cache)
    /**
     * Kind 4 stores an unmodifiable view over a fresh HashMap copy of `cache.e`. Later changes to
     * `cache.e` do not show through, and writes through `target` throw
     * UnsupportedOperationException.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(cache: c_2) : this(4, Collections.unmodifiableMap(HashMap(cache.e as HashMap<Any?, Any?>)))

    /**
     * Runs the target function on `input` and passes its result through `j0.j_2.c`.
     */
    override fun apply(input: Any?): sa.b_2 {
        return j0.j_2.c((this.target as p.a_2).apply(input))
    }

    /**
     * Deliberately empty; the value is ignored.
     */
    override fun b(value: Int) {}

    /**
     * Copies the list into a new ArrayList before handing it on. The receiver therefore never
     * shares the caller's list object.
     */
    override fun c(result: Any?) {
        val list = result as List<*>
        val copy = ArrayList(list)
        (this.target as c1.i).b(copy)
    }

    /**
     * A TimeoutException goes to `d` as a failure. Every other throwable calls `b` with an empty
     * list, so those failures look like an empty result to the target.
     */
    override fun onFailure(t: Throwable) {
        val completer = this.target as c1.i
        if (t is TimeoutException) {
            completer.d(t)
            return
        }
        // Collections.EMPTY_LIST is the shared immutable empty list; no new list is allocated.
        completer.b(Collections.EMPTY_LIST)
    }

    /**
     * Computes the next page from the pager passed in, but scrolls the pager held in `state.w`,
     * with smooth scrolling. The scroll happens only while that pager's `w0` is set. The action is
     * reported as handled in every case.
     */
    override fun d(view: View): Boolean {
        val pager = view as ViewPager2
        val state = this.target as a0.x_2
        val nextPage = pager.currentItem + 1
        val viewPager = state.w as ViewPager2
        if (viewPager.w0) {
            viewPager.c(nextPage, true)
        }
        return true
    }

    /**
     * Page callbacks that are intentionally ignored.
     */
    override fun e(position: Int) {}
    override fun f(position: Int, offset: Float) {}

    /**
     * Kind 10 builds an `fc.l_2` from the options held by the target. Any other kind returns the
     * package name of the provided Context.
     */
    override fun get(): Any {
        when (this.kind) {
            10 -> {
                val options = (this.target as hc.c_2).d as xb.b_2
                return fc.l_2(options)
            }
            else -> {
                // The elvis throw mirrors the usual generated provider check: a null package name
                // becomes a NullPointerException instead of a null return.
                val packageName = ((this.target as td.a_2).get() as Context).packageName
                    ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
                return packageName
            }
        }
    }

    /**
     * Forwards to the target's own `a()` and rejects a null result with the same provider-style
     * NullPointerException.
     */
    override fun a(): Any {
        val value = (this.target as ha.c_2).a() as ga.f?
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return value
    }

    /**
     * Both return null for every id, so no node is ever created or reported as focused.
     */
    fun createNodeInfo(virtualViewId: Int): a2.m_2? = null
    fun findFocusedNode(focus: Int): a2.m_2? = null

    /**
     * Each String packet is wrapped with code 3 and each ByteArray with code 4, then passed to
     * `rd.a_2.a`. Any other element type is skipped silently.
     */
    fun drainPendingMessages(packets: Array<Any?>) {
        val manager = this.target as id.h_2
        for (packet in packets) {
            if (packet is String) {
                val engine = manager.p0
                rd.a_2.a(j0.i(engine, packet, 3, false))
            } else if (packet is ByteArray) {
                val engine = manager.p0
                rd.a_2.a(sa.a_2(engine, packet, 4, false))
            }
        }
        // `X` is cleared first, so the check below passes whenever `m0` has items. At most one
        // queued item is removed and handed to `t` per call.
        manager.X = false
        val queue = manager.m0
        if (!queue.isEmpty() && !manager.X) {
            manager.t(queue.removeAt(0) as qd.d_2)
        }
    }

    /**
     * Scans attached children for a holder at `position` whose `i()` is false. A holder whose view
     * is not in the hidden list `v` wins at once. A hidden match is only remembered while scanning
     * continues. Example: for position 5, a hidden holder at child 0 and a visible one at child 2
     * give child 2. If only the hidden one exists, null is returned.
     */
    fun findViewHolderForPosition(position: Int): w0_2? {
        val rv = this.target as RecyclerView
        val childCount = rv.k0.r()
        var found: w0_2? = null
        for (index in 0 until childCount) {
            val holder = RecyclerView.M(rv.k0.q(index))
            if (holder != null && !holder.i() && holder.c == position) {
                val childHelper = rv.k0
                val itemView = holder.a
                if (!(childHelper.v as ArrayList<*>).contains(itemView)) {
                    found = holder
                    break
                }
                found = holder
            }
        }
        if (found == null) {
            return null
        }
        val childHelper = rv.k0
        val itemView = found.a
        // A holder whose view is hidden is not reported
        if ((childHelper.v as ArrayList<*>).contains(itemView)) {
            RecyclerView.C1
            return null
        }
        return found
    }

    /**
     * `op.a` is compared against exact values: 1 calls `Y`, 2 `b0`, 4 `c0` and 8 `a0`, each with
     * `op.b` and `op.c`. Any other value, including combinations such as 3, is ignored.
     */
    fun dispatchUpdate(op: n3.a_2) {
        val rv = this.target as RecyclerView
        val cmd = op.a
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd != 8) {
                        return
                    }
                    rv.s0.a0(op.b, op.c)
                    return
                }
                rv.s0.c0(op.b, op.c)
                return
            }
            rv.s0.b0(op.b, op.c)
            return
        }
        rv.s0.Y(op.b, op.c)
    }

    /**
     * Copies the checkbox state into the preferences. When `preferences` is null, the choice is
     * dropped without error.
     */
    override fun o() {
        val dialog = this.target as OptionDialog
        val checked = dialog.checkBox.isChecked
        val preferences = dialog.preferences
        if (preferences != null) {
            preferences.optionEnabled = checked
        }
    }

    /**
     * Clears every pending callback on the popup's handler, then finds the entry whose `b` is this
     * exact menu, compared by identity. The follow-up action is posted 200 ms ahead on the uptime
     * clock, tagged with `menu` as its token. Example: with three entries and the menu at index 1,
     * the next entry is index 2; at index 2 the next entry is null.
     */
    override fun l(menu: l.l_2, item: l.n_2) {
        val popup = this.target as l.f
        val handler = popup.X
        handler.removeCallbacksAndMessages(null)
        val infos = popup.Z
        val size = infos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as l.e_2).b) {
                break
            }
            index++
        }
        // A menu that is not in the list schedules nothing, even though all pending callbacks were
        // already removed.
        if (index == -1) {
            return
        }
        index++
        val nextInfo = if (index < infos.size) infos[index] as l.e_2 else null
        handler.postAtTime(ag_2(this, nextInfo, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Removes only callbacks tagged with this menu. That is the token `l` posts with, so a pending
     * delayed action for that menu is cancelled.
     */
    override fun n(menu: l.l_2, item: MenuItem) {
        (this.target as l.f).X.removeCallbacksAndMessages(menu)
    }

    /**
     * `n0` acts as a stage. At stage 1 an "open" packet moves it to 2, sets `i` and emits "open".
     * A "close" packet at any stage moves it to 3, emits "close" and returns false. Every other
     * packet, including the "open" one, is emitted as "packet" and returns true.
     */
    fun handlePacket(packet: md.b_2): Boolean {
        val state = this.target as ld.e_2
        if (state.n0 == 1) {
            if ("open" == packet.a) {
                state.n0 = 2
                state.i = true
                state.k("open")
            }
        }
        if ("close" == packet.a) {
            state.n0 = 3
            state.k("close")
            return false
        }
        state.k("packet", packet)
        return true
    }

    /**
     * Holds the lock on the target for the whole handling, so uncaught exceptions from several
     * threads are processed one at a time.
     */
    fun handleUncaughtException(settings: g7.s_2, thread: Thread, ex: Throwable) {
        val action = this.target as eb.m_2
        synchronized(action) {
            Objects.toString(ex)
            thread.name
            Log.isLoggable("FirebaseCrashlytics", 3)
            jb.a()
            val timestamp = System.currentTimeMillis()
            val worker = action.e.a
            // The job captures the crash time, the throwable, the thread and the settings.
            val job = eb.k_2(action, timestamp, ex, thread, settings)
            // Under `worker.e`'s lock, `worker.i` is replaced by the result of `g` with `worker.d`
            // and the wrapped job. Reading it back inside the same lock returns exactly the task
            // this call stored.
            val task = synchronized(worker.e) {
                worker.i = worker.i.g(worker.d, a0.a0_2(10, job))
                worker.i
            }
            // A TimeoutException is logged as a settings timeout, and any other exception is
            // logged with its stack trace. Neither is rethrown, so the handler returns normally.
            try {
                eb.z_2.a(task)
            } catch (ignored: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    @Throws(IOException::class)
    fun parseResponse(context: Context, url: String, stream: InputStream, contentType: String?, cacheKey: String?): z_2 {
        val cache = this.target as c_2
        var mimeType = contentType
        if (mimeType == null) {
            mimeType = "application/json"
        }
        val format: b_2
        val result: z_2
        // `contains` matches substrings, so parameters after the MIME type still match. The path
        // test splits on "?" and keeps the part before it. Example: "anim.tgs?v=2" with no content
        // type checks "anim.tgs" and selects GZIP.
        if (!mimeType.contains("application/zip") && !mimeType.contains("application/x-zip")
                && !mimeType.contains("application/x-zip-compressed") && !url.split("\\?".toRegex())[0].endsWith(".lottie")) {
            if (!mimeType.contains("application/gzip") && !mimeType.contains("application/x-gzip")
                    && !url.split("\\?".toRegex())[0].endsWith(".tgs")) {
                k5.c_2.a()
                format = b_2.JSON
                if (cacheKey != null) {
                    val file = cache.u(url, stream, format)
                    result = y4.l_2.d(FileInputStream(file.absolutePath), url)
                } else {
                    result = y4.l_2.d(stream, null)
                }
            } else {
                k5.c_2.a()
                format = b_2.GZIP
                if (cacheKey != null) {
                    val file = cache.u(url, stream, format)
                    result = y4.l_2.d(GZIPInputStream(FileInputStream(file)), url)
                } else {
                    result = y4.l_2.d(GZIPInputStream(stream), null)
                }
            }
        } else {
            k5.c_2.a()
            format = b_2.ZIP
            if (cacheKey != null) {
                val file = cache.u(url, stream, format)
                result = y4.l_2.g(context, ZipInputStream(FileInputStream(file)), url)
            } else {
                result = y4.l_2.g(context, ZipInputStream(stream), null)
            }
        }
        // A successfully parsed result promotes the temporary cache file
        if (cacheKey != null && result.a != null) {
            // The cached name comes from `c_2.f` with the same URL and format, inside `cache.o()`.
            // Every ".temp" in the absolute path is removed, so "/cache/a.zip.temp" becomes
            // "/cache/a.zip".
            val fileName = c_2.f(url, format, true)
            val file = File(cache.o(), fileName)
            val path = file.absolutePath.replace(".temp", "")
            val renamed = File(path)
            val renameSucceeded = file.renameTo(renamed)
            renamed.toString()
            k5.c_2.a()
            // A failed rename is only logged; the parsed result is still returned and the file
            // keeps its temporary name.
            if (!renameSucceeded) {
                k5.c_2.b("Unable to rename cache file " + file.absolutePath + " to " + renamed.absolutePath + ".")
            }
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun resolveFeatureGroup(request: a0.y1_2, features: ArrayList<*>, index: Int, selected: List<Any?>): e0.e_2 {
        if (index >= features.size) {
            // Adding a list to a set yields a new set, so a feature already in `request.X` appears
            // once.
            val combined = (request.X as Set<Any?>) + selected
            combined.toString()
            Objects.toString(request.v)
            com.bumptech.glide.c_2.a("DefaultFeatureGroupResolver")
            val cameraInfo = this.target as g0.b0_2
            val group = c0.c_2(combined)
            val iterator = combined.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    // Reached only after every feature in the combination passed its `b` check.
                    try {
                        fb_2.a(cameraInfo, request, group)
                    } catch (e: IllegalArgumentException) {
                        com.bumptech.glide.c_2.f(3, com.bumptech.glide.c_2.g("CameraInfoInternal"))
                        break
                    } catch (e: k0.e_2) {
                        com.bumptech.glide.c_2.f(3, com.bumptech.glide.c_2.g("CameraInfoInternal"))
                        break
                    }
                    return e0.a_2(c0.c_2(combined))
                }
                val feature = iterator.next() as b0.a_2
                if (!feature.b(request, cameraInfo)) {
                    feature.toString()
                    com.bumptech.glide.c_2.a("CameraInfoInternal")
                    break
                }
            }
            // Every rejected combination, whether from a failed check or a caught exception,
            // returns `e0.b_2.a`, so the caller tries the next subset.
            return e0.b_2.a
        }
        // Try the combination with the next feature first, then without it
        val next = index + 1
        val withFeature = resolveFeatureGroup(request, features, next, selected + features[index])
        if (withFeature is e0.a_2) {
            return withFeature
        }
        return resolveFeatureGroup(request, features, next, selected)
    }

    /**
     * Always returns false, so no action on any virtual view is reported as handled.
     */
    fun onPerformAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * The range is end-exclusive: start 3 with count 2 covers positions 3 and 4. Attached holders
     * in range, skipping those with `p()`, get flags 2 and 1024, and their layout params are
     * marked. Cached holders in range get flag 2 and are removed from the cache.
     */
    fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        val rv = this.target as RecyclerView
        val childCount = rv.k0.r()
        val positionEnd = itemCount + positionStart
        for (index in 0 until childCount) {
            val child = rv.k0.q(index)
            val holder = RecyclerView.M(child)
            if (holder != null && !holder.p()) {
                val position = holder.c
                if (position >= positionStart && position < positionEnd) {
                    holder.a(2)
                    holder.a(1024)
                    (child.layoutParams as n3.i0_2).c = true
                }
            }
        }
        val recycler = rv.i
        val cached = recycler.c
        // Iterating backwards keeps the indexes of unvisited entries valid while `recycler.h`
        // removes entries.
        for (index in cached.size - 1 downTo 0) {
            val holder = cached[index] as w0_2?
            if (holder != null) {
                val position = holder.c
                if (position >= positionStart && position < positionEnd) {
                    holder.a(2)
                    recycler.h(index)
                }
            }
        }
        rv.n1 = true
    }

    /**
     * Shifts every holder at or after `positionStart` by `itemCount`; earlier holders are
     * untouched. Example: inserting 2 at 5 moves a holder at 5 to 7 and leaves 4 alone. Only
     * attached holders set `j1.f`.
     */
    fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        val rv = this.target as RecyclerView
        val childCount = rv.k0.r()
        for (index in 0 until childCount) {
            val holder = RecyclerView.M(rv.k0.q(index))
            if (holder != null && !holder.p() && holder.c >= positionStart) {
                if (RecyclerView.D1) {
                    holder.toString()
                }
                holder.m(itemCount, false)
                rv.j1.f = true
            }
        }
        val cached = rv.i.c
        val size = cached.size
        for (index in 0 until size) {
            val holder = cached[index] as w0_2?
            if (holder != null && holder.c >= positionStart) {
                if (RecyclerView.D1) {
                    holder.toString()
                }
                holder.m(itemCount, false)
            }
        }
        rv.requestLayout()
        rv.m1 = true
    }

    /**
     * Handles a single-item move over the inclusive range between the two positions. The moved
     * holder shifts by `to - from`, and the others in range shift one step back toward the gap.
     * Example: from 2 to 5 moves the holder at 2 to 5, and 3, 4, 5 become 2, 3, 4.
     */
    fun onItemRangeMoved(fromPosition: Int, toPosition: Int) {
        val rv = this.target as RecyclerView
        val childCount = rv.k0.r()
        // Starts at -1 for forward moves and is set to 1 only for backward moves, mirroring
        // `inBetweenOffset` for cached holders.
        var cachedOffset = -1
        val start: Int
        val end: Int
        val inBetweenOffset: Int
        if (fromPosition < toPosition) {
            start = fromPosition
            end = toPosition
            inBetweenOffset = -1
        } else {
            end = fromPosition
            start = toPosition
            inBetweenOffset = 1
        }
        for (index in 0 until childCount) {
            val holder = RecyclerView.M(rv.k0.q(index))
            if (holder != null) {
                val position = holder.c
                if (position >= start && position <= end) {
                    if (RecyclerView.D1) {
                        holder.toString()
                    }
                    if (holder.c == fromPosition) {
                        holder.m(toPosition - fromPosition, false)
                    } else {
                        holder.m(inBetweenOffset, false)
                    }
                    rv.j1.f = true
                }
            }
        }
        val cached = rv.i.c
        val cachedStart: Int
        val cachedEnd: Int
        if (fromPosition < toPosition) {
            cachedStart = fromPosition
            cachedEnd = toPosition
        } else {
            cachedEnd = fromPosition
            cachedStart = toPosition
            cachedOffset = 1
        }
        val size = cached.size
        for (index in 0 until size) {
            val holder = cached[index] as w0_2?
            if (holder != null) {
                val position = holder.c
                if (position >= cachedStart && position <= cachedEnd) {
                    if (position == fromPosition) {
                        holder.m(toPosition - fromPosition, false)
                    } else {
                        holder.m(cachedOffset, false)
                    }
                    if (RecyclerView.D1) {
                        holder.toString()
                    }
                }
            }
        }
        rv.requestLayout()
        rv.m1 = true
    }

    /**
     * Branches on whether the reference currently holds a value. The value goes to `p6_2.e`;
     * otherwise `p6_2.d` receives `w7.d_2` built from `Status.w`. The reference is read twice,
     * once for the test and once for the value.
     */
    override fun u(input: Any?): Task<*> {
        val reference = this.target as AtomicReference<*>
        if (reference.get() != null) {
            return p6_2.e(reference.get() as b8.c_2)
        }
        return p6_2.d(w7.d_2(Status.w))
    }

    /**
     * Kind 13 fits the decor's anchor view and status guard to the insets. Every other kind treats
     * the target as a CoordinatorLayout.
     */
    override fun z(view: View, insets: v1_2): v1_2 {
        var result = insets
        when (this.kind) {
            13 -> {
                // Kept so the end of the method can tell whether the top inset was consumed and
                // rebuild the insets only then.
                val originalTop = insets.d()
                val delegate = this.target as h.z_2
                val context = delegate.m0
                var newTop = insets.d()
                var showStatusGuard = false
                val anchor = delegate.x0

                // Margins are adjusted only when `x0` exists and has margin layout params.
                // Otherwise only the guard visibility and inset dispatch below run.
                if (anchor != null && anchor.layoutParams is ViewGroup.MarginLayoutParams) {
                    val toolbarParams = delegate.x0.layoutParams as ViewGroup.MarginLayoutParams
                    var insetChanged: Boolean

                    // The two rectangles are allocated lazily once and reused. `r1` starts as the
                    // insets' left, top, right and bottom.
                    if (delegate.x0.isShown) {
                        if (delegate.e1 == null) {
                            delegate.e1 = Rect()
                            delegate.f1 = Rect()
                        }
                        val r1 = delegate.e1
                        val r2 = delegate.f1
                        r1.set(insets.b(), insets.d(), insets.c(), insets.a())

                        val viewGroup = delegate.C0

                        // Before API 29 the hidden View#computeFitSystemWindows is reached through reflection
                        if (Build.VERSION.SDK_INT >= 29) {
                            m.f3_2.a
                            m.e3_2.a(viewGroup, r1, r2)
                        } else {
                            // The flag is set before the lookup, so a missing method is looked up
                            // only once. After that `b` stays null and the call is skipped. Any
                            // exception from `invoke` is swallowed, leaving `r1` as it was.
                            if (!m.f3_2.a) {
                                m.f3_2.a = true
                                try {
                                    m.f3_2.b = View::class.java.getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java)
                                    if (!m.f3_2.b.isAccessible) {
                                        m.f3_2.b.isAccessible = true
                                    }
                                } catch (ignored: NoSuchMethodException) {}
                            }
                            val method = m.f3_2.b
                            if (method != null) {
                                try {
                                    method.invoke(viewGroup, r1, r2)
                                } catch (ignored: Exception) {}
                            }
                        }

                        // After fitting, `r1` gives the anchor's new top, left and right margins.
                        val insetTop = r1.top
                        val insetLeft = r1.left
                        val insetRight = r1.right
                        val viewGroup2 = delegate.C0
                        z1.p0_2.a
                        // A null root inset leaves the guard's side margins at 0.
                        val rootInsets = z1.e0_2.a(viewGroup2)
                        val rootLeft = if (rootInsets == null) 0 else rootInsets.b()
                        val rootRight = if (rootInsets == null) 0 else rootInsets.c()

                        // Margins are written only when they differ, so `insetChanged` tracks
                        // whether the params must be reassigned below.
                        if (toolbarParams.topMargin == insetTop && toolbarParams.leftMargin == insetLeft
                                && toolbarParams.rightMargin == insetRight) {
                            insetChanged = false
                        } else {
                            toolbarParams.topMargin = insetTop
                            toolbarParams.leftMargin = insetLeft
                            toolbarParams.rightMargin = insetRight
                            insetChanged = true
                        }

                        // The guard is created once, the first time the top inset is positive. It
                        // starts GONE (8), spans the parent's width (-1) at the anchor's top
                        // margin in height, and uses gravity TOP|LEFT (51). It is appended as the
                        // last child.
                        if (insetTop > 0 && delegate.E0 == null) {
                            delegate.E0 = View(context)
                            delegate.E0.visibility = 8
                            val params = FrameLayout.LayoutParams(-1, toolbarParams.topMargin, 51)
                            params.leftMargin = rootLeft
                            params.rightMargin = rootRight
                            delegate.C0.addView(delegate.E0, -1, params)
                        } else {
                            // An existing guard is resized only when its height or side margins no
                            // longer match.
                            val guard = delegate.E0
                            if (guard != null) {
                                val p = guard.layoutParams as ViewGroup.MarginLayoutParams
                                val height = p.height
                                val topMargin = toolbarParams.topMargin
                                if (height != topMargin || p.leftMargin != rootLeft || p.rightMargin != rootRight) {
                                    p.height = topMargin
                                    p.leftMargin = rootLeft
                                    p.rightMargin = rootRight
                                    delegate.E0.layoutParams = p
                                }
                            }
                        }

                        val guard = delegate.E0
                        showStatusGuard = guard != null
                        // Visibility 0 is VISIBLE, so the colour is refreshed only when the guard
                        // is not already showing.
                        if (showStatusGuard && guard.visibility != 0) {
                            val statusGuard = delegate.E0
                            // Light status bar (0x2000) selects the light guard colour
                            statusGuard.setBackgroundColor(
                                if ((statusGuard.windowSystemUiVisibility and 0x2000) != 0)
                                    n1.b_2.a(context, R.color.abc_decor_view_status_guard_light)
                                else n1.b_2.a(context, R.color.abc_decor_view_status_guard)
                            )
                        }

                        // When `J0` is false and a guard exists, the top inset is consumed here.
                        // Example: a top of 63 becomes 0.
                        if (!delegate.J0 && showStatusGuard) {
                            newTop = 0
                        }
                    } else if (toolbarParams.topMargin != 0) {
                        toolbarParams.topMargin = 0
                        showStatusGuard = false
                        insetChanged = true
                    } else {
                        showStatusGuard = false
                        insetChanged = false
                    }

                    if (insetChanged) {
                        delegate.x0.layoutParams = toolbarParams
                    }
                }

                val statusGuard = delegate.E0
                if (statusGuard != null) {
                    // 0 shows the guard and 8 (GONE) hides it.
                    statusGuard.visibility = if (showStatusGuard) 0 else 8
                }

                // The insets are rebuilt only when the top changed, keeping the original left,
                // right and bottom. The builder class is chosen by SDK level: 30 and later, 29, or
                // older.
                if (originalTop != newTop) {
                    val left = insets.b()
                    val right = insets.c()
                    val bottom = insets.a()
                    val sdk = Build.VERSION.SDK_INT
                    val builder: z1.m1_2 = if (sdk >= 30) {
                        z1.l1_2(insets)
                    } else if (sdk >= 29) {
                        z1.k1_2(insets)
                    } else {
                        z1.j1_2(insets)
                    }
                    builder.g(p1.f.b(left, newTop, right, bottom))
                    result = builder.b()
                }

                z1.p0_2.a
                // The platform insets are dispatched to the view. The result is rewrapped only
                // when the view returned something different.
                val windowInsets = result.f()
                if (windowInsets != null) {
                    val applied = z1.b0_2.b(view, windowInsets)
                    if (!applied.equals(windowInsets)) {
                        result = v1_2.g(view, applied)
                    }
                }
                return result
            }
            else -> {
                val impl = insets.a
                val layout = this.target as CoordinatorLayout
                // New insets are stored only when they differ from `s0`. `t0` records a positive
                // top inset. The layout skips drawing only when there is no top inset and no
                // background.
                if (!Objects.equals(layout.s0, insets)) {
                    layout.s0 = insets
                    val hasTopInset = insets.d() > 0
                    layout.t0 = hasTopInset
                    layout.setWillNotDraw(!hasTopInset && layout.background == null)
                    // Whatever the loop finds, the insets are returned exactly as received.
                    if (!impl.m()) {
                        val childCount = layout.childCount
                        for (index in 0 until childCount) {
                            val child = layout.getChildAt(index)
                            z1.p0_2.a
                            if (child.fitsSystemWindows && (child.layoutParams as k1.e_2).a != null && impl.m()) {
                                break
                            }
                        }
                    }
                    layout.requestLayout()
                }
                return insets
            }
        }
    }
}
