package com.evrivel.realityscan.sketchfab

import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import gltfexport.GltfReader
import gltfexport.IndexDataWriter
import gltfexport.UsedVertexCollector
import gltfexport.VertexDataWriter
import kc.u_2
import kotlinx.coroutines.CoroutineScope
import okhttp3.Call
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

private const val BUFFER_CHUNK_ELEMENTS = 3000

class SketchfabDownloadCoroutine(
    val src: Any?,
    val dst: Any?,
    val arg0: Any?,
    val arg1: Any?,
    val arg2: Any?,
    completion: Continuation<Any?>?,
    val mode: Int,
) : Function2<CoroutineScope, Continuation<Any?>?, Any?> {

    /**
     * Each call builds a fresh instance with the given completion and then runs it at once,
     * keeping the same mode.
     */
    override fun invoke(value: CoroutineScope, completion: Continuation<Any?>?): Any? =
        create(value, completion).invokeSuspend(Unit)

    fun create(value: Any?, completion: Continuation<Any?>?): SketchfabDownloadCoroutine =
        if (mode == 0) {
            SketchfabDownloadCoroutine(src, dst, arg0, arg1, arg2, completion, 0)
        } else {
            SketchfabDownloadCoroutine(src, dst, arg0, arg1, arg2, completion, 1)
        }

    fun invokeSuspend(result: Any?): Any? =
        if (mode == 0) {
            fetchRequest()
        } else {
            exportModelFile()
        }

    private fun fetchRequest(): Any? {
        val api = dst as SketchfabApi
        val description = arg0 as String
        val call = src as Call
        val type = arg2 as KClass<*>
        return try {
            // The use block closes the response on every path, including when an error is thrown.
            call.execute().use { resp ->
                val code = resp.code
                if (code == 204) {
                    // No content: only acceptable when the caller expects Unit.
                    if (!type.isInstance(Unit)) {
                        api.throwApiError("HTTP:$code", "Request '$description' failed: $code")
                    }
                    Unit
                } else {
                    // Only 200–203 reach parsing, because 204 is handled above; every other
                    // status, including 205–299 and redirects, becomes an API error.
                    if (code !in 200..<204) {
                        // The body is read only to build the error text, and an empty body falls
                        // back to the status message.
                        val body = resp.body!!.string().ifEmpty { null }
                        api.throwApiError("HTTP:$code", "Request '$description' failed: $code, ${body ?: resp.message}")
                    }
                    api.parseBody(resp, type)
                }
            }
        } catch (e: IOException) {
            api.throwApiError("IO", "Request '$description' failed", e)
        } catch (e: u_2) {
            api.throwApiError("IO", "Request '$description' failed", e)
        }
    }

    private fun exportModelFile(): Any? {
        val reader = arg1 as GltfReader
        @Suppress("UNCHECKED_CAST")
        val meshPrimitives = src as List<GltfMeshPrimitive>
        val model = arg2 as GltfModel

        // Vertex indices referenced by each primitive's index accessor.
        val usedVertices = meshPrimitives.associateWith { LinkedHashSet<Int>() }.toMutableMap()
        for (primitive in meshPrimitives) {
            val indices = primitive.indices
            val vertices = usedVertices[primitive]!!
            val indexAccessor = reader.model!!.accessors[indices]
            reader.forEachAccessorChunk(indices, BUFFER_CHUNK_ELEMENTS, UsedVertexCollector(vertices, 0, indexAccessor))
        }

        BufferedOutputStream(FileOutputStream(dst as File)).use { output ->
            val bufferViewCount = model.bufferViews.size

            // Views are written back to back in view order, so view lengths of 120 and 48 give
            // offsets 0 and 120 and a buffer length of 168.
            var byteOffset = 0

            for (viewIndex in 0..<bufferViewCount) {
                // A buffer view holds either index data or vertex attribute data, never both.
                val indexPrimitives = meshPrimitives.filter {
                    model.accessors[it.indices].bufferView == viewIndex
                }
                val attributePrimitives = meshPrimitives.filter {
                    it.attributes.values.any { index -> model.accessors[index].bufferView == viewIndex }
                }
                // Both checks throw IllegalArgumentException and stop the export part way through
                // the file.
                require(indexPrimitives.isNotEmpty() || attributePrimitives.isNotEmpty()) {
                    "Buffer view $viewIndex is unused"
                }
                require(indexPrimitives.isEmpty() || attributePrimitives.isEmpty()) {
                    "Buffer view $viewIndex is referenced by incompatible accessors"
                }
                val viewByteLength = Ref.IntRef()
                if (indexPrimitives.isEmpty()) {
                    // Vertex data: write only the vertices referenced by the primitives' indices.
                    val vertices = attributePrimitives.flatMap { usedVertices[it] ?: emptySet() }.toSet()
                    val positionAccessors = attributePrimitives
                        .flatMap { it.attributes.entries }
                        .filter { it.key == "POSITION" && model.accessors[it.value].bufferView == viewIndex }
                        .map { it.value }
                    // The first() call cannot fail here, because a non-empty attributePrimitives
                    // list means some accessor in this view exists.
                    val fallbackAccessor = positionAccessors.firstOrNull()
                        ?: attributePrimitives
                            .flatMap { it.attributes.values }
                            .first { model.accessors[it].bufferView == viewIndex }
                    val sourceAccessor = model.accessors[positionAccessors.firstOrNull() ?: fallbackAccessor]
                    val writtenVertices = Ref.IntRef()
                    // Reset bounds so the writer can recompute them from the written vertices.
                    for (index in positionAccessors) {
                        val accessor = model.accessors[index]
                        // Infinite starting bounds let the first real value replace them.
                        accessor.min = List(accessor.numberOfComponents) { Float.POSITIVE_INFINITY }
                        accessor.max = List(accessor.numberOfComponents) { Float.NEGATIVE_INFINITY }
                    }
                    val readAccessor = positionAccessors.firstOrNull() ?: fallbackAccessor
                    reader.forEachAccessorChunk(
                        readAccessor,
                        1000,
                        VertexDataWriter(
                            vertices,
                            writtenVertices,
                            output,
                            sourceAccessor,
                            viewByteLength,
                            positionAccessors,
                            model,
                        ),
                    )
                    // Bounds that were never updated are dropped.
                    for (index in positionAccessors) {
                        val accessor = model.accessors[index]
                        // Only the first component is checked, and it still holds the starting
                        // sentinel when nothing updated this accessor.
                        if (accessor.min?.get(0) == Float.POSITIVE_INFINITY &&
                            accessor.max?.get(0) == Float.NEGATIVE_INFINITY
                        ) {
                            accessor.min = null
                            accessor.max = null
                        }
                    }
                    // Every attribute accessor in this view is resized to the number of distinct
                    // used vertices.
                    attributePrimitives
                        .flatMap { primitive ->
                            primitive.attributes.values.filter { model.accessors[it].bufferView == viewIndex }
                        }
                        .forEach { model.accessors[it].count = vertices.size }
                } else {
                    // Index data: remap each used vertex to its position in sorted order.
                    for (primitive in indexPrimitives) {
                        // Each used old vertex index maps to its rank in sorted order, so {7, 2,
                        // 5} becomes 2→0, 5→1, 7→2.
                        val remap = usedVertices[primitive]!!.associateWith { it }.toMutableMap()
                        remap.keys.sorted().forEachIndexed { newIndex, oldIndex ->
                            remap[oldIndex] = newIndex
                        }
                        val indexAccessor = model.accessors[primitive.indices]
                        val indexCount = Ref.IntRef()
                        reader.forEachAccessorChunk(
                            primitive.indices,
                            1000,
                            IndexDataWriter(remap, indexAccessor, viewByteLength, output, indexCount),
                        )
                        // The index accessor's count becomes the number of indices the writer
                        // actually wrote.
                        indexAccessor.count = indexCount.element
                    }
                }
                val byteLength = viewByteLength.element
                model.bufferViews[viewIndex].also { bufferView ->
                    bufferView.byteLength = byteLength
                    bufferView.byteOffset = byteOffset
                    bufferView.byteStride = null

                    byteOffset += byteLength
                }

                // The buffer's length is the running end of the views written so far.
                model.buffers[model.bufferViews[viewIndex].buffer].byteLength = byteOffset
            }
        }
        return Unit
    }
}
