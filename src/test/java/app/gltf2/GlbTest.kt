/*
 * Builds small GLB files in a temporary folder with the app's writer and checks several readers
 * and editors against them. GltfReader must read them back, and also a bundled asset through a
 * stream. GltfSceneCleaner must drop scenes along with data only they use. GltfSceneCopier must
 * crop a mesh to a box as a new scene, and a file of zero bytes must be refused. writeModel lays
 * each array out as its own buffer view in one binary blob. scenePositions follows the default
 * scene to its first primitive and returns only the positions its indices use, so tests compare
 * vertices rather than file layout.
 */
package app.gltf2

import app.collect.vector3
import app.undo.GltfSceneCleaner
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import com.evrivel.realityscan.gltf.GltfTextureImage
import com.evrivel.realityscan.model.BoundingBox
import geometry.EulerAngles
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlbTest {
    @get:Rule
    val folder = TemporaryFolder()

    // Mesh 0: a strip of four triangles over x = -1..1; mesh 1: one triangle at z = 5.
    private val strip = floatArrayOf(-1f, -1f, 0f, 0f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 0f, 1f, 0f, 1f, 1f, 0f)
    /**
     * With strip's points numbered 0 to 2 along y = -1 and 3 to 5 along y = 1, each triple is one
     * triangle.
     */
    private val stripIndices = intArrayOf(0, 1, 4, 0, 4, 3, 1, 2, 5, 1, 5, 4)
    private val triangle = floatArrayOf(0f, 0f, 5f, 1f, 0f, 5f, 0f, 1f, 5f)

    /**
     * Writes a GLB with two scenes, one mesh each, through the app's GLB writer; [stripParts] are the strip's
     * primitives, which share its positions; [image] goes in a view of its own after them.
     */
    private fun writeModel(vararg stripParts: IntArray = arrayOf(stripIndices), image: ByteArray? = null): File {
        // One in-memory blob; each view's offset is the blob's size before the write, so views lie
        // back to back in the order added.
        val bin = ByteArrayOutputStream()
        val model = GltfModel(scene = 0)
        model.materials += GltfMaterial()
        // Appends data as a new buffer view plus an accessor over it, and returns the accessor
        // index that primitives refer to.
        fun add(data: ByteArray, target: Int, accessor: (Int) -> GltfAccessor): Int {
            model.bufferViews += GltfBufferView(0, bin.size(), data.size, null, target)
            bin.write(data)
            model.accessors += accessor(model.bufferViews.lastIndex)
            return model.accessors.lastIndex
        }
        fun mesh(positions: FloatArray, vararg parts: IntArray) {
            // The accessor's min and max come per component by taking every third value; for
            // strip, x and y span -1 to 1 and z is 0.
            val p = add(bytes(positions.size) { it.asFloatBuffer().put(positions) }, 34962) {
                GltfAccessor(it, null, 5126, positions.size / 3, "VEC3",
                    (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.min() },
                    (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.max() })
            }
            // Each part gets its own index accessor, but all point at the same position accessor
            // p, which the shared-positions test depends on.
            val primitives = parts.map { indices ->
                val i = add(bytes(indices.size) { it.asIntBuffer().put(indices) }, 34963) {
                    GltfAccessor(it, null, 5125, indices.size, "SCALAR")
                }
                GltfMeshPrimitive(4, linkedMapOf("POSITION" to p), i, 0)
            }
            model.meshes += GltfMesh("m${model.meshes.size}", primitives.toMutableList())
            // Identity matrix, so positions are used as written.
            model.nodes += GltfNode(null, model.meshes.lastIndex, floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
            // One scene per mesh: scene 0 holds the strip, scene 1 the triangle.
            model.scenes += GltfScene(mutableListOf(model.nodes.lastIndex))
        }
        mesh(strip, *stripParts)
        mesh(triangle, intArrayOf(0, 1, 2))
        if (image != null) {
            // Placed after both meshes' data, so its offset depends on everything written before
            // it.
            model.bufferViews += GltfBufferView(0, bin.size(), image.size)
            bin.write(image)
            model.images += GltfTextureImage(null, model.bufferViews.lastIndex, "image/png")
        }
        // A buffer without a URI, so its bytes are stored in the GLB's binary chunk.
        model.buffers += GltfBuffer(bin.size(), null)
        val binFile = folder.newFile("model.bin").apply { writeBytes(bin.toByteArray()) }
        val glb = File(folder.root, "model.glb")
        runBlocking { copyStreamCoroutine(glb, binFile, model) }
        return glb
    }

    /**
     * Four bytes per value, little-endian as GLB stores them; fill writes through a float or int
     * view over the same bytes.
     */
    private fun bytes(count: Int, fill: (ByteBuffer) -> Unit): ByteArray =
        ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN).also(fill).array()

    /** Positions referenced by the indices of the default scene, as (x, y, z) triples. */
    private fun scenePositions(reader: GltfReader): List<List<Float>> {
        val model = reader.model!!
        // Default scene, then its first node, that node's mesh and the mesh's first primitive.
        val primitive = model.meshes[model.nodes[model.scenes[model.scene].nodes[0]].mesh!!].primitives[0]
        val positions = ArrayList<List<Float>>()
        // Collects every position of the accessor in file order, three floats per vertex.
        reader.forEachAccessorChunk(primitive.attributes["POSITION"]!!, 100) { buffer, _ ->
            while (buffer.hasRemaining()) positions += listOf(buffer.float, buffer.float, buffer.float)
        }
        val indices = HashSet<Int>()
        reader.forEachAccessorChunk(primitive.indices, 100, UsedVertexCollector(indices, model.accessors[primitive.indices]))
        // Sorting gives vertex order rather than triangle order; for the whole strip that is all
        // six points.
        return indices.sorted().map { positions[it] }
    }

    @Test
    fun readsWrittenGlb() = runBlocking<Unit> {
        GltfReader(writeModel()).use { reader ->
            val model = reader.readUri("model.glb")
            assertEquals(2, model.scenes.size)
            // Positions are added first, so accessor 0 sits in view 0 and the strip's index
            // accessor in view 1.
            assertEquals(listOf(0, 1), model.accessors.map { it.bufferView }.take(2))
            assertEquals(strip.toList().chunked(3), scenePositions(reader))
            // Bounds span both meshes
            val (min, max) = reader.getBounds()
            assertEquals(vector3(-1f, -1f, 0f), min)
            // The z of 5 comes from the triangle, so bounds cover every mesh, not just the default
            // scene.
            assertEquals(vector3(1f, 1f, 5f), max)
        }
    }

    @Test
    fun removesSceneAndItsData() = runBlocking<Unit> {
        val source = writeModel()
        val target = File(folder.root, "cleaned.glb")
        // Dropping scene 0 must leave only the triangle: one mesh, its position and index
        // accessors, and it becomes the default scene.
        GltfSceneCleaner(folder.root).filterScenes(source, target, listOf(0), 0)
        GltfReader(target).use { reader ->
            val model = reader.readUri(target.name)
            assertEquals(1, model.scenes.size)
            assertEquals(1, model.meshes.size)
            assertEquals(2, model.accessors.size)
            assertEquals(triangle.toList().chunked(3), scenePositions(reader))
        }
        // Removing every scene is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { GltfSceneCleaner(folder.root).filterScenes(source, target, listOf(0, 1), 0) }
        }
    }

    @Test
    fun removingASceneKeepsTheVerticesOfPrimitivesSharingPositions() = runBlocking<Unit> {
        // The strip's halves as two primitives: the first uses vertices 0, 1, 3 and 4, the second 1, 2, 4 and 5.
        val source = writeModel(stripIndices.copyOfRange(0, 6), stripIndices.copyOfRange(6, 12))
        val target = File(folder.root, "cleaned.glb")
        // Dropping the triangle's scene keeps the strip, and the first primitive must still read
        // vertices 0, 1, 3 and 4 from the shared positions.
        GltfSceneCleaner(folder.root).filterScenes(source, target, listOf(1), 0)
        GltfReader(target).use { reader ->
            reader.readUri(target.name)
            assertEquals(listOf(0, 1, 3, 4).map { strip.toList().chunked(3)[it] }, scenePositions(reader))
        }
    }

    @Test
    fun removingASceneKeepsAnEmbeddedImage() = runBlocking<Unit> {
        val image = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        val target = File(folder.root, "cleaned.glb")
        // The image's view follows the mesh data, so this checks its bytes survive the cleaner
        // unchanged.
        GltfSceneCleaner(folder.root).filterScenes(writeModel(image = image), target, listOf(1), 0)
        GltfReader(target).use { reader ->
            val model = reader.readUri(target.name)
            val view = model.bufferViews[model.images[0].bufferView!!]
            // The view's bytes are read back through the reader's channel and compared with the
            // original eight.
            val bytes = ByteBuffer.allocate(view.byteLength)
            reader.provideReadChannel(view).read(bytes)
            assertEquals(image.toList(), bytes.array().toList())
            assertEquals(strip.toList().chunked(3), scenePositions(reader))
        }
    }

    @Test
    fun readsNodeWithCamera() = runBlocking<Unit> {
        val file = writeModel()
        // The JSON chunk is rewritten with a camera on the first node, and padded with spaces as GLB asks.
        val data = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // GLB layout: a 12-byte header, then the JSON chunk's length at 12, its type at 16 and its
        // text from 20, followed by the binary chunk.
        val jsonLength = data.getInt(12)
        // Inserting camera 0 before the first "mesh" key puts it on the first node that has a
        // mesh.
        val json = String(data.array(), 20, jsonLength).replaceFirst("\"mesh\":", "\"camera\":0,\"mesh\":").let {
            // Rounds up to a multiple of four: a 61-character text becomes 64.
            it.padEnd((it.length + 3) / 4 * 4).toByteArray()
        }
        val bin = data.array().copyOfRange(20 + jsonLength, data.capacity())
        // New header: the old magic, version 2, the new total length, then the JSON chunk's new
        // length and its old type.
        file.writeBytes(ByteBuffer.allocate(20 + json.size + bin.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(data.getInt(0)).putInt(2).putInt(20 + json.size + bin.size).putInt(json.size).putInt(data.getInt(16))
            .put(json).put(bin).array())
        // A node with a camera reference must still have its mesh read.
        GltfReader(file).use { reader ->
            reader.readUri(file.name)
            assertEquals(strip.toList().chunked(3), scenePositions(reader))
        }
    }

    @Test
    fun cropsToBoxAsNewScene() = runBlocking<Unit> {
        val file = writeModel()
        // Box from x = -0.5 to 0.5: the inside vertices are (0, -1) and (0, 1); six edges are cut.
        val box = BoundingBox(BoundingBox.Shape.Box, vector3(0f, 0f, 0f), vector3(1f, 4f, 4f), EulerAngles.ZERO)
        // Rewrites file in place and returns the new scene's index; the last assertion checks
        // nothing else is left beside it.
        val scene = GltfSceneCopier().writeFileWithTemp(file, null, BoundingBoxKoshoCost(box))
        assertEquals(2, scene)
        GltfReader(file).use { reader ->
            val model = reader.readUri(file.name)
            assertEquals(listOf(scene, 3), listOf(model.scene, model.scenes.size))
            val primitive = model.meshes.last().primitives[0]
            // 18 indices are six triangles.
            assertEquals(18, model.accessors[primitive.indices].count)
            val kept = scenePositions(reader)
            // Eight vertices: the two inside ones plus one new point on each of the six cut edges.
            assertEquals(8, kept.size)
            // The small margin allows for rounding at the cut.
            assertTrue(kept.all { it[0] in -0.50001f..0.50001f })
            // The edge from (-1, -1) to (0, 1) meets x = -0.5 halfway along, where y is 0.
            assertTrue(kept.contains(listOf(-0.5f, 0f, 0f)))
            // The old scenes keep their data
            assertEquals(3, model.scenes[1].let { model.meshes[model.nodes[it.nodes[0]].mesh!!].primitives[0] }
                .let { model.accessors[it.indices].count })
        }
        // Only the rewritten model.glb remains; no file whose name starts with it is left over.
        assertEquals(listOf("model.glb"), folder.root.list()!!.filter { it.startsWith("model.glb") })
    }

    @Test
    fun readsViewCubeAsset() = runBlocking<Unit> {
        // As CubeLoader reads it: through an asset stream.
        val assets = RuntimeEnvironment.getApplication().assets
        // A reader built on a stream opener rather than a file.
        GltfReader { uri -> assets.open(uri) }.use { reader ->
            val model = reader.readUri("CubeCoords.glb")
            // 36 indices make twelve triangles.
            assertEquals(36, model.accessors[model.meshes[0].primitives[0].indices].count)
            assertEquals(vector3(0.5f, 0.5f, 0.5f), reader.getBounds().second)
        }
    }

    @Test
    fun rejectsNonGlb() {
        // Twenty zero bytes do not form a GLB header, and load rejects them with
        // IllegalArgumentException.
        val file = folder.newFile("bad.glb").apply { writeBytes(ByteArray(20)) }
        assertThrows(IllegalArgumentException::class.java) { GltfReader(file).use { it.load(file.name) } }
    }
}
