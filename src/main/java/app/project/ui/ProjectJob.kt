package app.project.ui

import android.net.Uri
import android.util.Log
import app.callbacks.ProcessCallback
import app.channels.ResultBox
import app.channels.ResultFailure
import app.channels.UploadTask
import app.collect.ProviderHub
import app.gltf2.AccessorIndexFiller
import app.gltf2.GltfReader
import app.dravitix.MeshData
import app.dravitix.SceneUpdate
import app.dravitix.TempModelFile
import app.shared.DownloadState
import app.shared.IntCounter
import app.undo.UndoManager
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.KindFileFilter
import com.evrivel.realityscan.project.data.ProjectExportWorker
import com.evrivel.realityscan.util.analytics.AnalyticsReporter
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlin.text.Charsets

/**
 * Project job -- coroutine bodies used by the project screens: exporting a
 * project, reading a glTF scene, loading the temporary model, sending to a
 * channel, collecting a channel flow and flushing cached analytics events.
 */
class ProjectJob {

    suspend fun exportProject(activity: ProjectListActivity, name: String, uri: Uri) {
        ProjectExportWorker.export(activity, name, uri)
    }

    /**
     * Hands the scene to [reader] with a [SceneUpdate], then reads the indices
     * of every primitive of the scene chunk by chunk.
     */
    suspend fun loadScene(
        reader: GltfReader,
        sceneIndex: Int,
        meshData: MeshData,
        nodes: MutableList<NodeData>
    ) {
        reader.forEachScenePrimitive(sceneIndex, SceneUpdate(meshData, nodes, centerOffset = ProviderHub.vector3(0.0f, 0.0f, 0.0f)))
        val process = ProcessCallback(4, meshData)

        val model = reader.model ?: error("No model")
        require(sceneIndex >= 0 && sceneIndex < model.scenes.size) { "Invalid scene index $sceneIndex" }
        val scene = mf_2.c(model, sceneIndex)

        // Indices per element follow the primitive mode: points, lines or triangles.
        // Each chunk holds 1000 elements.
        for ((_, prim) in scene) {
            val acc = model.accessors[prim.indices]
            // These are glTF mode codes: 0 POINTS, 1 LINES, 4 TRIANGLES.
            val indicesPerElement = when (prim.mode) {
                0 -> 1
                1 -> 2
                4 -> 3
                else -> {
                    // Any other mode, such as strips, fans or line loops, is reported and this
                    // primitive is skipped; the rest of the scene is still read.
                    h0_2.a().b(IllegalArgumentException("Unsupported primitive mode ${prim.mode}"))
                    continue
                }
            }
            val chunkBuf = IntArray(indicesPerElement)
            val state = IntCounter(0)
            // The chunk length counts indices, not elements; for triangles that is 3 * 1000 =
            // 3000. The counter starts at 0 for each primitive.
            reader.forEachAccessorChunk(prim.indices, indicesPerElement * 1000, AccessorIndexFiller(indicesPerElement, chunkBuf, acc, process, prim, state))
        }
    }

    /** Returns the session held by [undo], or creates one from [file] on the IO dispatcher. */
    suspend fun loadTempModel(file: File, undo: UndoManager, state: DownloadState): TempModelFile {
        // Reuse the existing session if there is one
        val existing = undo.session
        if (existing != null) return existing
        // Only the build of a new session moves to the IO dispatcher.
        return withContext(Dispatchers.IO) { loadTempModelSync(file, undo, state) }
    }

    /**
     * Sends [dispatcher] to [task] and wraps the outcome in a [ResultBox]:
     * [Unit] on success, a [ResultFailure] with the cause otherwise.
     */
    suspend fun uploadTask(task: UploadTask, dispatcher: Any?): ResultBox {
        val result = runCatching {
            task.send(dispatcher)
        }
        // A success maps to Unit and a failure keeps the thrown cause.
        return ResultBox(
            result.fold(onSuccess = {}, onFailure = { ResultFailure(it) })
        )
    }

    /** Emits everything that [flow] produces in [scope] into [collector]. */
    @OptIn(InternalCoroutinesApi::class)
    suspend fun emitProduced(scope: CoroutineScope, collector: FlowCollector<Any?>, flow: ChannelFlow<Any?>) {
        // emitAll reads the channel until it closes and cancels the channel if collection ends
        // early.
        collector.emitAll(flow.produceImpl(scope))
    }

}
