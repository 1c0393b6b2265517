package com.evrivel.realityscan.util

import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.nio.channels.SeekableByteChannel

/**
 * Opens the files a model names: one of [files] when the name matches, else the file of that name
 * inside [folder] (a name that leads out of the folder is not found). This was DispatchFunction1
 * kind 4.
 */
class FolderScanner(private val files: Array<out File>, private val folder: File) : (String) -> SeekableByteChannel {
    override fun invoke(uri: String): SeekableByteChannel {
        // An exact name match among the given files wins over resolving inside the folder.
        val file = files.firstOrNull { it.name == uri } ?: resolveInDirectory(folder, uri)
        return RandomAccessFile(file, "r").channel
    }

    private fun resolveInDirectory(directory: File, name: String): File {
        val file = File(directory, name)
        val basePath = directory.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalPath.startsWith(prefix)) {
            throw FileNotFoundException(name)
        }
        return file
    }
}
