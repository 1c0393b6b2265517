/*
 * Helpers chosen by kind and tied to one base file: they name entries, filter children and open
 * sibling files for reading.
 */
package com.evrivel.realityscan.project.data

import java.io.File
import java.io.RandomAccessFile

class ProjectFileFunction(
    private val baseFile: File,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        // The base file is renamed to "model.glb"; an existing "model.glb" is skipped
        0 -> (arg as File).let {
            when (it.name) {
                "model.glb" -> null
                baseFile.name -> "model.glb"
                else -> it.name
            }
        }
        // True for null and for every file except the base file itself.
        1 -> (arg as File?) != baseFile
        // Returns the names of direct children of the base file, skipping the two mesh quality
        // files; anything else gives null.
        2 -> (arg as File).takeIf {
            it.parentFile == baseFile &&
                it.name != "meshQualPts.bin" &&
                it.name != "meshQualTris.bin"
        }?.name
        else -> RandomAccessFile(File(baseFile.parentFile, arg as String), "r").channel
    }
}
