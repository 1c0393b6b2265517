package com.evrivel.realityscan.glutil

/** A camera whose view and projection matrices are set from outside (by the AR session). */
class FlyCamera : Camera2() {
    override fun copy(): Camera2 = FlyCamera()

    override fun createTransition(camera: Camera2): AbstractAnimator =
        throw RuntimeException("Camera animation does not support animating a fly camera")

    override fun getTypeName(): String = "FlyCamera#" + hashCode()
}
