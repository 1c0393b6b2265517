package app.undo

import android.util.Log
import app.crashlytics.CrashlyticsNames
import app.gltf.GltfModelLoader
import app.gltf2.GltfReader
import app.gltf2.StreamCopyCoroutine
import app.ui.FileHashCoroutine
import app.ui.ScanCoroutine
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.sketchfab.SketchfabDownloadCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

class GltfSceneCleaner(
    private val tempFolder: File,
) {
    constructor(loader: GltfModelLoader) : this(File(loader.scenes, "com.crashlytics.settings.json"))

    suspend fun filterScenes(fileA: File, fileB: File, scenesToRemove: List<Int>, currentDefaultScene: Int) {
        // Created before the try, so if creation fails there is nothing for the finally block to
        // handle.
        val tempHashFile = File.createTempFile("consuela", fileB.name + ".binary", tempFolder)
        try {
            GltfReader(fileA).use { reader ->
                val model = reader.readUri(fileA.name)

                val scenes = model.scenes

                // Remove from the highest index down so earlier removals don't shift later indices
                val sorted = scenesToRemove.sortedWith(reverseOrder())
                // Indices refer to the original list. A repeated index removes two different
                // scenes, and an out-of-range index throws.
                for(sceneToRemove in sorted) {
                    scenes.removeAt(sceneToRemove)
                }
                // An empty list would make the range below empty, and coerceIn throws on an empty
                // range.
                if(scenes.isEmpty()) throw IllegalStateException("All scenes have been removed")

                // Update defaultScene if it's out of bounds
                model.scene = currentDefaultScene.coerceIn(0 until scenes.size)
                if (model.scene != currentDefaultScene) {
                    Log.w(TAG, "Default scene $currentDefaultScene is out of bounds after removing scenes, setting to ${model.scene}")
                }

                exportModel(model, reader, tempHashFile)
            }

            withContext(Dispatchers.IO) { StreamCopyCoroutine(fileB, tempHashFile, model) }
        } finally {
            // NonCancellable lets this run even when the caller is cancelled or an earlier step
            // threw.
            withContext(NonCancellable + Dispatchers.IO) { FileHashCoroutine(tempHashFile) }
        }
    }

    private suspend fun exportModel(
        model: GltfModel,
        reader: GltfReader,
        destination: File
    ) {
        val names = withContext(Dispatchers.Default) { ScanCoroutine(this@GltfSceneCleaner, model) }
        withContext(Dispatchers.IO) {
            SketchfabDownloadCoroutine(names, destination, this@GltfSceneCleaner, reader, model)
        }
    }

    /**
     * Returns null both when the file is absent and on any read or JSON failure.
     */
    fun readCachedSettings(): JSONObject? {
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        var fileInputStream: FileInputStream? = null
        try {
            val file = tempFolder
            if (!file.exists()) {
                Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
                return null
            }
            fileInputStream = FileInputStream(file)
            val stringBuilder = CrashlyticsNames.streamToString(fileInputStream)
            return JSONObject(stringBuilder)
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            return null
        } finally {
            CrashlyticsNames.closeOrLog(
                fileInputStream,
                "Error while closing settings cache file."
            )
        }
    }

    private companion object {
        private const val TAG = "GltfConsuela"
    }
}
