package com.evrivel.realityscan.util

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.reflect.KMutableProperty0
import kotlin.time.Duration

/**
 * Keeps a boolean property true for at least [resetDelay] after it was set, before it may be
 * set back to false.
 */
class AutoResetFlag(
    prop: KMutableProperty0<Boolean>,
    private val scope: LifecycleCoroutineScope,
    private val resetDelay: Duration
) {
    private val valueGetter: () -> Boolean = prop::get
    private val valueSetter: (Boolean) -> Unit = prop::set

    /**
     * Zero means no set time is recorded, so resetIfElapsed clears the value at once.
     */
    private var lastSetTime = 0L
    private var pendingJob: Job? = null

    /**
     * Sets the value to false once [resetDelay] has passed since it was set; otherwise waits
     * for the remaining time and checks again.
     */
    fun resetIfElapsed() {
        val now = System.currentTimeMillis()
        if (lastSetTime != 0L && now - lastSetTime < resetDelay.inWholeMilliseconds) {
            // Example: set at 1000 ms with a 1000 ms delay and checked at 1400 ms, it waits 600 ms
            // and checks again.
            val remaining = lastSetTime - now + resetDelay.inWholeMilliseconds
            pendingJob = scope.launch {
                delay(remaining)
                resetIfElapsed()
            }
        } else {
            lastSetTime = 0
            valueSetter(false)
        }
    }

    /**
     * Cancels any pending reset and marks the value as true, remembering when it was set.
     */
    fun show() {
        // A waiting recheck could otherwise clear the value just after it was shown.
        pendingJob?.cancel(null)

        if (valueGetter() != true) {
            lastSetTime = System.currentTimeMillis()
            valueSetter(true)
        }
    }
}
