/*
 * Implements one Function1 whose invoke picks one of several unrelated behaviours by the integer
 * kind, casting the three captured values and the argument to the types that branch expects. Kind
 * 0 decodes a JSONObject into a typed value and passes it to a holder, or logs it; kind 1 restores
 * an orthographic camera from a reference camera on failure before passing the flag on; kind 2
 * runs a reaction and logs any exception using field names from a ChangeNotifier. Kinds 3 to 7 go
 * to GltfFieldReader with the same four values, and any other kind reads rows from a database
 * statement into a list of u4.q_2 using two passes. A kind paired with the wrong captured values
 * fails with ClassCastException only when invoke runs, not at construction.
 */
package com.evrivel.realityscan.api.functions

import android.util.JsonReader
import android.util.Log
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.gltf.GltfAsset
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMaterialPbrMetallicRoughness
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.util.ChangeNotifier
import com.google.android.gms.internal.mlkit_vision_face_bundled.xc_2
import app.gltf2.GltfFieldReader
import jsoncodec.JsonCodec
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Shared callback whose behaviour is selected by [kind]; [first], [second] and [third]
 * hold the values captured for the selected behaviour.
 */
class KindDispatchFunction1(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Function1<Any, Any> {

    /**
     * Reorders its arguments so holder lands in first, tableName in second and dao in third,
     * matching the casts in the else branch, and fixes kind at 8, which falls through to that
     * branch.
     */
    constructor(tableName: String, holder: h5.c_2, dao: u4.g_2) : this(holder, tableName, dao, 8)

    /**
     * The result type depends on kind: kind 0 yields true, kinds 1 and 2 yield Unit, and the else
     * branch yields the ArrayList of rows.
     */
    override fun invoke(arg: Any): Any = when (kind) {
        0 -> {
            val id = first as Class<*>
            val messageType = second as String
            val holder = third as ue.t_2<Any?>
            val message = arg as JSONObject
            val text = message.toString()
            // The JSONObject is turned back into text and handed to JsonCodec.json.c together with
            // an rc.a_2 built from id; a null result is treated as an invalid message.
            val value = JsonCodec.json.c(text, rc.a_2<Any?>(id))
            if (value == null) {
                // messageType is included so the log shows which message source produced the
                // undecodable payload.
                Log.e("UcsProjectApi", "Invalid message (from $messageType): $message")
            } else {
                (holder as ue.s_2<Any?>).v.k(value)
            }
            // true is returned whether or not decoding succeeded, so this value does not tell the
            // caller if the holder was updated.
            true
        }
        1 -> {
            val camera = first as OrthoCamera
            val refCamera = second as Camera2
            val callback = third as Function1<Boolean, Unit>
            val success = arg as Boolean
            if (!success) {
                // The camera is copied from refCamera only when the operation reports failure,
                // with null as the second argument; on success it is left as is.
                camera.setFromCamera(refCamera, null)
            }
            // The callback runs after any reset, so it sees the restored camera, and it receives
            // the original flag unchanged.
            callback(success)
            Unit
        }
        2 -> {
            val reaction = first as Function0<Unit>
            val notifier = second as ChangeNotifier
            val fields = third as IntArray
            val changedField = arg as Int
            // The catch keeps a failing reaction from propagating to whoever dispatched the
            // change; only Exception is caught, so Errors still escape.
            try {
                reaction()
            } catch (t: Exception) {
                // Falls back to the number itself when notifier.fields has no name for it, so
                // changedField 3 without an entry is logged as "3".
                val changedName = notifier.fields[changedField] ?: changedField.toString()
                // The message names the triggering field and every field the listener was
                // registered for, each mapped through getFieldName and joined with ", ", for
                // example "[a, b]" for two fields.
                Log.e(
                    "OnPropertyChangeRegister",
                    "Listener invoked by field \"" + changedName + "\" registered for fields [" + fields.joinToString(", ", "", "") { field -> notifier.getFieldName(field) } + "] failed",
                    t,
                )
            }
            Unit
        }
        // Kinds 3 to 7 read glTF fields; their bodies stand in app.gltf2.GltfFieldReader.
        3, 4, 5, 6, 7 -> GltfFieldReader(first, second, third, kind)(arg as String)
        else -> {
            // Reached for kind 8 from the secondary constructor and also for any other value not
            // matched above.
            val tableName = second as String
            val holder = first as h5.c_2
            val dao = third as u4.g_2
            val db = arg as x3.a_2
            // The statement opened here is closed by the finally block below, whether reading
            // succeeds or throws.
            val helperStmt = db.i0(tableName)
            try {
                (holder.e as a7.b_2).invoke(helperStmt)
                // Each column index is looked up once by name; a result of -1 is treated below as
                // the column being absent.
                val idColumn = n8.s_2.c(helperStmt, "id")
                val stateColumn = n8.s_2.c(helperStmt, "state")
                val outputColumn = n8.s_2.c(helperStmt, "output")
                val initialDelayColumn = n8.s_2.c(helperStmt, "initial_delay")
                val intervalDurationColumn = n8.s_2.c(helperStmt, "interval_duration")
                val flexDurationColumn = n8.s_2.c(helperStmt, "flex_duration")
                val runAttemptCountColumn = n8.s_2.c(helperStmt, "run_attempt_count")
                val backoffPolicyColumn = n8.s_2.c(helperStmt, "backoff_policy")
                val backoffDelayDurationColumn = n8.s_2.c(helperStmt, "backoff_delay_duration")
                val lastEnqueueTimeColumn = n8.s_2.c(helperStmt, "last_enqueue_time")
                val periodCountColumn = n8.s_2.c(helperStmt, "period_count")
                val generationColumn = n8.s_2.c(helperStmt, "generation")
                val nextScheduleTimeOverrideColumn = n8.s_2.c(helperStmt, "next_schedule_time_override")
                val stopReasonColumn = n8.s_2.c(helperStmt, "stop_reason")
                val requiredNetworkTypeColumn = n8.s_2.c(helperStmt, "required_network_type")
                val requiredNetworkRequestColumn = n8.s_2.c(helperStmt, "required_network_request")
                val requiresChargingColumn = n8.s_2.c(helperStmt, "requires_charging")
                val requiresDeviceIdleColumn = n8.s_2.c(helperStmt, "requires_device_idle")
                val requiresBatteryNotLowColumn = n8.s_2.c(helperStmt, "requires_battery_not_low")
                val requiresStorageNotLowColumn = n8.s_2.c(helperStmt, "requires_storage_not_low")
                val triggerContentUpdateDelayColumn = n8.s_2.c(helperStmt, "trigger_content_update_delay")
                val triggerMaxContentDelayColumn = n8.s_2.c(helperStmt, "trigger_max_content_delay")
                val contentUriTriggersColumn = n8.s_2.c(helperStmt, "content_uri_triggers")
                // Two maps keyed by id start with empty lists in the first pass and are passed to
                // dao.b and dao.a before any row object is built, so the second pass can attach
                // them.
                val firstListsById = a1.f<String, ArrayList<String>>(0)
                val secondListsById = a1.f<String, ArrayList<m4.i>>(0)
                // The first pass reads only ids; the containsKey checks mean an id seen on several
                // rows still gets exactly one list per map.
                while (helperStmt.Z()) {
                    val firstKey = helperStmt.p(idColumn)
                    if (!firstListsById.containsKey(firstKey)) {
                        firstListsById.put(firstKey, arrayListOf())
                    }
                    val secondKey = helperStmt.p(idColumn)
                    if (!secondListsById.containsKey(secondKey)) {
                        secondListsById.put(secondKey, arrayListOf())
                    }
                }
                // Resetting is required so the second loop starts again from the first row;
                // without it the second pass would find no rows.
                helperStmt.reset()
                dao.b(db, firstListsById)
                dao.a(db, secondListsById)
                val out = arrayListOf<u4.q_2>()
                while (helperStmt.Z()) {
                    // Columns marked NON-NULL throw IllegalStateException when their index is -1,
                    // while the other columns fall back to 0, 0L or false.
                    if (idColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'id', found NULL value instead.")
                    }
                    val idValue = helperStmt.p(idColumn)
                    if (stateColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'state', found NULL value instead.")
                    }
                    val stateValue = helperStmt.getLong(stateColumn)
                    val state = n8.z_2.f(stateValue.toInt())
                    if (outputColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'output', found NULL value instead.")
                    }
                    val data = xc_2.a(helperStmt.getBlob(outputColumn))
                    val initialDelay = if (initialDelayColumn == -1) 0L else helperStmt.getLong(initialDelayColumn)
                    val intervalDuration = if (intervalDurationColumn == -1) 0L else helperStmt.getLong(intervalDurationColumn)
                    val flexDuration = if (flexDurationColumn == -1) 0L else helperStmt.getLong(flexDurationColumn)
                    // Integer fields are read as Long and narrowed with toInt, so a stored 5
                    // becomes the Int 5.
                    val runAttemptCount = if (runAttemptCountColumn == -1) 0 else helperStmt.getLong(runAttemptCountColumn).toInt()
                    if (backoffPolicyColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'backoff_policy', found NULL value instead.")
                    }
                    val backoffPolicy = n8.z_2.c(helperStmt.getLong(backoffPolicyColumn).toInt())
                    val backoffDelayDuration = if (backoffDelayDurationColumn == -1) 0L else helperStmt.getLong(backoffDelayDurationColumn)
                    val lastEnqueueTime = if (lastEnqueueTimeColumn == -1) 0L else helperStmt.getLong(lastEnqueueTimeColumn)
                    val periodCount = if (periodCountColumn == -1) 0 else helperStmt.getLong(periodCountColumn).toInt()
                    val generation = if (generationColumn == -1) 0 else helperStmt.getLong(generationColumn).toInt()
                    val nextScheduleTimeOverride = if (nextScheduleTimeOverrideColumn == -1) 0L else helperStmt.getLong(nextScheduleTimeOverrideColumn)
                    val stopReason = if (stopReasonColumn == -1) 0 else helperStmt.getLong(stopReasonColumn).toInt()
                    if (requiredNetworkTypeColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'required_network_type', found NULL value instead.")
                    }
                    val networkType = n8.z_2.d(helperStmt.getLong(requiredNetworkTypeColumn).toInt())
                    if (requiredNetworkRequestColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'required_network_request', found NULL value instead.")
                    }
                    val networkRequest = n8.z_2.j(helperStmt.getBlob(requiredNetworkRequestColumn))
                    // Flags are true for any nonzero stored value, so 1 or 2 gives true and 0
                    // gives false; a missing column gives false.
                    val requiresCharging = if (requiresChargingColumn == -1) false else helperStmt.getLong(requiresChargingColumn).toInt() != 0
                    val requiresDeviceIdle = if (requiresDeviceIdleColumn == -1) false else helperStmt.getLong(requiresDeviceIdleColumn).toInt() != 0
                    val requiresBatteryNotLow = if (requiresBatteryNotLowColumn == -1) false else helperStmt.getLong(requiresBatteryNotLowColumn).toInt() != 0
                    val requiresStorageNotLow = if (requiresStorageNotLowColumn == -1) false else helperStmt.getLong(requiresStorageNotLowColumn).toInt() != 0
                    val triggerContentUpdateDelay = if (triggerContentUpdateDelayColumn == -1) 0L else helperStmt.getLong(triggerContentUpdateDelayColumn)
                    val triggerMaxContentDelay = if (triggerMaxContentDelayColumn == -1) 0L else helperStmt.getLong(triggerMaxContentDelayColumn)
                    if (contentUriTriggersColumn == -1) {
                        throw IllegalStateException("Missing value for a NON-NULL column 'content_uri_triggers', found NULL value instead.")
                    }
                    val contentUriTriggers = n8.z_2.a(helperStmt.getBlob(contentUriTriggersColumn))
                    // The network, charging, idle, battery, storage, delay and trigger values are
                    // grouped into one m4.f in exactly this argument order.
                    val constraints = m4.f(
                        networkRequest,
                        networkType,
                        requiresCharging,
                        requiresDeviceIdle,
                        requiresBatteryNotLow,
                        requiresStorageNotLow,
                        triggerContentUpdateDelay,
                        triggerMaxContentDelay,
                        contentUriTriggers,
                    )
                    // getValue throws NoSuchElementException if the id has no entry; the entries
                    // exist because the first pass added one for every id it read from the same
                    // column.
                    val firstList = firstListsById.getValue(helperStmt.p(idColumn))
                    val secondList = secondListsById.getValue(helperStmt.p(idColumn))
                    out.add(
                        u4.q_2(
                            idValue, state, data, initialDelay, intervalDuration, flexDuration, constraints,
                            runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, periodCount,
                            generation, nextScheduleTimeOverride, stopReason, firstList, secondList,
                        ),
                    )
                }
                // Rows are returned in the order the statement produced them in the second pass.
                out
            } finally {
                // Closing here covers every exit path, including the IllegalStateException thrown
                // for missing required columns.
                helperStmt.close()
            }
        }
    }
}
