/*
 * Implements a zero-argument function whose behaviour is picked by the kind number given at
 * construction, with oz as the only input, which each branch casts to the type it expects.
 * Branches range from opening a file stream and measuring a quaternion to labelling cameras,
 * running a work continuation's database step inside a transaction, syncing share-screen category
 * state, composing scan progress text and creating a SQLite open helper. A kind whose oz has the
 * wrong type fails with a ClassCastException at invoke time, and any kind above 26 falls to the
 * last branch.
 */
package app.ui

import android.database.sqlite.SQLiteOpenHelper
import android.os.HandlerThread
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.g1_2
import androidx.lifecycle.w0_2
import androidx.work.impl.WorkDatabase
import app.scan.CaptureViewModel
import app.scan.ScanBaseActivity
import app.preview.CameraListener
import app.camera2.MultiRoleHolder
import holders.HandlerHolder
import filter.FilterPopupHolder
import camera.CameraSessionBase
import geometry.Quaternion
import com.evrivel.realityscan.MainActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.glutil.FlyCamera
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.util.MutexFileRunner
import com.evrivel.realityscan.util.ObservableFlag
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.cert.X509Certificate
import java.util.HashSet
import java.util.UUID
import kotlin.math.sqrt

class DispatchFunction0(private val kind: Int, private val oz: Any?) : Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        0 -> FileOutputStream(oz as File)
        1 -> w0_2.f(oz as g1_2)
        // Maps the session state to a fixed code: PREVIEW 0, CANCELLED 1, PHOTOING 2, ERROR 3.
        2 -> when ((oz as CameraSessionBase).createSessionState()) {
            CameraSessionBase.SessionState.PREVIEW -> 0
            CameraSessionBase.SessionState.CANCELLED -> 1
            CameraSessionBase.SessionState.PHOTOING -> 2
            CameraSessionBase.SessionState.ERROR -> 3
        }
        3 -> {
            val p = oz as Quaternion
            // Euclidean norm over all four components, e.g. (1, 1, 1, 1) gives sqrt(4) = 2 and (0,
            // 0, 0, 1) gives 1.
            sqrt(p.x * p.x + p.y * p.y + p.z * p.z + p.w * p.w)
        }
        4 -> {
            mf.d_2.b(oz as bg.k_2)
        }
        5 -> {
            mf.d_2.b((oz as FilterPopupHolder).closeable as Closeable)
        }
        6 -> {
            (oz as bg.g_2).h!!.d()
            Unit
        }
        // Each label pairs a fixed camera-type prefix with the instance's hashCode, e.g.
        // "OrthoCamera#12345".
        7 -> "ArCamera#" + (oz as FlyCamera).hashCode()
        8 -> "OrthoCamera#" + (oz as OrthoCamera).hashCode()
        9 -> "PerspectiveCamera#" + (oz as PerspectiveCamera).hashCode()
        10 -> {
            val p1 = oz as ObservableFlag
            // Stores the value produced by the flag's own getter back into it through setValue.
            p1.setValue(p1.getter())
            Unit
        }
        11 -> {
            val multiRoleHolder = oz as MultiRoleHolder<af.a_2, File, Int>
            // The runner gets the holder's primary value and the parent directory of its tertiary
            // file; a bare relative name such as "a.txt" has no parent, so the !! throws a
            // NullPointerException.
            MutexFileRunner<Any?>(multiRoleHolder.primary, multiRoleHolder.tertiary.parentFile!!, arrayOf())
        }
        // quitSafely lets messages that are already due run before the thread stops; a null thread
        // throws through !!.
        12 -> {
            (oz as HandlerHolder<File, HandlerThread?>).secondary!!.quitSafely()
            Unit
        }
        13 -> UUID.randomUUID().toString()
        14 -> (oz as Iterable<*>).iterator()
        15 -> oz as List<*>
        16 -> {
            (oz as MainActivity).finish()
        }
        // Passing 0 to setVisibility is View.VISIBLE, so this shows the holder's tertiary button.
        17 -> (oz as MultiRoleHolder<Any?, Any?, Button>).tertiary.setVisibility(0)
        18 -> {
            val continuation = oz as n4.o_2
            val tag = v4.b_2.a
            val workManager = continuation.a
            val visited = HashSet<String>()
            visited.addAll(continuation.e)
            val prerequisites = n4.o_2.b(continuation)
            // Any id of this continuation that is also one of its prerequisites means a cycle
            var hasCycles = true
            // The loop breaks early, leaving hasCycles true, on the first id that is also a
            // prerequisite; reaching the end of the iterator clears the flag instead.
            val iterator = visited.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    visited.removeAll(continuation.e)
                    hasCycles = false
                    break
                }
                if (prerequisites.contains(iterator.next() as String)) break
            }
            if (hasCycles) {
                throw IllegalStateException("WorkContinuation has cycles ($continuation)")
            }
            val database: WorkDatabase = workManager.c
            val configuration = workManager.b
            // Both calls run in one transaction; endTransaction in finally commits only if
            // setTransactionSuccessful was reached and otherwise rolls the changes back.
            database.beginTransaction()
            val needsScheduling = try {
                v4.f.c(database, configuration, continuation)
                val added = v4.b_2.a(continuation)
                database.setTransactionSuccessful()
                added
            } finally {
                database.endTransaction()
            }
            // Scheduling runs after the transaction has ended and only when the transaction block
            // returned true.
            if (needsScheduling) {
                n4.j_2.b(configuration, workManager.c, workManager.e)
            }
            Unit
        }
        19 -> {
            val p2 = oz as o3.g_2;
            !p2.a.k() || p2.a.m()
        }
        20 -> {
            // Every element is cast to X509Certificate, so any other element type throws a
            // ClassCastException.
            val p3 = oz as lf.m_2
            (p3.a() as Iterable<*>).map { it as X509Certificate }
        }
        21 -> {
            val p4 = oz as i7.e_2
            // ":memory:" is the name SQLite reserves for an in-memory database.
            p4.b(":memory:")
        }
        22 -> GltfNode.createMatrix(oz as GltfNode)
        23 -> {
            val qVar = oz as sf.q_2
            // An IOException from the write is not rethrown; it is passed on with PROTOCOL_ERROR
            // given as both codes.
            try {
                qVar.y0.w(2, 0, false)
            } catch (e: IOException) {
                val byteString = sf.b_2.PROTOCOL_ERROR
                qVar.b(byteString, byteString, e)
            }
            Unit
        }
        24 -> {
            val activity = oz as ProjectShareActivity
            val categoryAdapter = activity.categoryAdapter!!
            val state1 = activity.state!!
            val categoriesEnabled = state1.getCategoriesEnabled2()
            // The adapter flag is flipped only when it differs from the state, so the list is
            // redrawn only on a real change.
            if (categoryAdapter.enabled != categoriesEnabled) {
                categoryAdapter.enabled = !categoryAdapter.enabled
                categoryAdapter.notifyDataSetChanged()
            }
            val state2 = activity.state!!
            // When categories are off, the input loses focus and the categories are hidden; when
            // they are on, focus returns only if they are already visible.
            if (!state2.getCategoriesEnabled2()) {
                val categoryInput = activity.categoryInput!!
                (categoryInput.editText as EditText).clearFocus()
                activity.state!!.setCategoriesVisible(false)
            } else {
                val state3 = activity.state!!
                if (state3.getCategoriesVisible2()) {
                    (activity.categoryInput!!.editText as EditText).requestFocus()
                }
            }
            Unit
        }
        25 -> {
            val p5 = oz as v3.d_2;
            p5.e().a(v3.a_2(p5));
            Unit
        }
        26 -> {
            val cameraListener = oz as CameraListener
            val scanBaseActivity = cameraListener.activity as ScanBaseActivity
            val captureViewModel = cameraListener.viewModel as CaptureViewModel
            val val1 = captureViewModel.getImageUploadCount2()
            val val2 = captureViewModel.getTaskProgress2() / 100
            // Checks run in priority order: while online, a session that is not ready shows
            // connecting and instances that are not ready show waiting, both without a percentage;
            // otherwise pending uploads show an upload percentage, aligning shows the task
            // progress, and anything else clears the message.
            val pair = if (captureViewModel.getConnection2() == Connection.Online && !captureViewModel.getSessionReady2()) {
                Pair(scanBaseActivity.getString(R.string.scan_status_connectingToServer), null)
            } else if (captureViewModel.getConnection2() == Connection.Online && !captureViewModel.getRcInstancesReady2()) {
                Pair(scanBaseActivity.getString(R.string.scan_status_waitingForServer), null)
            } else if (val1 > 0) {
                Pair(scanBaseActivity.getString(R.string.scan_status_uploadingImages),
                    (captureViewModel.getImageUploadProgress2() / val1 * 100).toInt())
            } else if (captureViewModel.getAligning2()) {
                Pair(scanBaseActivity.getString(R.string.scan_status_aligning), val2)
            } else {
                Pair("", null)
            }
            captureViewModel.setProgressMessage(pair.first)
            // The percentage text becomes null whenever the chosen pair carries no number.
            captureViewModel.setProgressMessagePercentage(if (pair.second != null)
                scanBaseActivity.getString(R.string.scan_status_percentage, pair.second) else null);
            Unit
        }
        else -> {
            val p6 = oz as z3.h_2;
            // A null name or a false v keeps the name as given; otherwise the name is resolved to
            // an absolute path inside the no-backup files directory, e.g. "x.db" becomes that
            // directory's path followed by "/x.db".
            val helper: SQLiteOpenHelper = if (p6.e == null || !p6.v) {
                z3.g_2(p6.d, p6.e, tb.c_2(15), p6.i, p6.w);
            } else {
                z3.g_2(p6.d, File(p6.d.getNoBackupFilesDir(), p6.e).getAbsolutePath(), tb.c_2(15), p6.i, p6.w);
            }
            helper.setWriteAheadLoggingEnabled(app.scan.ui.Y);
            helper
        }
    }
}
