/*
 * Runs one of several unrelated zero-argument actions, chosen by the integer kind given at
 * construction, after casting the captured receiver and argument to the types that branch expects.
 * A caller must pair each kind with matching receiver and argument types, or the casts throw
 * ClassCastException. The branches cover a timed check, opening an output stream, building a
 * name-to-position map, saving a setting, updating stored work, removing callbacks, merging
 * settings on a connection and checking camera stream use cases. The kind 8 branch schedules a new
 * instance with kind 9, so one branch feeds another.
 */
package com.evrivel.realityscan.api.functions

import android.hardware.camera2.CameraCharacteristics
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build

import app.project.ui.CaptureDetailAdapter
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.data.ProjectExportWorker
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import g0.k2_2
import onboarding.analytics
import onboarding.prefs

import java.io.IOException
import java.util.UUID

/** Function0 whose body is chosen by [kind]; [receiver] and [argument] are the captured values. */
class DispatchingFunction0(
    val receiver: Any?,
    val kind: Int,
    val argument: Any?
) : () -> Any {
    /**
     * The result is Boolean for kinds 0 and 10, an OutputStream for kind 1, a map for kind 2, an
     * m4.m0_2 constant for kind 4 and Unit for the rest.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val self = receiver as ProjectApiClient
                val target = argument as RcTarget
                // The !! throws NullPointerException when target has no entry in lastSeen, so a
                // time must be recorded before this runs.
                val lastSeen = self.lastSeen[target]!!
                // The result is true only within 10000 ms of the stored time. With a stored time
                // of 1000, a clock of 10999 gives true and a clock of 11000 gives false.
                if (lastSeen + 10000L <= System.currentTimeMillis())
                    false
                else
                    true
            }
            1 -> {
                val self = receiver as ProjectExportWorker
                val uri = argument as Uri
                // A null stream from openOutputStream becomes an IOException naming the uri, so a
                // caller never receives null.
                self.applicationContext.contentResolver.openOutputStream(uri)
                    ?: throw IOException("Can 't open uri " + uri)
            }
            2 -> {
                val self = receiver as ef.d_2
                val json = argument as hf.b_2
                // LinkedHashMap keeps names in the order they are first met, position by position.
                val name2Position = LinkedHashMap<String, Int>()
                jf.f.f(self, json)
                for (position in 0 until self.d()) {
                    // A position counts only when it carries exactly one hf.e_2. With none or
                    // several, singleOrNull gives null and the position is skipped.
                    val mapping = self.i(position)
                        .filterIsInstance<hf.e_2>()
                        .singleOrNull()
                    if (mapping != null) {
                        val suggested = mapping.names
                        if (suggested != null) {
                            for (name in suggested) {
                                val identifier =
                                    if (self.c() == ef.e_2.c) {
                                        "enum value"
                                    } else {
                                        "property"
                                    }
                                // Each name may belong to only one position. If positions 0 and 2
                                // both suggest "a", reaching position 2 throws cf.d_2 naming both.
                                if (name2Position.containsKey(name)) {
                                    throw cf.d_2(
                                            "The suggested name '"
                                                + (name)
                                                + "' for "
                                                + (identifier)
                                                + " "
                                                + (self.e(position))
                                                + " is already one of the names for "
                                                + (identifier)
                                                + " "
                                                + (self.e(name2Position.getValue(name)))
                                                + " in "
                                                + (self)
                                        )
                                }
                                name2Position.put(name, position)
                            }
                        }
                    }
                }
                // When no name was found, emptyMap is returned in place of the empty
                // LinkedHashMap.
                if (name2Position.isEmpty()) emptyMap<String, Int>() else name2Position
            }
            3 -> {
                val prefsKey = receiver as String?
                val self2 = argument as SettingsActivity
                // A null key skips storing, but the analytics event is still submitted with the
                // current allowUseData value.
                if (prefsKey != null) {
                    self2.prefs.setStoreMlData(prefsKey, self2.state.allowUseData)
                }
                self2.analytics.submitEvent(
                    AEvent.SettingsChange(
                        AParam.Setting.StoreMachineLearningData,
                        self2.state.allowUseData,
                        self2.screenName()
                    )
                )
                Unit
            }
            4 -> {
                val self = receiver as n4.w_2
                val self2 = argument as m4.p0_2
                val processor = self.f
                val workDatabase = self.c
                val configuration = self.b
                val schedulers = self.e
                val newSpec = self2.b
                val tags = self2.c
                val workSpecId = newSpec.a
                // An unknown id fails with IllegalArgumentException before anything is changed.
                val oldSpec = workDatabase.x().c(workSpecId)
                    ?: throw IllegalArgumentException("Worker with $workSpecId doesn't exist")
                // When oldSpec.b.a() holds, nothing is updated and NOT_APPLIED is returned.
                if (oldSpec.b.a()) {
                    m4.m0_2.NOT_APPLIED
                } else {
                    // xor is true only when exactly one of the two specs passes c(), so an update
                    // may not switch between the two worker types named in the message.
                    if (oldSpec.c() xor newSpec.c()) {
                        throw UnsupportedOperationException(
                            "Can't update " + (if (oldSpec.c()) "Periodic" else "OneTime") +
                                " Worker to " + (if (newSpec.c()) "Periodic" else "OneTime") +
                                " Worker. Update operation must preserve worker's type."
                        )
                    }
                    // The check runs under processor.k, and its result decides both the scheduler
                    // calls and the returned constant.
                    val isEnqueued = synchronized(processor.k) {
                        processor.c(workSpecId) != null
                    }
                    // For work that is not enqueued, each scheduler's b gets the id before the
                    // database update, and n4.j_2.b runs after it.
                    if (!isEnqueued) {
                        for (scheduler in schedulers) {
                            scheduler.b(workSpecId)
                        }
                    }
                    workDatabase.o(
                        n4.a0_2(workDatabase, oldSpec, newSpec, schedulers, workSpecId, tags, isEnqueued)
                    )
                    if (!isEnqueued) {
                        n4.j_2.b(configuration, workDatabase, schedulers)
                    }
                    if (isEnqueued) m4.m0_2.APPLIED_FOR_NEXT_RUN else m4.m0_2.APPLIED_IMMEDIATELY
                }
            }
            5 -> {
                val self = receiver as CaptureDelegate
                val self2 = argument as ConnectivityManager
                // Removal, the empty check and teardown all run under one lock on q4.g_2.b, so
                // code that takes the same lock sees them as one step.
                synchronized(q4.g_2.b) {
                    val callbacks = q4.g_2.c
                    callbacks.remove(self)
                    // Only the removal that empties the collection unregisters q4.g_2.a and resets
                    // d and e. Earlier removals leave them set.
                    if (callbacks.isEmpty()) {
                        m4.x_2.c()
                        self2.unregisterNetworkCallback(q4.g_2.a)
                        q4.g_2.d = null
                        q4.g_2.e = false
                    }
                }
                Unit
            }
            6 -> {
                val self = receiver as r4.b_2
                val self2 = argument as r4.a_2
                val tracker = self.a
                synchronized(tracker.c) {
                    // tracker.d() runs only when this call really removed self2 and left the
                    // collection empty. Removing an absent entry changes nothing.
                    if (tracker.d.remove(self2) && tracker.d.isEmpty()) {
                        tracker.d()
                    }
                }
                Unit
            }
            7 -> {
                val self = receiver as sf.q_2
                val self2 = argument as sf.y_2
                try {
                    self.d.b(self2)
                } catch (e: IOException) {
                    // A listener IOException is logged, and then self2.e is tried with
                    // PROTOCOL_ERROR. A second IOException from that call is dropped, so the task
                    // returns normally.
                    vf.f.a.j("Http2Connection.Listener failure for " + self.i, 4, e)
                    try {
                        self2.e(sf.b_2.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
                Unit
            }
            8 -> {
                val self = receiver as sf.p_2
                val settings = argument as sf.c0_2
                val newPeerSettings = ie.g0_2(0)
                val connection = self.e
                var delta = 0L
                var streamsToNotify: Array<sf.y_2>? = null
                // Locks are taken as connection.y0 and then connection. Merging and storing happen
                // in the inner block, while y0.b is called still holding y0 but after connection
                // is released.
                synchronized(connection.y0) {
                    synchronized(connection) {
                        val previousPeerSettings = connection.t0
                        val mergedSettings = sf.c0_2()
                        mergedSettings.b(previousPeerSettings)
                        mergedSettings.b(settings)
                        newPeerSettings.d = mergedSettings
                        // delta is the change in a() from the previous settings to the merged
                        // ones. For example, 65535 before and 131070 after gives 65535.
                        delta = mergedSettings.a().toLong() - previousPeerSettings.a()
                        // Streams are copied into an array only when delta is non-zero and streams
                        // exist, so they can be adjusted after both locks are released.
                        streamsToNotify =
                            if (delta != 0L && !connection.e.isEmpty()) connection.e.values.toTypedArray() else null
                        connection.t0 = newPeerSettings.d as sf.c0_2
                        // The queued task is this class with kind 9, which passes the merged
                        // settings to self.d.a.
                        of.c_2.c(
                            connection.l0,
                            connection.i + " onSettings",
                            0L,
                            DispatchingFunction0(connection, 9, newPeerSettings),
                            6
                        )
                    }
                    try {
                        connection.y0.b(newPeerSettings.d as sf.c0_2)
                    } catch (e: IOException) {
                        val errorCode = sf.b_2.PROTOCOL_ERROR
                        connection.b(errorCode, errorCode, e)
                    }
                }
                val streams = streamsToNotify
                if (streams != null) {
                    for (stream in streams) {
                        synchronized(stream) {
                            // Each stream's w moves by delta, which may be negative. Waiting
                            // threads are woken only when it grows.
                            stream.w += delta
                            if (delta > 0L) {
                                (stream as java.lang.Object).notifyAll()
                            }
                        }
                    }
                }
                Unit
            }
            9 -> {
                val self = receiver as sf.q_2
                val self2 = argument as ie.g0_2
                self.d.a(self, self2.d as sf.c0_2)
                Unit
            }
            10 -> {
                val self = receiver as t.c2_2
                val surfaceConfigs = argument as List<*>
                val compat = self.m
                // Below API 33, or when the camera reports no use cases, the result is false.
                if (Build.VERSION.SDK_INT >= 33) {
                    val useCases = compat.a(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES) as LongArray?
                    if (useCases != null && useCases.size != 0) {
                        val supported = HashSet<Long>()
                        for (useCase in useCases) {
                            supported.add(useCase)
                        }
                        // Every surface config must use a stream use case the camera reports.
                        for (config in surfaceConfigs) {
                            // One missing value returns false at once, and an empty surfaceConfigs
                            // list yields true.
                            if (!supported.contains((config as k2_2).c.d)) {
                                return false
                            }
                        }
                        return true
                    }
                }
                false
            }
            11 -> {
                val self = receiver as CaptureDetailAdapter
                val self2 = argument as CaptureDetailActivity
                // The listener is cleared before the postponed transition is started.
                self.captureListener = null
                self2.startPostponedEnterTransition()
                Unit
            }
            else -> {
                val self = receiver as n4.w_2
                val id = argument as UUID
                val workDatabase = self.c
                // n4.e_2 is built from self, 21 and id and handed to workDatabase.o. Then n4.j_2.b
                // runs with the same configuration, database and schedulers that kind 4 uses.
                workDatabase.o(n4.e_2(self, 21, id))
                n4.j_2.b(self.b, self.c, self.e)
                Unit
            }
        }
    }

}
