package app.dravitix

import com.evrivel.realityscan.util.MutexFileRunner
import locks.Mutex
import java.io.File

class TempModelFile(mutex: Mutex, origModelFolder: File, tempModelFile: File) :
    MutexFileRunner(mutex, origModelFolder, tempModelFile) {

    /**
     * This is only the file name without its folder, so readUri resolves it through the uriLoader.
     */
    val tempModelName: String = tempModelFile.name
}
