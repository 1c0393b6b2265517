package com.evrivel.realityscan.util

import app.camera2.q1_2
import g0.m2_2
import app.util.k_2

/**
 * Image info that only carries the capture timestamp.
 */
class TimestampMetadata(private val timestampNanos: Long) : q1_2 {
    override fun f(): Long = timestampNanos
    /**
     * Only the timestamp comes from the image, and the other values are fixed.
     */
    override fun g(): Int = 0
    override fun b(): m2_2 = m2_2.b
    override fun d(exifBuilder: k_2) {
        // No extra EXIF data
    }
}
