package com.evrivel.realityscan.util

import com.evrivel.realityscan.api.functions.DispatchFunction1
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
    val folderScanner = DispatchFunction1(exceptions, 4, folder)

    /**
     * The lock is held until function returns or throws, so a second caller suspends until then.
     */
    open suspend fun runExclusive(function: suspend (DispatchFunction1) -> Any?): Any? = mutex.withLock {
        function(folderScanner)
    }
}
