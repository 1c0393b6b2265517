package callbacks

import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import geometry.FloatMatrix
import geometry.Vector

/** Receives each vertex position of a scene: the primitive, its world matrix, the vertex index and the position. */
typealias ForEachScenePrimitive = (GltfMeshPrimitive, FloatMatrix, Int, Vector) -> Unit
