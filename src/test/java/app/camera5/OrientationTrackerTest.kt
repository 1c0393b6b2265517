package app.camera5

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.UUID

/** The pro screen's motion auto-capture: a capture every 0.8 s while the phone moves, none while it is still. */
@RunWith(RobolectricTestRunner::class)
// Instrumented, the tracker reads the host's clock (System.nanoTime) from Robolectric's, which the test advances.
@Config(instrumentedPackages = ["app.camera5"])
class OrientationTrackerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensors = shadowOf(context.getSystemService(SensorManager::class.java))

    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)

    private fun tracker(onTakeCapture: (UUID) -> Any?): OrientationTracker {
        sensors.addSensor(accelerometer)
        return OrientationTracker(context, onTakeCapture).also { it.start() }
    }

    /** Sends an acceleration of [x] m/s² every 50 ms for [ms] milliseconds. */
    private fun accelerate(x: Float, ms: Int) {
        repeat(ms / 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 0f)).build())
        }
    }

    @Test
    fun capturesWhileMovingOnly() {
        val captures = ArrayList<UUID>()
        tracker { captures += it; true }

        accelerate(0.01f, 3000)
        assertEquals(0, captures.size)
        // Moving from the second sample on (0.1 s): captures at 0.9, 1.7 and 2.5 s.
        accelerate(0.2f, 3000)
        assertEquals(3, captures.size)
        assertEquals(3, captures.toSet().size)
        // Still again: after the motion dies down, no more captures.
        accelerate(0f, 1000)
        val afterMotion = captures.size
        accelerate(0f, 3000)
        assertEquals(afterMotion, captures.size)
    }

    @Test
    fun refusedCaptureIsRetriedOnTheNextSample() {
        val offered = ArrayList<Long>()
        tracker { offered += SystemClock.uptimeMillis(); offered.size > 1 }

        accelerate(0.01f, 3000)
        accelerate(0.2f, 1000)
        // Refused at 0.9 s, taken 50 ms later rather than a whole interval later.
        assertEquals(2, offered.size)
        assertEquals(50L, offered[1] - offered[0])
    }
}
