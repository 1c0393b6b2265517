/*
 * Copies each sensor reading, negated, into the holder's gravity vector, swapping axes so
 * values[0] feeds Y and values[1] feeds X; accuracy changes are ignored.
 */
package com.evrivel.realityscan.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import app.camera5.GravitySensor

class SensorVectorListener(val holder: GravitySensor) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        holder.gravity.run {
            setY(-event.values[0])
            setX(-event.values[1])
            setZ(-event.values[2])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
