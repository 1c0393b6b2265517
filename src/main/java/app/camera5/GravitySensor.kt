package app.camera5

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.collect.vector3
import com.evrivel.realityscan.util.SensorVectorListener

/**
 * The gravity sensor of the pro screen and the latest gravity vector it reported, which orients the captures.
 * Registered while the screen is resumed.
 */
class GravitySensor(context: Context) {
    val sensorManager: SensorManager = context.getSystemService(SensorManager::class.java)

    /** The gravity sensor is preferred, with the accelerometer as fallback; null when neither exists. */
    val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    val gravity = vector3(0.0f, 0.0f, 0.0f)

    val listener = SensorVectorListener(this)
}
