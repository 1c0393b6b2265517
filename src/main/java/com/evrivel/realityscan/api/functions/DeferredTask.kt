/*
 * Runs one of several unrelated deferred actions as a no-argument function, with kind choosing the
 * action and fixing how source, payload and extra are cast. Each branch casts the three fields to
 * the types it needs, so a task built with the wrong kind or argument types fails with
 * ClassCastException only when invoked. Kinds 0 to 6 have their own branches, and every other
 * value falls through to the capture-guidance update. Most branches return Unit, kind 6 returns
 * null, and kinds 1 to 3 return a computed value.
 */
package com.evrivel.realityscan.api.functions

import android.net.ConnectivityManager
import app.scan.CaptureViewModel
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import dialogs.ProjectDialog
import app.scan.ui.ModeSelectorBaseBinding
import app.scan.ui.ServiceDispatcher
import java.security.cert.X509Certificate
import java.util.Objects
import java.util.UUID

class DeferredTask(
    @JvmField val source: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : () -> Any? {

    /**
     * Takes extra before payload and passes them on swapped, so callers using this overload supply
     * the String payload in third position.
     */
    constructor(source: Any?, extra: Any?, payload: String?, kind: Int) : this(source, payload, extra, kind)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val api = source as ProjectApiClient
                val key = payload as String
                val listener = extra as KindDispatchFunction1
                // When the client has no session state nothing is removed, and the removal runs
                // while holding the pendingMessages list's own lock.
                api.sessionState?.let {
                    synchronized(it.pendingMessages) {
                        it.pendingMessages.removeAll(KindFunction1(key, listener, 2))
                    }
                }
                Unit
            }
            1 -> {
                val checker = source as lf.f
                val domain = payload as String
                val certs = extra as List<*>
                // Starts from the given list and switches to the helper's result only when a
                // helper exists and returns non-null. With no helper, the input list comes back
                // unchanged apart from the cast of each element to X509Certificate.
                var result = certs
                val helper = checker.b
                if (helper != null) {
                    val trimmed = helper.a(domain, certs)
                    if (trimmed != null) result = trimmed
                }
                result.map { it as X509Certificate }
            }
            2 -> {
                val openHelper = source as o3.o_2
                val config = extra as i7.e_2
                val filePath = payload as String
                // openHelper.b is true only while the branch below runs, so re-entering during
                // that call throws instead of recursing.
                if (openHelper.b) {
                    throw IllegalStateException("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?")
                }
                val factory = config.e as x3.b_2
                val conn = factory.b(filePath)
                if (!openHelper.a) {
                    // The flag is cleared in finally so that a failing call does not leave later
                    // opens reporting recursion.
                    try {
                        openHelper.b = true
                        o3.o_2.a(openHelper, conn)
                    } finally {
                        openHelper.b = false
                    }
                } else {
                    val mode = (openHelper.c as o3.b_2).g
                    // The write-ahead-logging mode gets SQLite's NORMAL synchronous level and
                    // every other mode gets FULL.
                    if (mode == o3.q_2.WRITE_AHEAD_LOGGING) {
                        n8.f6_2.a(conn, "PRAGMA synchronous = NORMAL")
                    } else {
                        n8.f6_2.a(conn, "PRAGMA synchronous = FULL")
                    }
                    o3.o_2.c(conn)
                    (openHelper.d as n3.u_2).s(conn)
                }
                conn
            }
            3 -> {
                val checker = source as lf.f
                val certSource = payload as lf.m_2
                val request = extra as lf.a_2
                // Throws NullPointerException if no helper is set, unlike kind 1, which then falls
                // back to the raw list.
                val helper = checker.b!!
                val certificates = certSource.a()
                helper.a(request.h.d, certificates)
            }
            4 -> {
                val ds = source as ie.c0_2
                val manager = payload as ConnectivityManager
                val cb = extra as d6.q_2
                // The network callback is unregistered only when ds.d is true.
                if (ds.d) {
                    m4.x_2.c()
                    manager.unregisterNetworkCallback(cb)
                }
                Unit
            }
            5 -> {
                val dialog = source as ProjectDialog
                val activity = payload as ProjectListActivity
                val binding = extra as ModeSelectorBaseBinding
                // The dialog closes before the activity switches to the mode held in the binding.
                dialog.dismiss()
                ProjectListActivity.setScanningMode(activity, binding.mode)
                Unit
            }
            6 -> {
                val updater = source as v4.o_2
                val workId = payload as UUID
                val progress = extra as m4.i
                val db = updater.a
                val workIdStr = workId.toString()
                m4.x_2.c()
                workId.toString()
                Objects.toString(progress)
                // The spec lookup and the progress write run between db.b() and db.f(). db.p() is
                // reached only when nothing throws, and db.f() runs in every case.
                db.b()
                try {
                    val spec = db.x().c(workIdStr)
                    // A missing spec throws, a RUNNING spec gets its progress stored, and any
                    // other state only logs a warning.
                    if (spec == null) {
                        throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    } else if (spec.b == m4.k0_2.RUNNING) {
                        val dao = db.w()
                        val progressEntity = u4.n_2(workIdStr, progress)
                        n8.o_2.b(dao.a, false, true, KindFunction1(dao, 16, progressEntity))
                    } else {
                        m4.x_2.c().f(v4.o_2.c, "Ignoring setProgressAsync(...). WorkSpec ($workIdStr) is not in a RUNNING state.")
                    }
                    db.p()
                } catch (e: Throwable) {
                    // The failure is logged and then rethrown, so the caller still sees it.
                    m4.x_2.c().b(v4.o_2.c, "Error updating Worker progress", e)
                    throw e
                } finally {
                    db.f()
                }
                null
            }
            else -> {
                val viewModel = source as CaptureViewModel
                val dispatcher = payload as ServiceDispatcher
                val activity = extra as ScanBaseActivity
                // With photoLimit2 = 50, a count of 49 shows the dispatcher's auto-capture hint
                // and a count of 50 shows the max-captures message.
                val resId = if (viewModel.photoCount2 < viewModel.photoLimit2) {
                    dispatcher.getAutoCaptureStringRes(viewModel)
                } else {
                    R.string.scan_maxCapturesReached
                }
                viewModel.autoCaptureGuidance = activity.getString(resId)
                Unit
            }
        }
    }
}
