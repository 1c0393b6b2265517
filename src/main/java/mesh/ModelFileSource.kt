package mesh

import com.evrivel.realityscan.util.MutexFileRunner
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A model file together with the lock that guards it (the locked-file role of MultiRoleHolder,
 * kind 5): readers and writers of the file take turns.
 */
class ModelFileSource(private val mutex: Mutex, private val file: File) {
    /** The model's folder under the same lock, for reading the model by [path]. */
    val model: MutexFileRunner by lazy { MutexFileRunner(mutex, file.parentFile!!) }

    /** The model file's name inside its folder. */
    val path: String = file.name

    /** Runs [block] on the file while holding the lock. */
    suspend fun <T> runWithFile(block: suspend (File) -> T): T =
        mutex.withLock {
            block(file)
        }
}
