/*
 * Pairs a cover image file with a rotation and records the file's modification time when the
 * object is built. Equality and hashing use all three, so a rewritten file makes the cover unequal
 * to the old one.
 */
package com.evrivel.realityscan.project.data

import java.io.File

class LocalProjectCover(
    val file: File,
    val rotation: Int = 0,
) {
    /**
     * This is read only once. A missing file gives 0, and later writes to the file do not change
     * an existing instance.
     */
    val version = file.lastModified()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalProjectCover) return false
        if (file != other.file) return false
        if (version != other.version) return false
        if (rotation != other.rotation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = file.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + rotation
        return result
    }

    override fun toString(): String = "LocalProjectCover(file=$file, version=$version, rotation=$rotation)"

}
