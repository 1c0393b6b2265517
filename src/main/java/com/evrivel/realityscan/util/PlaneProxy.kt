/*
 * Wraps an Image.Plane or a fixed value. a(), h() and e() read the buffer, pixel stride and row
 * stride from the plane on each call, so they throw ClassCastException unless the value is a
 * plane.
 */
package com.evrivel.realityscan.util

import app.camera2.u1_2
import android.media.Image
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import java.nio.ByteBuffer

/**
 * Camera plane backed by an [Image.Plane]; also holds a fixed value handed out by [getValue].
 */
class PlaneProxy(private val value: Any?) : u1_2 {
    constructor(plane: Image.Plane) : this(plane as Any)
    override fun a(): ByteBuffer = (value as Image.Plane).buffer
    override fun h(): Int = (value as Image.Plane).pixelStride
    override fun e(): Int = (value as Image.Plane).rowStride

    fun getValue(thisRef: j2.a_2, property: pe.e_2): c6.a_2 =
        c6.a_2(j1_2.a((property as ie.e_2).c()), value, 2)

    /**
     * Shared instances, each holding one constant value, so callers can reuse them instead of
     * constructing new ones.
     */
    companion object {
        val nullInstance = PlaneProxy(null)
        val trueInstance = PlaneProxy(true)
        val falseInstance = PlaneProxy(false)
        val zeroInstance = PlaneProxy(0)
        val emptyInstance = PlaneProxy("")
    }
}
