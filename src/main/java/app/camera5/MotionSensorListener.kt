/*
 * Routes sensor events by sensor type. Linear-acceleration values go to onAccelerationChanged and
 * gyroscope values to onRotationRateChanged; other types and accuracy changes are ignored.
 */
package app.camera5

import android.hardware.Sensor
import android.hardware.SensorEvent

class MotionSensorListener(
     val onAccelerationChanged: (FloatArray) -> Unit
    ,
     val onRotationRateChanged: (FloatArray) -> Unit
) : android.hardware.SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        // The !! calls below cannot throw, because a null event gives a null type and matches
        // neither branch.
        when (event?.sensor?.type) {
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                onAccelerationChanged(event!!.values)
            }
            Sensor.TYPE_GYROSCOPE -> {
                onRotationRateChanged(event!!.values)
            }
        }
    }


}
