/*
 * Hands model edits to the undo manager's recorder (cast to StepRecorder) with the model's current
 * scene index, and fills a renderer float buffer with one blended value set per point.
 */
package app.dravitix

import app.camera4.PointCloud
import com.evrivel.realityscan.gltf.GltfModel
import com.google.android.gms.internal.mlkit_vision_face_bundled.k1_2
import app.gltf2.GltfReader
import app.render.PointCloudRenderer
import app.undo.UndoManager
import java.nio.FloatBuffer

object SceneCoroutine {
    /**
     * A single step is wrapped in a one-element list so all three apply methods share the same
     * capture call.
     */
    suspend fun applyStep(gltfModel: GltfModel, gltfReader: GltfReader, undoManager: UndoManager, nodeCollection: NodeCollection) {
        (undoManager.recorder as StepRecorder).capture(listOf(nodeCollection), gltfReader, gltfModel.scene)
    }

    suspend fun applyDelete(gltfModel: GltfModel, gltfReader: GltfReader, undoManager: UndoManager, deleteOperation: DeleteOperation) {
        (undoManager.recorder as StepRecorder).capture(listOf(deleteOperation), gltfReader, gltfModel.scene)
    }

    suspend fun applySteps(gltfModel: GltfModel, gltfReader: GltfReader, undoManager: UndoManager, list: List<NodeCollection>) {
        (undoManager.recorder as StepRecorder).capture(list, gltfReader, gltfModel.scene)
    }

    // Writes one colour per point, blended by the value at offset 3 of each 7-float point record.
    fun fillColors(floatBuffer: FloatBuffer, startIndex: Int, pointCloudRenderer: PointCloudRenderer, pointCloud: PointCloud, color: FloatArray) {
        // The number of points filled is the buffer's free space divided by the entry width: 40
        // floats left with 4 per entry gives 10 points from startIndex.
        val endIndex = startIndex + (floatBuffer.remaining() / pointCloudRenderer.yBuffer.valuesPerEntry)
        var index = startIndex
        while (index < endIndex) {
            val value = pointCloud.array[(index * 7) + 3]
            // Each half of the range is rescaled to 0..1: a value of 0.25 passes 0.5 here, and
            // 0.75 passes 0.5 to the other branch.
            if (value <= 0.5f) {
                k1_2.a(13052192, value * 2.0f, color, 16630857)
            } else {
                k1_2.a(16630857, (value - 0.5f) * 2.0f, color, 52331)
            }
            floatBuffer.put(color)
            index++
        }
    }
}
