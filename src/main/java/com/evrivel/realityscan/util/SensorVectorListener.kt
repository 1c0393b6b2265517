package com.evrivel.realityscan.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import app.camera2.MultiRoleHolder
import geometry.Vector

class SensorVectorListener(val holder: MultiRoleHolder) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        (holder.quaternary as Vector).run {
            // Each axis is negated, and the first two are swapped: values[0] goes to y, values[1]
            // to x.
            y = -event.values[0]
            x = -event.values[1]
            z = -event.values[2]
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
