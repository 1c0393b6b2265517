package app.camera5

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.scan.Controllable
import com.evrivel.realityscan.scan.pro.ScanProActivity
import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

/**
 * Listens to the linear acceleration sensor and the gyroscope while started.
 */
class OrientationTracker(
    context: ScanProActivity,
    private val onTakeCapture: ScanProUpdateAction
) : Controllable {
    private val sensorManager =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val linearAccelerationSensor =
        sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    private var hasReading = false

    private val listener = MotionSensorListener(
        ::onLinearAccelerationChanged,
        ::onRotationRateChanged
    )

    private val linearAcceleration = FloatArray(3)
    private val rotationRate = FloatArray(3)
    private var lastAccelTime: Duration = Duration.ZERO
    private var lastRotationTime: Duration = Duration.ZERO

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
        hasReading = false
        lastAccelTime = Duration.ZERO
        lastRotationTime = Duration.ZERO
    }

    /**
     * Called by [MotionSensorListener] with a new linear acceleration reading.
     */
    private fun onLinearAccelerationChanged(values: FloatArray) {
        // Values are copied into this tracker's own array, so later changes to the passed array do
        // not alter the stored reading.
        linearAcceleration[0] = values[0]
        linearAcceleration[1] = values[1]
        linearAcceleration[2] = values[2]
        // Only acceleration readings set this flag; gyroscope readings never do.
        hasReading = true
    }

    /**
     * Called by [MotionSensorListener] with a new gyroscope reading.
     */
    private fun onRotationRateChanged(values: FloatArray) {
        rotationRate[0] = values[0]
        rotationRate[1] = values[1]
        rotationRate[2] = values[2]
    }

    companion object {
        private val samplingPeriod = 50.milliseconds

        // Squared magnitude thresholds for the acceleration and rotation rate readings.
        private val accelThresholdSq = 0.05f.pow(2)

        /**
         * 0.05 squared is 0.0025 and 0.02 squared is 0.0004.
         */
        private val rotationThresholdSq = 0.02f.pow(2)

        // 29 degrees in radians.
        private val tiltLimit = 0.5061454830783556

        // 9 degrees in radians.
        private const val tiltStep = 0.15707963267948966

        private val stableHoldTime = 1500.milliseconds

        private val captureDelay = 800.milliseconds
    }
}
