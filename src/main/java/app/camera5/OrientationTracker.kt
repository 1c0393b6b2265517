package app.camera5

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.scan.Controllable
import java.util.UUID
import kotlin.math.abs
import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Listens to the linear acceleration sensor and the gyroscope while started, and takes a capture every
 * [callbackInterval] while the phone is moving.
 */
class OrientationTracker(
    context: Context,
    private val onTakeCapture: (UUID) -> Any?
) : Controllable {
    private val sensorManager =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val linearAccelerationSensor =
        sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    private var isMoving = false

    private val listener = MotionSensorListener(
        ::onLinearAccelerationChanged,
        ::onRotationRateChanged
    )

    private val linearAcceleration = FloatArray(3)
    private val rotationRate = FloatArray(3)
    private var lastStateChange: Duration = Duration.ZERO
    private var lastMovementReport: Duration = Duration.ZERO

    override fun start() {
        // 50 ms gives a 50_000 µs sampling period and a 25_000 µs maximum report latency.
        val delayUs = samplingPeriod.toLong(DurationUnit.MICROSECONDS).toInt()
        val maxReportLatency = delayUs / 2 // half the sampling period
        // getDefaultSensor returns null on devices without that sensor; registration is then
        // skipped and no readings arrive from it.
        linearAccelerationSensor?.let {
            sensorManager.registerListener(listener, it, delayUs, maxReportLatency)
        }
        gyroscope?.let {
            sensorManager.registerListener(listener, it, delayUs, maxReportLatency)
        }
    }

    override fun stop() {
        // One call removes the shared listener from both sensors.
        sensorManager.unregisterListener(listener)
        // Readings and times are cleared so a later start never sees values from a previous
        // session.
        linearAcceleration.fill(0f)
        rotationRate.fill(0f)
        isMoving = false
        lastStateChange = Duration.ZERO
        lastMovementReport = Duration.ZERO
    }

    /**
     * Called by [MotionSensorListener] with a new linear acceleration reading.
     */
    private fun onLinearAccelerationChanged(values: FloatArray) {
        // Low-pass filter: new = 0.2 * sample + 0.8 * old. Starting at 0 with a steady sample of
        // 10, values go 2, 3.6, 4.88.
        for (i in linearAcceleration.indices) {
            linearAcceleration[i] = values[i] * 0.2f + linearAcceleration[i] * 0.8f
        }
        val (x, y, z) = linearAcceleration
        // Squared length, so (1, 2, 2) gives 9.
        val magnitude = x * x + y * y + z * z
        // Sum of absolute rates on the three axes.
        val rotation = abs(rotationRate[0]) + abs(rotationRate[1]) + abs(rotationRate[2])
        val wasMoving = isMoving
        // Once moving, lower thresholds apply, so entering and staying in motion use separate
        // levels.
        val moving = magnitude >= (if (wasMoving) movingAccelerationThreshold else accelerationThreshold) ||
            rotation >= (if (wasMoving) movingRotationThreshold else rotationThreshold)
        val now = System.nanoTime().toDuration(DurationUnit.NANOSECONDS)
        // The moving state only flips after the previous change is old enough.
        if (moving != wasMoving && now - lastStateChange >= stateChangeDelay) {
            isMoving = moving
            lastStateChange = now
        }
        if (isMoving) {
            // The first moving sample only starts the clock. The timestamp advances only when
            // onTakeCapture accepts, so a refused capture is retried on the next sample.
            if (lastMovementReport == Duration.ZERO) {
                lastMovementReport = now
            } else if (now - lastMovementReport >= callbackInterval && onTakeCapture(UUID.randomUUID()) == true) {
                lastMovementReport = now
            }
        } else {
            // Reset, so the next movement period waits a full interval before capturing.
            lastMovementReport = Duration.ZERO
        }
    }

    /**
     * Called by [MotionSensorListener] with a new gyroscope reading.
     */
    private fun onRotationRateChanged(values: FloatArray) {
        // Low-pass filtered like the acceleration.
        for (i in rotationRate.indices) {
            rotationRate[i] = values[i] * 0.2f + rotationRate[i] * 0.8f
        }
    }

    companion object {
        private val samplingPeriod = 50.milliseconds

        // Squared magnitude thresholds for the acceleration: to start moving, and to keep moving.
        private val accelerationThreshold = 0.05f.pow(2)

        /**
         * 0.05 squared is 0.0025 and 0.02 squared is 0.0004.
         */
        private val movingAccelerationThreshold = 0.02f.pow(2)

        // 29 degrees per second in radians: rotation rate to start moving.
        private val rotationThreshold = 0.5061454830783556

        // 9 degrees per second in radians: rotation rate to keep moving.
        private const val movingRotationThreshold = 0.15707963267948966

        private val stateChangeDelay = 1500.milliseconds

        private val callbackInterval = 800.milliseconds
    }
}
