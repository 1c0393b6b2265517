package com.evrivel.realityscan.util

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs work on a folder while holding [mutex], so only one caller uses it at a time.
 */
open class MutexFileRunner(
    val mutex: Mutex,
    folder: File,
    vararg exceptions: File
) {
    val folderScanner = FolderScanner(exceptions, folder)

    /**
     * The lock is held until function returns or throws, so a second caller suspends until then.
     */
    open suspend fun <T> runExclusive(function: suspend (FolderScanner) -> T): T = mutex.withLock {
        function(folderScanner)
    }
}
