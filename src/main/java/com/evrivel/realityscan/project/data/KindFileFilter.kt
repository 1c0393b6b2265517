/*
 * Selects directories when kind is 0; for any other kind, selects regular files whose extension is
 * exactly json.
 */
package com.evrivel.realityscan.project.data

import java.io.File
import java.io.FileFilter

class KindFileFilter(private val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean = when (kind) {
        0 -> file.isDirectory
        else -> file.isFile && file.extension == "json"
    }
}
