/*
 * Drives an undo manager over a glTF model that the test writes itself. The steps are select,
 * delete, save to a new scene, undo, redo, and finally writing the result back to the model file.
 * writeModel builds the two-scene .glb, and read parses it back into counts and used positions, so
 * the assertions compare numbers rather than bytes. A fixed orthographic camera and selection
 * rectangle pick the same two vertices in each test. The session works in a .temp folder, which
 * the tests expect to be empty again after a save or when no session began.
 */
package app.undo

import android.graphics.RectF
import app.collect.directionVector
import app.collect.vector3
import app.dravitix.DeleteOperation
import app.dravitix.SaveOperation
import app.dravitix.SelectionStep
import app.dravitix.VertexSelector
import app.gltf2.GltfReader
import app.gltf2.UsedVertexCollector
import app.gltf2.copyStreamCoroutine
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import mesh.ModelFileSource
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeshToolsSessionTest {
    @get:Rule
    val folder = TemporaryFolder()

    // Scene 0: one triangle at z = 5; scene 1 (the default): a strip of four triangles over x = -1..1.
    private val triangle = floatArrayOf(0f, 0f, 5f, 1f, 0f, 5f, 0f, 1f, 5f)
    /**
     * Six vertices in two rows of three: 0 to 2 lie along y = -1 and 3 to 5 along y = 1, with x
     * going -1, 0, 1 in each row.
     */
    private val strip = floatArrayOf(-1f, -1f, 0f, 0f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 0f, 1f, 0f, 1f, 1f, 0f)
    /**
     * Four triangles, two per column. Vertices 2 and 5 are used only by the last two triangles,
     * which lie between x = 0 and x = 1.
     */
    private val stripIndices = intArrayOf(0, 1, 4, 0, 4, 3, 1, 2, 5, 1, 5, 4)

    // Looks down -z at the origin; world x = 1 is at 0.5 on the screen.
    private val camera = OrthoCamera().apply {
        setFrustum(1f, 1f, 0.1f, 100f)
        updateLookAt(vector3(0f, 0f, 0f), directionVector(0f, 0f, 5f), directionVector(0f, 1f, 0f))
        setScale(4f)
        update()
    }

    // Selects the strip's vertices at x = 1 (numbers 2 and 5); its border is at x = 0.5.
    private fun selectRight() = SelectionStep(SelectionOperation.SET, VertexSelector(camera, RectF(0.25f, -1f, 1f, 1f)))

    /**
     * Calling mkdirs on each access keeps list() from returning null when the folder is checked
     * after a session ends.
     */
    private val tempDir get() = File(folder.root, ".temp").apply { mkdirs() }

    /** Writes the two scenes as project/model.glb; [colors] adds unsigned-byte colours to the strip. */
    private fun writeModel(colors: Boolean = false): File {
        val bin = ByteArrayOutputStream()
        val model = GltfModel(scene = 1)
        model.materials += GltfMaterial()
        // Appends data to the shared binary blob, records a buffer view at the blob's current
        // offset with the data's length, and returns the index of the accessor built for that
        // view. Views follow one another in call order.
        fun add(data: ByteArray, target: Int, accessor: (Int) -> GltfAccessor): Int {
            model.bufferViews += GltfBufferView(0, bin.size(), data.size, null, target)
            bin.write(data)
            model.accessors += accessor(model.bufferViews.lastIndex)
            return model.accessors.lastIndex
        }
        fun mesh(positions: FloatArray, indices: IntArray, colors: Boolean) {
            // Min and max are worked out per component by keeping every third float, starting at
            // x, y or z.
            val attributes = linkedMapOf("POSITION" to add(bytes(positions.size) { it.asFloatBuffer().put(positions) }, 34962) {
                GltfAccessor(it, null, 5126, positions.size / 3, "VEC3",
                    (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.min() },
                    (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.max() })
            })
            // Four bytes per vertex, all -1, which read as unsigned are 255 in every channel.
            if (colors) attributes["COLOR_0"] = add(ByteArray(positions.size / 3 * 4) { -1 }, 34962) {
                GltfAccessor(it, null, 5121, positions.size / 3, "VEC4")
            }
            val i = add(bytes(indices.size) { it.asIntBuffer().put(indices) }, 34963) {
                GltfAccessor(it, null, 5125, indices.size, "SCALAR")
            }
            // Each call adds one mesh, one node with an identity matrix and one scene holding that
            // node, so mesh, node and scene indices stay in step.
            model.meshes += GltfMesh("m${model.meshes.size}", mutableListOf(GltfMeshPrimitive(4, attributes, i, 0)))
            model.nodes += GltfNode(null, model.meshes.lastIndex, floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
            model.scenes += GltfScene(mutableListOf(model.nodes.lastIndex))
        }
        mesh(triangle, intArrayOf(0, 1, 2), false)
        mesh(strip, stripIndices, colors)
        // The single buffer's length is taken only after both meshes are written, so it covers the
        // whole blob.
        model.buffers += GltfBuffer(bin.size(), null)
        val binFile = folder.newFile("model.bin").apply { writeBytes(bin.toByteArray()) }
        val glb = File(folder.newFolder("model"), "model.glb")
        // The .glb is made from the model description and the bin file written just above.
        runBlocking { copyStreamCoroutine(glb, binFile, model) }
        return glb
    }

    /**
     * Four bytes per element, little-endian, which is the byte order glTF binary data uses.
     */
    private fun bytes(count: Int, fill: (ByteBuffer) -> Unit): ByteArray =
        ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN).also(fill).array()

    /** The scene count, the default scene, and per scene its index count and the positions its triangles use. */
    private fun read(file: File): Triple<Int, Int, List<Pair<Int, List<List<Float>>>>> = runBlocking {
        GltfReader(file).use { reader ->
            val model = reader.readUri(file.name)
            Triple(model.scenes.size, model.scene, model.scenes.map { scene ->
                val primitive = model.meshes[model.nodes[scene.nodes[0]].mesh!!].primitives[0]
                val positions = ArrayList<List<Float>>()
                // Each chunk is drained three floats at a time, so positions holds one entry per
                // vertex in accessor order.
                reader.forEachAccessorChunk(primitive.attributes["POSITION"]!!, 100) { buffer, _ ->
                    while (buffer.hasRemaining()) positions += listOf(buffer.float, buffer.float, buffer.float)
                }
                val used = HashSet<Int>()
                // Sorting the collected indices makes the position list independent of triangle
                // order.
                reader.forEachAccessorChunk(primitive.indices, 100, UsedVertexCollector(used, model.accessors[primitive.indices]))
                // Pairs the index count with the positions that the triangles actually use, so
                // vertices left unused by an edit don't appear.
                model.accessors[primitive.indices].count to used.sorted().map { positions[it] }
            })
        }
    }

    @Test
    fun deletesSelectionUndoesRedoesAndSaves() = runBlocking<Unit> {
        val file = writeModel()
        val undo = UndoManager(ModelFileSource(Mutex(), file), tempDir)
        val shown = ArrayList<String>()
        // Records every name the session saver reports, so the test can later check which file
        // each step wrote.
        undo.sessionSaver = { _, name -> shown += name }

        undo.recordOperation(selectRight())
        // The screen range 0.25 to 1 is world x from 0.5 to 2, so only vertices 2 and 5 fall
        // inside.
        assertEquals(setOf(2L, 5L), undo.meshData.selectedNodes)
        undo.recordOperation(DeleteOperation())
        assertEquals(setOf(2L, 5L), undo.meshData.deletedNodes)
        assertTrue(undo.meshData.selection.isEmpty())
        undo.recordOperation(SaveOperation())
        // Index count 15 is five triangles: the two left triangles kept (6), the clipped one (3)
        // and the split one as two (6).
        val session = undo.tempModelFile!!.file
        // The new scene cuts the two right triangles at x = 0.5: one is clipped, one split in two.
        assertEquals(listOf(3, 2, 15), read(session).let { listOf(it.first, it.second, it.third[2].first) })

        // Undoing the save drops the new scene and shows the deletion again; undoing the delete selects again.
        assertTrue(undo.undo())
        // Two scenes with scene 1 the default, and the strip still has 12 indices: the deletion
        // was never written into the geometry.
        assertEquals(Triple(2, 1, 12), read(session).let { Triple(it.first, it.second, it.third[1].first) })
        assertEquals(setOf(2L, 5L), undo.meshData.deletedNodes)
        assertTrue(undo.undo())
        assertEquals(setOf(2L, 5L), undo.meshData.selectedNodes)
        assertTrue(undo.meshData.deletedNodes.isEmpty())
        // Both redo steps succeed, and a third call finds nothing left and returns false.
        assertTrue(undo.redo())
        assertTrue(undo.redo())
        assertFalse(undo.redo())
        // All three reports so far name the session file, not the model file.
        assertEquals(listOf(session.name, session.name, session.name), shown)

        undo.save()
        // The model keeps its first scene and the edited one; the strip it started from is pruned.
        val (scenes, default, data) = read(file)
        // Two scenes with default 1, the triangle's 3 indices and the edited strip's 15.
        assertEquals(listOf(2, 1, 3, 15), listOf(scenes, default, data[0].first, data[1].first))
        assertEquals(triangle.toList().chunked(3), data[0].second)
        val kept = data[1].second
        // Seven used vertices: the four of the left and middle columns, plus three new cut points.
        assertEquals(7, kept.size)
        // The three cut points lie on x = 0.5, to the bisection's precision.
        assertTrue(kept.all { it[0] <= 0.5f })
        // Rounding y to three decimals lets the cut points compare equal despite the bisection
        // error.
        assertEquals(listOf(-1f, 0f, 1f), kept.filter { it[0] > 0.499f }.map { Math.round(it[1] * 1000) / 1000f }.sorted())
        assertEquals(listOf("model.glb"), shown.drop(3))
        // After the final save both the undo history and the session file are gone.
        assertTrue(undo.undoStack.isEmpty() && undo.tempModelFile == null)
        assertEquals(emptyList<String>(), tempDir.list()!!.toList())
    }

    @Test
    fun nothingToUndoOrRedo() = runBlocking<Unit> {
        val undo = UndoManager(ModelFileSource(Mutex(), writeModel()), tempDir)
        // With nothing recorded, both calls return false.
        assertFalse(undo.undo())
        assertFalse(undo.redo())
        // No session was started for it.
        assertEquals(emptyList<String>(), tempDir.list()!!.toList())
    }

    @Test
    fun failedSaveLeavesModelsIntact() = runBlocking<Unit> {
        // The colour attribute makes the save step throw, so the test can check what a failed save
        // leaves behind.
        val file = writeModel(colors = true)
        val original = file.readBytes()
        val undo = UndoManager(ModelFileSource(Mutex(), file), tempDir)
        undo.recordOperation(selectRight())
        undo.recordOperation(DeleteOperation())
        val session = undo.tempModelFile!!.file
        // The session bytes are taken after the delete, so any write by the failing save would
        // show up as a difference.
        val before = session.readBytes()
        // The crop copies float attributes only.
        assertThrows(IllegalStateException::class.java) { runBlocking { undo.recordOperation(SaveOperation()) } }
        assertArrayEquals(before, session.readBytes())
        // Only the session file is left in the temp folder.
        assertEquals(listOf(session.name), tempDir.list()!!.toList())
        // After the failure nothing can be undone, not even the selection and deletion recorded
        // before it.
        assertFalse(undo.canUndo())
        // Without a recorded save the model file stays as it was.
        undo.save()
        assertArrayEquals(original, file.readBytes())
        // save still empties the temp folder even though the model was not rewritten.
        assertEquals(emptyList<String>(), tempDir.list()!!.toList())
    }
}
