/*
 * Groups the files of one capture: a required image and XMP sidecar, plus an optional mask and raw
 * file, with value equality over all four.
 */
package app.capture2

import java.io.File

class CaptureFiles(
    @JvmField val image: File,
    @JvmField val xmp: File,
    @JvmField val mask: File?,
    @JvmField val raw: File?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureFiles) return false
        if (image != other.image) return false
        if (xmp != other.xmp) return false
        // File equality compares abstract paths, not file contents, and a null mask or raw matches
        // only another null.
        if (mask != other.mask) return false
        if (raw != other.raw) return false
        return true
    }

    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + xmp.hashCode()
        result = 31 * result + (mask?.hashCode() ?: 0)
        result = 31 * result + (raw?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CaptureFiles(image=$image, xmp=$xmp, mask=$mask, raw=$raw)"
    }
}
