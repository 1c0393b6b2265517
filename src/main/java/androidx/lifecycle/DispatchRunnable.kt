/*
 * A single Runnable that picks one of many small actions by its integer kind and casts target to
 * whatever type that action needs. The constructors fix the kind, and run() switches on it. Kinds
 * 6 and 24 hand off to runQueued and runTasks, which drain queues owned by the target. Kind 18
 * posts a fresh kind-17 instance that wraps itself, and kind 17 then reads the transport back out
 * of the wrapped instance's target. Some kinds take locks on the target or its fields, so they
 * share state with other code that uses those same objects.
 */
package androidx.lifecycle

import app.camera2.q2_2

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.gms.internal.mlkit_vision_face_bundled.ag_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.he_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import java.lang.ref.ReferenceQueue
import java.util.Collections
import java.util.RandomAccess
import java.util.logging.Level

import m.n1_2
import m.p2_2

import o8.e7_2

import p8.ce_2
import p8.dd_2
import p8.eb_2
import p8.gb_2
import p8.h1_2
import p8.hg
import p8.i1_2
import p8.ig
import p8.la_2
import p8.uf_2

import u8.k3_2
import u8.l3_2
import u8.o1_2

/**
 * Kind selects the branch in run(), and target must be the type that branch casts to. A mismatch
 * is only found when run() executes, as a ClassCastException.
 */
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any) : Runnable {

    /**
     * Fixes kind 25, so run() aggregates the logger's pending values for one event type.
     */
    constructor(job: uf_2) : this(kind = 25, target = job)

    /**
     * Fixes kind 27, so run() calls N() on the runner's a.
     */
    constructor(job: u8.z0_2, flush: Boolean) : this(kind = 27, target = job)

    /**
     * The same instance can run many times. Kind 3 reposts itself each frame until its scroller
     * clears q0.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val f1: Any
                val d0 = target as d0_2
                // The read of f and its reset to d0_2.k happen under one lock, so no write can
                // land between them. j gets the old value after the lock is released.
                synchronized(d0.a) {
                    f1 = d0.f
                    d0.f = d0_2.k
                }
                d0.j(f1)
            }
            1 -> {
                val textInputLayout = target as TextInputLayout
                val frameLayout = textInputLayout.i_2
                val clearButton = frameLayout.l0
                // After the click, jumpDrawablesToCurrentState makes the button's drawable show
                // its current state at once, without animating to it.
                clearButton.performClick()
                clearButton.jumpDrawablesToCurrentState()
            }
            2 -> {
                val manager = target as com.bumptech.glide.o_2
                manager.i.f(manager)
            }
            3 -> {
                val scroller = target as f2.g_2
                val listView = scroller.i
                val analogScroll = scroller.d
                // Kind 3 works only while q0 is set. On the first frame (o0 set) the timing is
                // reset: e and f become now, and g = -1 means no stop has been requested.
                if (scroller.q0) {
                    if (scroller.o0) {
                        scroller.o0 = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        analogScroll.e = now
                        analogScroll.g = -1L
                        analogScroll.f = now
                        analogScroll.h = 0.5f
                    }

                    // g > 0 is needed because g = -1 would never count as stopped. For example,
                    // with g = 1000 and i = 200, scrolling ends once the clock passes 1200.
                    val hasStopped =
                        analogScroll.g > 0L && AnimationUtils.currentAnimationTimeMillis() > analogScroll.g + analogScroll.i
                    if (hasStopped || !scroller.e()) {
                        scroller.q0 = false
                    } else {
                        // On the first scrolling frame the list gets one ACTION_CANCEL, so its own
                        // touch handling ends before the list is scrolled by code.
                        if (scroller.p0) {
                            scroller.p0 = false
                            val startTime = SystemClock.uptimeMillis()
                            val e = MotionEvent.obtain(
                                startTime,
                                startTime,
                                MotionEvent.ACTION_CANCEL,
                                0f,
                                0f,
                                0
                            )
                            listView.onTouchEvent(e)
                            e.recycle()
                        }

                        // Guards the delta below. f is 0 only if the o0 reset above never ran.
                        if (analogScroll.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val speed = analogScroll.a(currentTime)
                        val deltaTime = currentTime - analogScroll.f
                        analogScroll.f = currentTime

                        // The factor 4s(1 - s) is 0 at s = 0 and s = 1 and peaks at 1 when s =
                        // 0.5. With deltaTime 16, s 0.5 and d 0.5 that gives 16 * 1 * 0.5 = 8, and
                        // toInt truncates toward zero.
                        val scrollDelta = (deltaTime * (-4f * speed * speed + 4f * speed) * analogScroll.d).toInt()
                        scroller.s0.scrollListBy(scrollDelta)

                        // Reposting on the next animation frame keeps the scroll going. The loop
                        // ends only through the q0 = false branch.
                        listView.postOnAnimation(this)
                    }
                }
            }
            4 -> {
                val settleRunnable = target as g9.d_2
                // b is cleared first. If the drag helper's f() still reports true, b(c) is called
                // again with the same target state. Otherwise K(c) is applied, but only when N
                // equals 2.
                settleRunnable.b = false
                val behavior = settleRunnable.e as BottomSheetBehavior<*>
                val dragHelper = behavior.O
                if (dragHelper != null && dragHelper.f()) {
                    settleRunnable.b(settleRunnable.c)
                } else if (behavior.N == 2) {
                    behavior.K(settleRunnable.c)
                }
            }
            5 -> {
                val holder = target as q2_2
                val value = holder.v
                val callback = value as i0.b_2
                // getAndSet(null) means only the caller that finds a non-null value removes the
                // callback from the handler, so removal happens once.
                if (callback.d.getAndSet(null) != null) {
                    val handler = holder.e as Handler
                    handler.removeCallbacks(holder.v as i0.b_2)
                }
            }
            6 -> {
                val executor = target as i0.h_2
                // runQueued catches RuntimeExceptions itself. An Error escapes to here, and v is
                // set back to 1 under the queue lock before rethrowing.
                try {
                    runQueued()
                } catch (t: Error) {
                    synchronized(executor.d) {
                        executor.v = 1
                    }
                    throw t
                }
            }
            7 -> {
                val helper = target as i2.e_2
                helper.n(0)
            }
            8 -> {
                val holder = target as id.d_2
                val manager = holder.e as id.h_2
                // v is checked before and after the reconnect_attempt event, so a change to v made
                // while k runs stops the task from being scheduled.
                if (manager.v) {
                    return
                }
                id.h_2.u0.fine("attempting reconnect")
                manager.k("reconnect_attempt", manager.Z.d)
                if (!manager.v) {
                    val task = a0.y0_2(12, this)
                    rd.a_2.a(j0.i(manager, task, 1, false))
                }
            }
            9 -> {
                val future = target as sa.b_2
                future.cancel(true)
            }
            10 -> {
                val holder = target as j0.m_2
                holder.e = null
                holder.d = null
            }
            11 -> {
                val owner = target as j2.k_2
                // The lock here is this runnable's own monitor, not the owner's. The loop then
                // drains p0 without blocking, because poll returns null when it is empty. Only
                // j2.l_2 entries get a().
                synchronized(this) {
                    owner.i = false
                }

                while (true) {
                    val ref = j2.k_2.p0.poll() ?: break
                    if (ref is j2.l_2) {
                        ref.a()
                    }
                }

                val view = owner.w
                // When the view is detached the listener is removed before it is added, so it is
                // registered only once. When attached, p() runs now.
                if (!view.isAttachedToWindow) {
                    view.removeOnAttachStateChangeListener(j2.k_2.q0)
                    owner.w.addOnAttachStateChangeListener(j2.k_2.q0)
                } else {
                    owner.p()
                }
            }
            12 -> {
                val pingTask = target as kd.e_2
                val socket = pingTask.e
                // Kind 12 closes with "ping timeout" unless C0 is 4.
                if (socket.C0 != 4) {
                    socket.w("ping timeout", null)
                }
            }
            13 -> {
                val holder = target as kd.h_2
                val state = holder.b as kd.i
                // Runs only if a[0] is false and C0 is not 4. The order is: run e[0], call s, send
                // the upgrade packet, emit "upgrade" with c[0], then clear c[0], reset X and call
                // u().
                if (!state.a[0] && 4 != state.d.C0) {
                    kd.l_2.D0.fine("changing transport and sending upgrade packet")
                    state.e[0].run()
                    kd.l_2.s(state.d, state.c[0])
                    // A single packet of type "upgrade" with no data, sent through a posted sa.a_2
                    // wrapper.
                    val packets = arrayOf(md.b_2(null, "upgrade"))
                    val transport = state.c[0]
                    rd.a_2.a(sa.a_2(transport, packets, 5, false))
                    val registeredTransport = state.d
                    val remoteTransport = state.c[0]
                    registeredTransport.k("upgrade", remoteTransport)
                    state.c[0] = null
                    val registeredTransport2 = state.d
                    registeredTransport2.X = false
                    registeredTransport2.u()
                }
            }
            14 -> {
                val transport = target as ld.b_2
                // i is set before "drain" is emitted, so listeners already see the new value.
                transport.i = true
                transport.k("drain")
            }
            15 -> {
                val holder = target as kd.h_2
                // The stored runnable runs at once on this thread, not posted.
                val runnable = holder.b as DispatchRunnable
                runnable.run()
            }
            16 -> {
                val holder = target as a0.a_2
                val transport = holder.e as ld.f
                // n0 is set to 3 before "close" is emitted, so listeners see the updated state.
                transport.n0 = 3
                transport.k("close")
            }
            17 -> {
                val outer = target as DispatchRunnable
                val transport = outer.target as ld.f
                transport.i = true
                transport.k("drain")
            }
            18 -> {
                // The kind-17 instance gets this object as its target and reads this.target as
                // ld.f. So the target of kind 18 must be an ld.f. The work is posted through
                // rd.a_2.b, not done here.
                rd.a_2.b(DispatchRunnable(kind = 17, target = this))
            }
            19 -> {
                val listView = target as n1_2
                // Clearing q0 before drawableStateChanged lets the refreshed state leave it out.
                listView.q0 = null
                listView.drawableStateChanged()
            }
            20 -> {
                val searchText = target as SearchAutoComplete
                // k0 marks a pending keyboard request. It is cleared only after showSoftInput, so
                // with k0 false this kind does nothing.
                if (!searchText.k0) {
                    return
                }
                val context = searchText.context
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchText, 0)
                searchText.k0 = false
            }
            21 -> {
                val toolbar = target as Toolbar
                val actionMenuView = toolbar.d
                if (actionMenuView != null) {
                    val menuBuilder = actionMenuView.y0
                    // l() is called only when both the menu view and its builder exist.
                    menuBuilder?.l()
                }
            }
            22 -> {
                val indicator = target as n3.j_2
                val ofFloat = indicator.z
                val collapseState = indicator.A
                // State 1 cancels the running animation first, state 2 continues from where it is,
                // and any other state returns. Then A becomes 3 and the value animates to 0 over
                // 500 ms. For example, 0.8 falls to 0.
                when (collapseState) {
                    1 -> ofFloat.cancel()
                    2 -> {}
                    else -> return
                }
                indicator.A = 3
                ofFloat.setFloatValues(ofFloat.animatedValue as Float, 0f)
                ofFloat.setDuration(500L)
                ofFloat.start()
            }
            23 -> {
                val sglm = target as StaggeredGridLayoutManager
                // Kind 23 calls D0() on the layout manager.
                sglm.D0()
            }
            24 -> {
                runTasks()
            }
            25 -> {
                val logger = target as uf_2
                // Only this event type's entry is used. It is removed from pending after every key
                // has been sent, so the same values are not reported twice. The key view is
                // created once and cached in multimap.d.
                val eventType = gb_2.AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE
                val pending = logger.j
                val span = pending.get(eventType) as ig?
                if (span != null) {
                    val multimap = span as hg
                    var keys = multimap.d
                    if (keys == null) {
                        keys = dd_2(span, span.i)
                        multimap.d = keys
                    }
                    for (key in keys) {
                        // A key with no collection gets an empty list of capacity 3.
                        val values = (span.i.get(key) as Collection<*>?) ?: ArrayList<Any?>(3)
                        val list = values as List<*>
                        @Suppress("UNCHECKED_CAST")
                        val mutableList = ArrayList<Long>(
                            (if (list is RandomAccess) ce_2(span, key, list, null)
                            else o8.h_2(span, key, list, null)) as Collection<Long>
                        )
                        // Sorted ascending before uf_2.a reads the 100th to 0th percentiles from
                        // it.
                        Collections.sort(mutableList)

                        val percentiles = e7_2()
                        var sum = 0L
                        for (value in mutableList) {
                            sum += value
                        }
                        // The mean uses integer division, and the mask clears bit 63 of each
                        // result. For example, values 10, 20 and 40 sum to 70, and 70 / 3 gives
                        // 23.
                        percentiles.c = (sum / mutableList.size) and 0x7fffffffffffffffL
                        percentiles.a = uf_2.a(mutableList, 100.0) and 0x7fffffffffffffffL
                        percentiles.f = uf_2.a(mutableList, 75.0) and 0x7fffffffffffffffL
                        percentiles.e = uf_2.a(mutableList, 50.0) and 0x7fffffffffffffffL
                        percentiles.d = uf_2.a(mutableList, 25.0) and 0x7fffffffffffffffL
                        percentiles.b = uf_2.a(mutableList, 0.0) and 0x7fffffffffffffffL
                        val aggregated = la_2(percentiles)

                        val count = mutableList.size
                        val typedKey = key as h1_2
                        val event = kb.c_2(6)
                        event.v = eb_2.TYPE_THIN
                        val details = p2_2(20, false)
                        // The count is masked to 31 bits, so it is never negative.
                        details.i = count and 0x7fffffff
                        details.e = typedKey
                        details.v = aggregated
                        event.Z = i1_2(details)
                        val wrapped = com.evrivel.realityscan.util.v_2(event, 0)
                        val label = logger.c()
                        // Each key produces one event, handed to the xc.k_2 executor. Sending
                        // happens off this thread, while the loop continues.
                        xc.k_2.INSTANCE.execute(ag_2(logger, wrapped, eventType, label, 4))
                    }
                    pending.remove(eventType)
                }
            }
            26 -> {
                val resources = target as a0.x_2
                // Kind 26 passes every dequeued reference to resources.e. The outer loop only
                // reruns the inner one, and only an interrupt ends the branch.
                while (true) {
                    try {
                        while (true) {
                            val queue = resources.v as ReferenceQueue<*>
                            // remove() blocks until a reference is enqueued. An interrupt
                            // restores the flag and ends the loop, so this kind then returns.
                            val reference = queue.remove() as q5.a_2
                            resources.e(reference)
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            27 -> {
                val runner = target as u8.z0_2
                runner.a.N()
            }
            28 -> {
                val connection = target as l3_2
                val service = connection.c
                // Builds a component in the package named by the host's d and hands it to D.
                val component = ComponentName((service.e as o1_2).d, "com.google.android.gms.measurement.AppMeasurementService")
                service.D(component)
            }
            else -> {
                // Every kind not listed above lands here, including values above 28. Target must
                // be an sa.a_2 whose i is an l3_2.
                val wrapper = target as sa.a_2
                val connection = wrapper.i as l3_2
                val service = connection.c
                val host = service.e as o1_2
                val scheduler = host.Y
                // o1_2.l is given the scheduler before B schedules the k3_2 task on it.
                o1_2.l(scheduler)
                scheduler.B(k3_2(service, 0))
            }
        }
    }

    /**
     * Runs the tasks handed out by the task runner on the current thread, naming the thread after each task.
     */
    private fun runTasks() {
        val queue = target as of.d_2
        // g is incremented under the same lock that hands out the first task. A null task returns
        // at once, before the thread is renamed.
        var connectionTask: of.a_2 = synchronized(queue) {
            queue.g++
            queue.b()
        } ?: return
        val currentThread = Thread.currentThread()
        val oldName = currentThread.name
        try {
            try {
                while (true) {
                    // The thread carries the task's name while the task runs. The finally block
                    // restores the old name whatever way the loop ends.
                    currentThread.name = connectionTask.a
                    val logger = (target as of.d_2).b
                    val taskQueue = connectionTask.c!!
                    // Timing is taken only when FINE logging is enabled. The -1 start value is
                    // never used.
                    val isFineEnabled = logger.isLoggable(Level.FINE)
                    val startNs: Long
                    if (isFineEnabled) {
                        startNs = System.nanoTime()
                        val logMessage = "starting"
                        he_2.a(logger, connectionTask, taskQueue, logMessage)
                    } else {
                        startNs = -1L
                    }
                    val delayNanos = try {
                        // The delay returned by a() is passed on to of.d_2.a with true after a
                        // normal finish.
                        connectionTask.a()
                    } catch (throwable: Throwable) {
                        if (isFineEnabled) {
                            val logMessage = "failed a run in " + he_2.b(System.nanoTime() - startNs)
                            he_2.a(logger, connectionTask, taskQueue, logMessage)
                        }
                        // The rethrown error reaches the outer catch, which reports the task to
                        // of.d_2.a with -1 and false.
                        throw throwable
                    }
                    if (isFineEnabled) {
                        val logMessage = "finished run in " + he_2.b(System.nanoTime() - startNs)
                        he_2.a(logger, connectionTask, taskQueue, logMessage)
                    }
                    val delayTarget = target as of.d_2
                    // Finishing one task and taking the next happen in one lock. A null next task
                    // ends the loop through the finally block.
                    connectionTask = synchronized(delayTarget) {
                        of.d_2.a(delayTarget, connectionTask, delayNanos, true)
                        delayTarget.b()
                    } ?: return
                }
            } catch (throwable: Throwable) {
                val failedTarget = target as of.d_2
                synchronized(failedTarget) {
                    of.d_2.a(failedTarget, connectionTask, -1L, false)
                }
                // An InterruptedException is swallowed after the interrupt flag is restored. Any
                // other throwable propagates after the task has been reported.
                if (throwable !is InterruptedException) {
                    throw throwable
                }
                Thread.currentThread().interrupt()
            }
        } finally {
            currentThread.name = oldName
        }
    }

    /**
     * Drains the executor's queue on the calling thread. The first pass returns if v is already 4.
     * Otherwise it increments w and sets v to 4 to claim the queue. Each poll and the v = 1 on
     * empty share the queue lock, so emptiness and the state change are seen together. Tasks run
     * outside the lock.
     */
    fun runQueued() {
        val executor = target as i0.h_2
        val queue = executor.d
        var containsThread = false
        var interruptedThread = false
        try {
            while (true) {
                var currentRunnable: Runnable?

                synchronized(queue) {
                    if (!containsThread) {
                        val h = target as i0.h_2
                        if (h.v == 4) {
                            return
                        }

                        val oldRunCount = h.w
                        h.w = oldRunCount + 1L
                        h.v = 4
                        containsThread = true
                    }

                    currentRunnable = (target as i0.h_2).d.poll() as Runnable?
                    if (currentRunnable == null) {
                        (target as i0.h_2).v = 1
                        return
                    }
                }

                // Thread.interrupted clears the flag before each task, so an earlier interrupt
                // does not reach the next task. The finally block restores it if any was seen.
                val interrupted = Thread.interrupted()
                interruptedThread = interrupted or interruptedThread
                try {
                    currentRunnable!!.run()
                } catch (t: RuntimeException) {
                    // A RuntimeException is logged and the loop moves on to the next task. Errors
                    // are not caught here.
                    com.bumptech.glide.c_2.c("SequentialExecutor", "Exception while executing runnable $currentRunnable", t)
                }
            }
        } finally {
            if (interruptedThread) {
                Thread.currentThread().interrupt()
            }
        }
    }
}
