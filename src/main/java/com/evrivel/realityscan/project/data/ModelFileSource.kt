package com.evrivel.realityscan.project.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

/**
 * A project's model file together with the lock that guards it, so a read of the model waits for
 * an import or export in progress.
 */
class ModelFileSource(private val mutex: Mutex, private val file: File) {
    /** Runs [block] on the file while holding the lock. */
    suspend fun <T> runWithFile(block: suspend (File) -> T): T =
        mutex.withLock {
            block(file)
        }
}
