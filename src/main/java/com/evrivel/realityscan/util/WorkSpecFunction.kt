/*
 * Runs one of four operations on an untyped argument, chosen by caseId, with referenceTime as
 * their shared time input. Case 0 lists a directory through TimestampFileFilter. Case 1 reads
 * workspec rows into u4.r_2 objects. Case 2 calls d on a q2.b_2 with WorkState.ENQUEUED. Every
 * other caseId compares a pair's first number with referenceTime. Each branch casts the argument
 * itself, so the caller must pass the type that matches caseId and cast the Any? result back.
 */
package com.evrivel.realityscan.util

import com.google.android.gms.internal.mlkit_vision_face_bundled.xc_2
import install.WorkState
import java.io.File

/**
 * An instance is itself a function value, usable wherever an (Any?) -> Any? is expected. Both
 * properties are fixed at construction. The result depends on caseId: a List<File>, a
 * MutableList<u4.r_2>, null or a Boolean.
 */
class TimestampFunction(
  val referenceTime: Long,
  val caseId: Int,
) : (Any?) -> Any? {

  /**
   * Each cast throws if dao is null or of another type. Any caseId other than 0, 1 or 2, negative
   * ones included, takes the else branch, which returns whether referenceTime exceeds the pair's
   * first number by more than 5000. With referenceTime 12000, a first of 6000 gives true, and a
   * first of 7000, exactly 5000 less, gives false.
   */
  override fun invoke(dao: Any?): Any? = when(caseId) {
    // listFiles gives null when the File is not a directory or cannot be read, and that case
    // becomes an empty list.
    0 ->
      (dao as File).listFiles(TimestampFileFilter(referenceTime))?.toList() ?: emptyList<File>()
    1 ->
      with (dao as x3.a_2) {
        // The query keeps rows whose last_enqueue_time is at or above its single ? parameter and
        // whose state is 2, 3 or 5, newest enqueue time first.
        val _stmt: x3.c_2 = i0("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
        try {
          _stmt.e(referenceTime, 1)
          // Each Int for a column name is computed once, before the row loop, and reused for every
          // row; adding a column needs a lookup here and a read below.
          val _columnIndexOfId: Int = n8.s_2.d(_stmt, "id")
          val _columnIndexOfState: Int = n8.s_2.d(_stmt, "state")
          val _columnIndexOfWorkerClassName: Int = n8.s_2.d(_stmt,
              "worker_class_name")
          val _columnIndexOfInputMergerClassName: Int = n8.s_2.d(_stmt,
              "input_merger_class_name")
          val _columnIndexOfInput: Int = n8.s_2.d(_stmt, "input")
          val _columnIndexOfOutput: Int = n8.s_2.d(_stmt, "output")
          val _columnIndexOfInitialDelay: Int = n8.s_2.d(_stmt, "initial_delay")
          val _columnIndexOfIntervalDuration: Int = n8.s_2.d(_stmt,
              "interval_duration")
          val _columnIndexOfFlexDuration: Int = n8.s_2.d(_stmt, "flex_duration")
          val _columnIndexOfRunAttemptCount: Int = n8.s_2.d(_stmt,
              "run_attempt_count")
          val _columnIndexOfBackoffPolicy: Int = n8.s_2.d(_stmt, "backoff_policy")
          val _columnIndexOfBackoffDelayDuration: Int = n8.s_2.d(_stmt,
              "backoff_delay_duration")
          val _columnIndexOfLastEnqueueTime: Int = n8.s_2.d(_stmt, "last_enqueue_time")
          val _columnIndexOfMinimumRetentionDuration: Int =
              n8.s_2.d(_stmt, "minimum_retention_duration")
          val _columnIndexOfScheduleRequestedAt: Int = n8.s_2.d(_stmt,
              "schedule_requested_at")
          val _columnIndexOfRunInForeground: Int = n8.s_2.d(_stmt,
              "run_in_foreground")
          val _columnIndexOfOutOfQuotaPolicy: Int = n8.s_2.d(_stmt,
              "out_of_quota_policy")
          val _columnIndexOfPeriodCount: Int = n8.s_2.d(_stmt, "period_count")
          val _columnIndexOfGeneration: Int = n8.s_2.d(_stmt, "generation")
          val _columnIndexOfNextScheduleTimeOverride: Int =
              n8.s_2.d(_stmt, "next_schedule_time_override")
          val _columnIndexOfNextScheduleTimeOverrideGeneration: Int =
              n8.s_2.d(_stmt, "next_schedule_time_override_generation")
          val _columnIndexOfStopReason: Int = n8.s_2.d(_stmt, "stop_reason")
          val _columnIndexOfTraceTag: Int = n8.s_2.d(_stmt, "trace_tag")
          val _columnIndexOfBackoffOnSystemInterruptions: Int =
              n8.s_2.d(_stmt, "backoff_on_system_interruptions")
          val _columnIndexOfRequiredNetworkType: Int = n8.s_2.d(_stmt,
              "required_network_type")
          val _columnIndexOfRequiredNetworkRequest: Int = n8.s_2.d(_stmt,
              "required_network_request")
          val _columnIndexOfRequiresCharging: Int = n8.s_2.d(_stmt,
              "requires_charging")
          val _columnIndexOfRequiresDeviceIdle: Int = n8.s_2.d(_stmt,
              "requires_device_idle")
          val _columnIndexOfRequiresBatteryNotLow: Int = n8.s_2.d(_stmt,
              "requires_battery_not_low")
          val _columnIndexOfRequiresStorageNotLow: Int = n8.s_2.d(_stmt,
              "requires_storage_not_low")
          val _columnIndexOfTriggerContentUpdateDelay: Int = n8.s_2.d(_stmt,
              "trigger_content_update_delay")
          val _columnIndexOfTriggerMaxContentDelay: Int = n8.s_2.d(_stmt,
              "trigger_max_content_delay")
          val _columnIndexOfContentUriTriggers: Int = n8.s_2.d(_stmt,
              "content_uri_triggers")
          // Rows are added in query order, so the list stays sorted by last_enqueue_time
          // descending; a query with no rows gives an empty list.
          val _result: MutableList<u4.r_2> = mutableListOf()
          // One u4.r_2 is built and added per pass, for as long as Z() returns true.
          while (_stmt.Z()) {
            val _item: u4.r_2
            val _tmpId: String
            _tmpId = _stmt.p(_columnIndexOfId)
            val _tmpState: m4.k0_2
            // state, backoff_policy, out_of_quota_policy and required_network_type are read as
            // Long, narrowed with toInt and passed to n8.z_2 functions, whose results fill the
            // typed fields.
            _tmpState = n8.z_2.f(_stmt.getLong(_columnIndexOfState).toInt())
            val _tmpWorkerClassName: String
            _tmpWorkerClassName = _stmt.p(_columnIndexOfWorkerClassName)
            val _tmpInputMergerClassName: String
            _tmpInputMergerClassName = _stmt.p(_columnIndexOfInputMergerClassName)
            val _tmpInput: m4.i
            // The input and output blobs each go through xc_2.a to become m4.i values.
            _tmpInput = xc_2.a(_stmt.getBlob(_columnIndexOfInput))
            val _tmpOutput: m4.i
            _tmpOutput = xc_2.a(_stmt.getBlob(_columnIndexOfOutput))
            val _tmpInitialDelay: Long
            _tmpInitialDelay = _stmt.getLong(_columnIndexOfInitialDelay)
            val _tmpIntervalDuration: Long
            _tmpIntervalDuration = _stmt.getLong(_columnIndexOfIntervalDuration)
            val _tmpFlexDuration: Long
            _tmpFlexDuration = _stmt.getLong(_columnIndexOfFlexDuration)
            val _tmpRunAttemptCount: Int
            _tmpRunAttemptCount = _stmt.getLong(_columnIndexOfRunAttemptCount).toInt()
            val _tmpBackoffPolicy: m4.a_2
            _tmpBackoffPolicy =
                n8.z_2.c(_stmt.getLong(_columnIndexOfBackoffPolicy).toInt())
            val _tmpBackoffDelayDuration: Long
            _tmpBackoffDelayDuration = _stmt.getLong(_columnIndexOfBackoffDelayDuration)
            val _tmpLastEnqueueTime: Long
            _tmpLastEnqueueTime = _stmt.getLong(_columnIndexOfLastEnqueueTime)
            val _tmpMinimumRetentionDuration: Long
            _tmpMinimumRetentionDuration = _stmt.getLong(_columnIndexOfMinimumRetentionDuration)
            val _tmpScheduleRequestedAt: Long
            _tmpScheduleRequestedAt = _stmt.getLong(_columnIndexOfScheduleRequestedAt)
            val _tmpRunInForeground: Boolean
            // Flag columns count any nonzero value as true: 1 gives true, 0 gives false.
            _tmpRunInForeground = _stmt.getLong(_columnIndexOfRunInForeground).toInt() != 0
            val _tmpOutOfQuotaPolicy: m4.g0_2
            _tmpOutOfQuotaPolicy =
                n8.z_2.e(_stmt.getLong(_columnIndexOfOutOfQuotaPolicy).toInt())
            val _tmpPeriodCount: Int
            _tmpPeriodCount = _stmt.getLong(_columnIndexOfPeriodCount).toInt()
            val _tmpGeneration: Int
            _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration).toInt()
            val _tmpNextScheduleTimeOverride: Long
            _tmpNextScheduleTimeOverride = _stmt.getLong(_columnIndexOfNextScheduleTimeOverride)
            val _tmpNextScheduleTimeOverrideGeneration: Int
            _tmpNextScheduleTimeOverrideGeneration =
                _stmt.getLong(_columnIndexOfNextScheduleTimeOverrideGeneration).toInt()
            val _tmpStopReason: Int
            _tmpStopReason = _stmt.getLong(_columnIndexOfStopReason).toInt()
            // trace_tag may be null in the row, so isNull is checked first and the String stays
            // null rather than being read.
            val _tmpTraceTag: String?
            if (_stmt.isNull(_columnIndexOfTraceTag)) {
              _tmpTraceTag = null
            } else {
              _tmpTraceTag = _stmt.p(_columnIndexOfTraceTag)
            }
            val _tmpBackoffOnSystemInterruptions: Boolean?
            val _tmp: Int?
            if (_stmt.isNull(_columnIndexOfBackoffOnSystemInterruptions)) {
              _tmp = null
            } else {
              _tmp = _stmt.getLong(_columnIndexOfBackoffOnSystemInterruptions).toInt()
            }
            // This gives a three-state Boolean: a null column stays null, 0 becomes false, any
            // other value true.
            _tmpBackoffOnSystemInterruptions = _tmp?.let { it != 0 }
            val _tmpRequiredNetworkType: m4.y_2
            _tmpRequiredNetworkType =
                n8.z_2.d(_stmt.getLong(_columnIndexOfRequiredNetworkType).toInt())
            val _tmpRequiredNetworkRequest: v4.e_2
            _tmpRequiredNetworkRequest =
                n8.z_2.j(_stmt.getBlob(_columnIndexOfRequiredNetworkRequest))
            val _tmpRequiresCharging: Boolean
            _tmpRequiresCharging = _stmt.getLong(_columnIndexOfRequiresCharging).toInt() != 0
            val _tmpRequiresDeviceIdle: Boolean
            _tmpRequiresDeviceIdle = _stmt.getLong(_columnIndexOfRequiresDeviceIdle).toInt() != 0
            val _tmpRequiresBatteryNotLow: Boolean
            _tmpRequiresBatteryNotLow = _stmt.getLong(_columnIndexOfRequiresBatteryNotLow).toInt() !=
                0
            val _tmpRequiresStorageNotLow: Boolean
            _tmpRequiresStorageNotLow = _stmt.getLong(_columnIndexOfRequiresStorageNotLow).toInt() !=
                0
            val _tmpTriggerContentUpdateDelay: Long
            _tmpTriggerContentUpdateDelay =
                _stmt.getLong(_columnIndexOfTriggerContentUpdateDelay)
            val _tmpTriggerMaxContentDelay: Long
            _tmpTriggerMaxContentDelay = _stmt.getLong(_columnIndexOfTriggerMaxContentDelay)
            val _tmpContentUriTriggers =
                n8.z_2.a(_stmt.getBlob(_columnIndexOfContentUriTriggers))
            // The nine requirement and trigger columns are packed into one m4.f. Its arguments
            // follow m4.f's parameter order rather than the column order, so the network request
            // comes before the network type.
            val _tmpConstraints: m4.f
            _tmpConstraints = m4.f(_tmpRequiredNetworkRequest,
                _tmpRequiredNetworkType,
                _tmpRequiresCharging,
                _tmpRequiresDeviceIdle,
                _tmpRequiresBatteryNotLow,
                _tmpRequiresStorageNotLow,
                _tmpTriggerContentUpdateDelay,
                _tmpTriggerMaxContentDelay,
                _tmpContentUriTriggers
            )
            // All 25 values are passed by position, so their order must match u4.r_2's parameters;
            // the m4.f goes tenth, between flex duration and run attempt count.
            _item =
                u4.r_2(_tmpId,_tmpState,_tmpWorkerClassName,_tmpInputMergerClassName,_tmpInput,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpLastEnqueueTime,_tmpMinimumRetentionDuration,_tmpScheduleRequestedAt,_tmpRunInForeground,_tmpOutOfQuotaPolicy,_tmpPeriodCount,_tmpGeneration,_tmpNextScheduleTimeOverride,_tmpNextScheduleTimeOverrideGeneration,_tmpStopReason,_tmpTraceTag,_tmpBackoffOnSystemInterruptions)
            _result.add(_item)
          }
          // _result is the value of the try block, and therefore of the with block and of this
          // branch. finally closes _stmt after that value is computed, and also when any read
          // throws.
          _result
        } finally {
          _stmt.close()
        }
      }
    // The return value of d is dropped, and this branch always yields null.
    2 -> {
      (dao as q2.b_2).d(WorkState.ENQUEUED, referenceTime)
      null
    }
    else ->
      ((dao as Pair<*, *>).first as Number).toLong().let { referenceTime - it > 5000L }
  }
}
