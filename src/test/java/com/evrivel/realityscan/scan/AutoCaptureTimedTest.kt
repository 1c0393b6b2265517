/*
 * Tests AutoCaptureTimed on Robolectric's paused main looper, where virtual time is advanced by
 * hand and each capture callback bumps a shared counter. The first lambda is the capture action
 * and the second decides whether the timer may run. A new interval takes effect only after
 * restart(), and stop() halts further captures.
 */
package com.evrivel.realityscan.scan

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The pro screen's timed auto-capture. */
@RunWith(RobolectricTestRunner::class)
class AutoCaptureTimedTest {
    /**
     * JUnit builds a new instance for each test, so this counter starts at zero in every test.
     */
    private var captures = 0

    /**
     * idleFor moves the paused looper's clock forward and runs every task that falls due, so the
     * timer's delayed posts fire with no real waiting.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun capturesOncePerInterval() {
        val timer = AutoCaptureTimed({ captures++ }, { true })
        timer.start()
        // Waiting 2900 ms and then 100 ms shows that the first capture comes exactly one default
        // interval (3000 ms) after start, not at start.
        pass(2900)
        assertEquals(0, captures)
        pass(100)
        assertEquals(1, captures)
        pass(3000)
        assertEquals(2, captures)

        // Only the interval changes here; the 4900/100 split below shows that the new 5-second
        // period counts from restart().
        timer.interval = AutoCaptureTimed.Interval.Every5Seconds
        timer.restart()
        pass(4900)
        assertEquals(2, captures)
        pass(100)
        assertEquals(3, captures)

        timer.stop()
        pass(10_000)
        assertEquals(3, captures)
    }

    @Test
    fun doesNotRunWhileTimedCaptureIsOff() {
        val timer = AutoCaptureTimed({ captures++ }, { false })
        timer.start()
        pass(10_000)
        assertFalse(timer.isRunning)
        assertEquals(0, captures)
    }
}
