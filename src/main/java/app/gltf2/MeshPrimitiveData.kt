/*
 * Builds the GL mesh for one glTF mesh primitive from accessors fetched through the loader, and
 * pairs it with the primitive's material. Closing it closes that mesh.
 */
package app.gltf2

import app.gltf.GltfModelLoader
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import java.io.Closeable

/** Data of a rendered mesh primitive */
class MeshPrimitiveData(
    val owner: GltfRenderer,
    val gltfMesh: GltfMeshPrimitive,
    loader: GltfModelLoader
) : Closeable {
    val glMesh: Mesh
    val material: GltfMaterial

    init {

        val mode = gltfMesh.mode
        val indices = loader.getAccessor(gltfMesh.indices)
        // POSITION is the only required attribute: a primitive without it fails construction. A
        // missing NORMAL or TEXCOORD_0 leaves a null slot at its place in the attribute array
        // given to Mesh.
        val positions =
            loader.getAccessor(gltfMesh.attributes["POSITION"]
                    ?: throw UnsupportedOperationException("Failed to load positions buffer from mesh primitive"))
        val normals = gltfMesh.attributes["NORMAL"]?.let { loader.getAccessor(it) }
        val coordinates = gltfMesh.attributes["TEXCOORD_0"]?.let { loader.getAccessor(it) }
        glMesh = Mesh(mode, arrayOf(positions, normals, coordinates), indices)
        material = (loader.owner as GltfModel).materials[gltfMesh.material]
    }

    override fun close() = glMesh.close()
}
