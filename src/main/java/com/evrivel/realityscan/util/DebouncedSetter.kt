package com.evrivel.realityscan.util

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * Applies a value, then sets resetValue after resetDelay. Each new value restarts the wait, so the
 * reset follows the last call.
 */
class DebouncedSetter<T>(
    private val setter: (T) -> Unit,
    private val resetValue: T,
    private val scope: LifecycleCoroutineScope,
    private val resetDelay: Duration
) {
    private var pendingJob: Job? = null
    var triggered = false

    fun setValue(value: T) {
        // Cancel any pending reset when a new value is set
        pendingJob?.cancel(null)
        setter(value)
        triggered = true

        // Reset once the delay expires
        pendingJob = scope.launch {
            delay(resetDelay)
            setter(resetValue)
            triggered = false
        }
    }
}
