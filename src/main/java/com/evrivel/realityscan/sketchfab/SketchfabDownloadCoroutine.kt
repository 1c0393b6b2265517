/*
 * Runs one of two blocking jobs as a coroutine body, picked by mode: mode 0 executes an OkHttp
 * call and maps the HTTP status to either a parsed body or an API error, and mode 1 writes a
 * pruned glTF model to a file. invoke builds a fresh copy bound to the given completion, then runs
 * it once. The untyped fields are cast according to mode, so the constructor arguments must match
 * the chosen mode.
 */
package com.evrivel.realityscan.sketchfab

import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import app.gltf2.GltfReader
import app.undo.GltfSceneCleaner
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

    override fun invoke(value: CoroutineScope, completion: Continuation<Any?>?): Any? =
        create(value, completion).invokeSuspend(Unit)

    /**
     * Copies every field with the new completion, and any nonzero mode becomes 1.
     */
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
            // use closes the response on every path, including when an error branch leaves the
            // block early.
            call.execute().use { resp ->
                val code = resp.code
                if (code == 204) {
                    // No content: only acceptable when the caller expects Unit.
                    if (!type.isInstance(Unit)) {
                        api.throwApiError("HTTP:$code", "Request '$description' failed: $code")
                    }
                    Unit
                } else {
                    // Status codes 200 to 203 fall through to parsing; 204 was handled above, and
                    // codes such as 302 or 404 end up here.
                    if (code !in 200..<204) {
                        // An empty body becomes null, so the message falls back to the HTTP reason
                        // phrase.
                        val body = resp.body!!.string().ifEmpty { null }
                        api.throwApiError("HTTP:$code", "Request '$description' failed: $code, ${body ?: resp.message}")
                    }
                    api.parseBody(resp, type)
                }
            }
        } catch (e: IOException) {
            // Transport failures are reported with the "IO" code and keep the cause.
            api.throwApiError("IO", "Request '$description' failed", e)
        } catch (e: u_2) {
            api.throwApiError("IO", "Request '$description' failed", e)
        }
    }

    // Mode 1 writes the used vertices of a pruned model; its body stands in
    // app.undo.GltfSceneCleaner.exportModelFile.
    private fun exportModelFile(): Any? {
        // The list cast is unchecked, so wrong element types surface only inside the export.
        @Suppress("UNCHECKED_CAST")
        (arg0 as GltfSceneCleaner).exportModelFile(src as List<GltfMeshPrimitive>, dst as File, arg1 as GltfReader, arg2 as GltfModel)
        return Unit
    }
}
