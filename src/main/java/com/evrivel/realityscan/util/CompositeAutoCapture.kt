package com.evrivel.realityscan.util

import android.view.MotionEvent
import app.scan.Controllable

/** Auto-captures of which one, the active one, runs while the composite is started. */
class CompositeAutoCapture : Controllable {
    lateinit var inner: Array<Controllable>
    private var active = 0
    private var started = false

    /** Makes [index] the active auto-capture; a running composite switches over at once. */
    fun activate(index: Int) {
        if (started) inner[active].stop()
        active = index
        if (started) inner[active].start()
    }

    override fun start() {
        started = true
        inner[active].start()
    }

    override fun stop() {
        started = false
        inner[active].stop()
    }

    /** Starts the running auto-capture over, e.g. after the render mode changed. */
    fun reset() = activate(active)

    /** A touch on the preview starts the running auto-capture over, so it does not fire mid-touch. */
    fun reportTouch(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) reset()
    }
}
