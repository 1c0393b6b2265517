/*
 * Implements a one-argument function whose branch is chosen by kind: small predicates and
 * selectors over sizes, files, projects and captures, string formatting helpers, reads and writes
 * through SQLite statements, and filters for coroutine context elements. Each branch casts p1 to
 * the type it needs; kind 24 returns its input unchanged, and any kind above 28 runs the final
 * delete branch.
 */
package app.ui

import android.util.Log
import android.util.Size
import androidx.datastore.core.CorruptionException
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evrivel.realityscan.api.functions.RcCommandsPayloadRequest
import com.evrivel.realityscan.glutil.AbstractAnimator
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectDataCapture
import com.google.android.gms.internal.measurement.l4
import app.capture2.ApiFile
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Arrays
import kotlin.coroutines.CoroutineContext

class DispatchFunction1(private val kind: Int) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Pixel count, e.g. 1920 x 1080 gives 2073600.
        0 -> (p1 as Size).width * p1.height
        // Passes the width/height ratio together with the 4:3 value and 0.015; the next branch
        // does the same with the 16:9 value, which a 1920 x 1080 size matches at 1.7777778.
        1 -> l4.a((p1 as Size).width.toFloat() / p1.height, 1.3333334f, 0.015f)
        2 -> l4.a((p1 as Size).width.toFloat() / p1.height, 1.7777778f, 0.015f)
        3 -> (p1 as Size).width != p1.height
        4 -> RcCommandsPayloadRequest.formatCommandEntry(p1 as Map.Entry<*, *>)
        // Each dot gets a preceding backslash, e.g. "a.b.jpg" becomes "a\.b\.jpg".
        5 -> (p1 as File).name.replace(".", "\\.")
        6 -> (p1 as AbstractAnimator).finished.get()
        7 -> !(p1 as se.c1_2).W()
        8 -> !(p1 as LocalProjectDataCapture).deleted
        9 -> (p1 as File).isFile
        10 -> (p1 as File).length()
        11 -> (p1 as ApiFile).name
        12 -> (p1 as ApiFile).name
        13 -> (p1 as LocalProject).getDisplayName()
        14 -> !(p1 as Capture).capture.synced
        // Only fields that are both public and static pass.
        15 -> Modifier.isPublic((p1 as Field).modifiers) && Modifier.isStatic(p1.modifiers)
        16 -> {
            val p = p1 as CorruptionException
            Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", p)
            ic.i.b
        }
        17 -> {
            val s = p1 as String
            if (s.isBlank()) {
                // Blank input shorter than four characters becomes exactly four spaces, longer
                // blank input is kept as is, and any other text gets a four-space prefix, e.g. ""
                // becomes "    " and "ab" becomes "    ab".
                if (s.length < 4) "    " else s
            } else "    $s"
        }
        18 -> {
            // Array values are printed by their contents rather than their identity, e.g. key "k"
            // with [1, 2] gives "k : [1, 2]".
            val (key1, value) = p1 as Map.Entry<String?, Any?>
            "$key1 : ${if (value is Array<*>) Arrays.toString(value) else value}"
        }
        19 -> (p1 as SQLiteStatement).step()
        20 -> {
            val stmt = p1 as SQLiteStatement
            buildList {
                while (stmt.step()) {
                    // Reads column 0 of every remaining row as a Long and narrows it to Int.
                    add(stmt.getLong(0).toInt())
                }
            }
        }
        21 -> {
            val c = p1 as r4.d_2
            c.javaClass.simpleName
        }
        // Ignores p1 and adds 65536 to the value.
        22 -> me.d_2.d.d() + 65536
        23 -> p1 == null
        24 -> p1
        // The safe casts here and in the next branch return null for any element that isn't of the
        // target type.
        25 -> (p1 as CoroutineContext.Element) as? se.v_2
        26 -> (p1 as CoroutineContext.Element) as? se.w0_2
        27 -> !ProjectUtils.isIdle(p1 as LocalProject)
        28 -> {
            val db = p1 as SQLiteConnection
            val arr = mutableListOf<String>()
            val stmt = db.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo")
            // The statement is closed in finally, so it is released even if stepping throws.
            try {
                while (stmt.step()) {
                    arr.add(stmt.getText(0))
                }
            } finally {
                stmt.close()
            }
            arr
        }
        else -> {
            val db = p1 as SQLiteConnection
            // A single step removes every row of WorkProgress.
            val smt =  db.prepare("DELETE FROM WorkProgress");
            try {
                smt.step();
            } finally {
                smt.close();
            }
            Unit
        }
    }
}
