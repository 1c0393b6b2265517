package com.evrivel.realityscan.scan

import app.scan.Controllable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Timed (interval) auto-capture: while running, takes a capture at the end of every [interval]. It runs only while
 * [isEnabled] says timed capture is on. [onInterval] hears of each interval as it begins.
 */
class AutoCaptureTimed(
    private val onTakeCapture: () -> Any?,
    private val isEnabled: () -> Boolean,
    private val onInterval: (Duration) -> Any? = {},
) : Controllable {
    enum class Interval(val seconds: Int) {
        Every3Seconds(3),
        Every5Seconds(5);

        /** The count the interval's plural texts are chosen by. */
        val quantity: Int get() = seconds
    }

    var interval = Interval.Every3Seconds

    val isRunning: Boolean get() = job != null

    private var job: Job? = null

    override fun start() {
        if (job != null || !isEnabled()) return
        job = CoroutineScope(Dispatchers.Main.immediate).launch {
            while (true) {
                onInterval(interval.seconds.seconds)
                delay(interval.seconds.seconds)
                onTakeCapture()
            }
        }
    }

    override fun stop() {
        job?.cancel()
        job = null
    }

    /** Starts the interval again from zero, as after a change of [interval]. */
    fun restart() {
        stop()
        start()
    }
}
