/*
 * Fills glTF model objects from a JSON stream one field at a time: each instance is the callback
 * handed to GltfReader.forEachName, and invoke reads the named field's value off the JsonReader
 * and stores it in the object held as first. Array fields go through GltfReader.readArray with a
 * GltfObjectReader of a numbered kind. Nested objects (asset, pbrMetallicRoughness) recurse with a
 * new GltfFieldReader of kind 8 or 7 on the same JsonReader. Which of first, second and third
 * holds the JsonReader differs by kind, so each construction must pass its values in the order its
 * branch casts them.
 */
package app.gltf2

import android.util.JsonReader
import com.evrivel.realityscan.gltf.GltfAsset
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMaterialPbrMetallicRoughness
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfTextureSampler

/**
 * Reads one field of a glTF object, selected by [kind]: 3 root, 4 scene, 5 mesh, 6 material,
 * 7 pbrMetallicRoughness, 8 asset and 9 sampler. [first], [second] and [third] hold the values
 * captured for the selected kind. (Kinds 3 to 7 were KindDispatchFunction1 kinds 3 to 7; 8 and 9
 * were DispatchFunction1 kinds 7 and 8.)
 */
class GltfFieldReader(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (String) -> Unit {

    /**
     * Builds the scene reader (kind 4), with nodes, the JsonReader and extras as first, second and
     * third.
     */
    constructor(
        nodes: ArrayList<Int>,
        reader: GltfReader,
        jsonReader: JsonReader,
        extras: LinkedHashMap<String, String>,
    ) : this(nodes, jsonReader, extras, 4)

    /**
     * Each branch casts first, second and third to the types its constructor call stored, so a
     * mismatched kind fails with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: String) {
        // Every kind not in 3 to 8, including 0 to 2, is read as a sampler.
        when (kind) {
            3 -> {
                val asset = first as GltfModel
                // In this branch, name holds the GltfReader and extensions holds the JsonReader
                // that the values are read from.
                val name = second as GltfReader
                val extensions = third as JsonReader
                val key = arg
                // Array keys append to the model's lists, so a key seen twice adds to the earlier
                // entries rather than replacing them.
                when (key) {
                    "nodes" -> asset.nodes.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 4)))
                    "scenes" -> asset.scenes.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 3)))
                    "asset" -> {
                        val gltfAsset = GltfAsset()
                        // Kind 8 expects the JsonReader second, so extensions comes before name in
                        // this call.
                        GltfReader.forEachName(extensions, GltfFieldReader(gltfAsset, extensions, name, 8))
                        asset.asset = gltfAsset
                    }
                    "scene" -> asset.scene = extensions.nextInt()
                    "bufferViews" -> asset.bufferViews.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 7)))
                    "buffers" -> asset.buffers.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 6)))
                    "samplers" -> asset.samplers.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 1)))
                    "materials" -> asset.materials.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 9)))
                    "textures" -> asset.textures.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 10)))
                    "accessors" -> asset.accessors.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 8)))
                    "images" -> asset.images.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 0)))
                    "meshes" -> asset.meshes.addAll(GltfReader.readArray(extensions, GltfObjectReader(name, extensions, 5)))
                    else -> GltfReader.warnUnsupported(extensions, "root", key)
                }
            }
            // The scene's node indices and string extras go into the caller's list and map, not
            // into a scene object.
            4 -> {
                val nodes = first as ArrayList<Int>
                val name = second as JsonReader
                val extras = third as LinkedHashMap<String, String>
                when (arg) {
                    "nodes" -> {
                        // The indices are collected separately first, so that a failing nextInt
                        // leaves nodes as it was.
                        val tmp = arrayListOf<Int>()
                        name.beginArray()
                        while (name.hasNext()) {
                            tmp.add(name.nextInt())
                        }
                        name.endArray()
                        nodes.addAll(tmp)
                    }
                    "extras" -> {
                        name.beginObject()
                        while (name.hasNext()) {
                            val nextName = name.nextName()
                            // A later duplicate name overwrites an earlier one; nextString returns
                            // a number as its text and throws for booleans, objects or arrays.
                            extras.put(nextName, name.nextString())
                        }
                        name.endObject()
                    }
                    else -> GltfReader.warnUnsupported(name, "scene", arg)
                }
            }
            5 -> {
                val mesh = first as GltfMesh
                val name = second as JsonReader
                val gltfReader = third as GltfReader
                when (arg) {
                    "name" -> mesh.name = name.nextString()
                    "primitives" -> mesh.primitives.addAll(GltfReader.readArray(name, GltfObjectReader(gltfReader, name, 2)))
                    else -> GltfReader.warnUnsupported(name, "mesh", arg)
                }
            }
            6 -> {
                val material = first as GltfMaterial
                val name = second as JsonReader
                // Texture references are parsed by gltfReader.readTextureInfo from the same
                // JsonReader.
                val gltfReader = third as GltfReader
                when (arg) {
                    "pbrMetallicRoughness" -> {
                        val roughness = GltfMaterialPbrMetallicRoughness()
                        // Kind 7 expects gltfReader second and the JsonReader third, the reverse
                        // of this branch's order.
                        GltfReader.forEachName(name, GltfFieldReader(roughness, gltfReader, name, 7))
                        material.pbrMetallicRoughness = roughness
                    }
                    "normalTexture" -> material.normalTexture = gltfReader.readTextureInfo(name)
                    "occlusionTexture" -> material.occlusionTexture = gltfReader.readTextureInfo(name)
                    "emissiveTexture" -> material.emissiveTexture = gltfReader.readTextureInfo(name)
                    "emissiveFactor" -> {
                        // Cleared first, so a repeated emissiveFactor key replaces the values
                        // instead of appending to them.
                        material.emissiveFactor.clear()
                        material.emissiveFactor.addAll(GltfReader.readFloatArray(name))
                    }
                    "alphaMode" -> material.alphaMode = name.nextString()
                    "alphaCutoff" -> material.alphaCutoff = name.nextDouble().toFloat()
                    "doubleSided" -> material.doubleSided = name.nextBoolean()
                    "name" -> material.name = name.nextString()
                    else -> GltfReader.warnUnsupported(name, "material", arg)
                }
            }
            7 -> {
                val roughness = first as GltfMaterialPbrMetallicRoughness
                val gltfReader = second as GltfReader
                val name = third as JsonReader
                // Factors are read as double and narrowed to Float; baseColorFactor becomes a
                // fresh FloatArray, replacing any earlier one.
                when (arg) {
                    "roughnessFactor" -> roughness.roughnessFactor = name.nextDouble().toFloat()
                    "baseColorFactor" -> roughness.baseColorFactor = GltfReader.readFloatArray(name).toFloatArray()
                    "baseColorTexture" -> roughness.baseColorTexture = gltfReader.readTextureInfo(name)
                    "metallicRoughnessTexture" -> roughness.metallicRoughnessTexture = gltfReader.readTextureInfo(name)
                    "metallicFactor" -> roughness.metallicFactor = name.nextDouble().toFloat()
                    else -> GltfReader.warnUnsupported(name, "pbrMetallicRoughness", arg)
                }
            }
            8 -> {
                val asset = first as GltfAsset
                val reader = second as JsonReader
                // Every asset field is read as a string; version and minVersion are stored as they
                // appear, not parsed.
                when (arg) {
                    "minVersion" -> asset.minVersion = reader.nextString()
                    "generator" -> asset.generator = reader.nextString()
                    "version" -> asset.version = reader.nextString()
                    "copyright" -> asset.copyright = reader.nextString()
                    else -> GltfReader.warnUnsupported(reader, "asset", arg)
                }
            }
            else -> {
                val sampler = first as GltfTextureSampler
                val reader = second as JsonReader
                // Filters and wrap modes stay as the integer codes the file holds; a value that is
                // not an integer makes nextInt throw.
                when (arg) {
                    "minFilter" -> sampler.minFilter = reader.nextInt()
                    "wrapS" -> sampler.wrapS = reader.nextInt()
                    "wrapT" -> sampler.wrapT = reader.nextInt()
                    "magFilter" -> sampler.magFilter = reader.nextInt()
                    else -> GltfReader.warnUnsupported(reader, "sampler", arg)
                }
            }
        }
    }
}
