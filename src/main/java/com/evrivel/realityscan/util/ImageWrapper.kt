/*
 * Adapts an Image to the camera image interface, forwarding size, format, timestamp and close to
 * it.
 */
package com.evrivel.realityscan.util

import app.camera2.q1_2
import app.camera2.u1_2
import app.camera2.v1_2
import android.media.Image

/**
 * Camera image proxy backed by an [Image].
 */
class ImageWrapper(private val image: Image) : v1_2 {
    /**
     * Planes are wrapped once here, so l() returns the same array on every call.
     */
    private val planes: Array<u1_2> = Array<u1_2>(image.planes.size) { PlaneProxy(image.planes[it]) }

    override fun J(): Image = image
    override fun getWidth(): Int = image.width
    override fun getHeight(): Int = image.height
    override fun getFormat(): Int = image.format
    override fun u(): q1_2 = TimestampMetadata(image.timestamp)
    override fun l(): Array<u1_2> = planes
    override fun close() = image.close()
}
