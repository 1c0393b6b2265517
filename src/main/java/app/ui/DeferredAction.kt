/*
 * Runs one of many suspendable actions, chosen by a fixed index, against an untyped receiver. Each
 * branch casts the receiver to the type it expects, so a mismatch throws ClassCastException. The
 * integer argument matters only as the target size in case 0 and as the panel index in case 19 and
 * the fallback branch. The argument passed to invoke is read only by case 14. Several branches
 * wait with delay before acting. Most branches return Unit, but a few return the value of their
 * final call.
 */
package app.ui

import android.graphics.Bitmap
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast

import androidx.work.impl.workers.ConstraintTrackingWorker

import com.evrivel.realityscan.MainActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.api.functions.ApiSessionState
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.util.ListItem
import com.evrivel.realityscan.util.ValueHolder
import com.evrivel.realityscan.glutil.MiscSuspendFunction
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.google.android.gms.internal.measurement.e4_2

import app.project.ui.CaptureTileAdapter
import app.registry.PreferencesRepository
import app.undo.UndoManager
import app.arcamera.GuidanceOverlay

import java.io.File

import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * caseIndex is fixed at construction and picks the branch. receiver must match the type that
 * branch casts to.
 */
class DeferredAction(private val caseIndex: Int, private var receiver: Any?, private var intArg: Int) {

    /**
     * Runs the action selected by [caseIndex] on [receiver].
     *
     * [resume] is the argument the action is invoked with; only case 14 reads it,
     * as the file to hand to the background task.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("invoke")
    suspend fun invoke(resume: Any?): Any? {
        // Cases 0, 1, 9, 10, 11, 16 and 17 return their last expression; every other branch yields
        // Unit.
        return when (caseIndex) {
        0 -> { // scale the bitmap so that its longer side becomes intArg
            val bmp = receiver as Bitmap
            // A 4000×3000 bitmap with intArg 1000 gives ratio 4 and a 1000×750 result. Bitmaps
            // smaller than intArg are scaled up. An intArg of 0 makes both sizes 0, which
            // createScaledBitmap rejects with IllegalArgumentException.
            val ratio = maxOf(bmp.width, bmp.height).toFloat() / intArg
            Bitmap.createScaledBitmap(
                bmp,
                (bmp.width / ratio).toInt(),
                (bmp.height / ratio).toInt(),
                true,
            )
        }
        1 -> { // does not return normally
            val session = receiver as ApiSessionState
            session.runLoop()
        }
        2 -> {
            // initialize only runs after a 100 ms pause.
            delay(100L)
            val project = receiver as LocalProject
            project.initialize()
            Unit
        }
        3 -> { // wait, then run the stored action on the stored value
            val listItem = receiver as ListItem
            // The item supplies its own wait, its action and its argument. The action's result is
            // discarded.
            delay(listItem.waitTime)
            (listItem.action as (Any?) -> Any?).invoke(listItem.pendingValue)
            Unit
        }
        4 -> { // after a short wait, swap in the main layout
            delay(3.toDuration(DurationUnit.SECONDS))
            val activity = receiver as MainActivity
            // contentReady is set before the layout is inflated and installed.
            activity.contentReady = true
            // The layout is inflated without a parent. Its root must be a FrameLayout, or the cast
            // below throws.
            val view = activity.layoutInflater.inflate(R.layout.activity_main, null, false)
                ?: throw NullPointerException("rootView")
            activity.setContentView(view as FrameLayout)
            Unit
        }
        5 -> {
            val app = receiver as RealityScanApp
            app.startUp()
            Unit
        }
        6 -> { // save the token files off the main thread and report the outcome
            val ctx = receiver as SettingsActivity
            try {
                // The saving runs on Dispatchers.IO; the toasts afterwards run back in the
                // caller's context. Any Exception thrown during the save is logged and reported
                // instead of propagating.
                withContext(Dispatchers.IO, MiscSuspendFunction(ctx, null, 4) as suspend CoroutineScope.() -> Any?)
                Toast.makeText(ctx, "EOS token files were saved to your Downloads folder", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e("SettingsActivity", "Failed to save EOS token files", e)
                Toast.makeText(ctx, "Export of EOS token files failed: $e", Toast.LENGTH_LONG).show()
            }
            Unit
        }
        7 -> {
            val work = receiver as o3.g_2
            work.a()
            Unit
        }
        8 -> {
            val session = receiver as o3.i0_2
            session.f()
            Unit
        }
        9 -> { // first stored preferences as a map, or an empty map
            // If the lookup on the data flow yields null, the branch returns an empty map.
            val data = (receiver as PreferencesRepository).dataStore.data
            (ve.g0_2.h(data) as q2.b_2?)?.a() ?: emptyMap<Any, Any>()
        }
        10 -> {
            (receiver as se.q_2).r()
        }
        11 -> {
            val localProject = (receiver as ValueHolder).value as LocalProject
            localProject.query()
        }
        12 -> {
            val undoManager = receiver as UndoManager
            // undo is called with false.
            undoManager.undo(false)
            Unit
        }
        13 -> { // load the first project's captures and show them in the tile grid
            (receiver as ProjectProcessActivity).showCaptures()
            Unit
        }
        14 -> { // run the file task on the IO dispatcher
            // This is the one branch that reads resume, which must be a File.
            val file = resume as File
            withContext(Dispatchers.IO, FileTask(file, null, 4) as suspend CoroutineScope.() -> Any?)
            Unit
        }
        15 -> {
            val flow = receiver as ve.p_2
            flow.b(we.k_2.d)
            Unit
        }
        16 -> {
            val capture = receiver as Capture
            e4_2.c(capture.task)
        }
        17 -> {
            val worker = receiver as ConstraintTrackingWorker
            ConstraintTrackingWorker.f(worker)
        }
        18 -> {
            // The guidance overlay's pending update is submitted with true, 200 ms after the call.
            delay(200.toDuration(DurationUnit.MILLISECONDS))
            val guidanceOverlay = receiver as GuidanceOverlay
            (guidanceOverlay.pendingUpdate as ListItem).submit(true)
            Unit
        }
        19 -> {
            val activity = receiver as ScanArActivity
            // intArg is used as the panel index. The fallback branch below does the same for
            // ScanProActivity and is taken for every caseIndex outside 0 to 19.
            activity.panelSwitcher.showPanel(intArg, true)
            Unit
        }
        else -> {
            val activity = receiver as ScanProActivity
            activity.panelSwitcher.showPanel(intArg, true)
            Unit
        }
        }
    }
}
