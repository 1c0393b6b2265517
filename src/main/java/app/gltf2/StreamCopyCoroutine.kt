package app.gltf2

import com.evrivel.realityscan.gltf.GltfModel
import com.google.android.gms.internal.mlkit_vision_face_bundled.e0_2
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal suspend fun copyStreamCoroutine(
    outStream: File,
    srcBin: File,
    model: GltfModel
) {
    outStream.outputStream().use { outStream ->
        srcBin.inputStream().use { srcBinStream ->
            withContext(Dispatchers.IO) {
                srcBinStream.copyToStream(
                    outStream,
                    model
                )
            }
        }
    }
}

/**
 * Writes [model] as a GLB file to [output]: the header, the JSON chunk and a BIN chunk holding the
 * first byteLength bytes of this stream. (This was UcsTaskCoroutine case 3.)
 */
internal fun FileInputStream.copyToStream(output: FileOutputStream, model: GltfModel) {
    e0_2.b(output, 0x4654_6C67) // glTF magic
    e0_2.b(output, 2)           // version

    val json = Gson().toJson(model)
    val jsonBytes = json.toByteArray()
    // Pads the JSON length to a multiple of 4, so 10 bytes becomes 12 and 12 stays 12.
    val jsonLength = jsonBytes.size + (4 - jsonBytes.size % 4) % 4

    val embeddedBuffers = model.buffers.filter { it.uri == null }
    // Zero embedded buffers is accepted and produces no BIN chunk. Two or more throw.
    require(embeddedBuffers.size <= 1) { "GLB requires exactly one binary buffer" }

    val buffer = embeddedBuffers.firstOrNull()
    val binLength = buffer?.let {
        it.byteLength + (4 - it.byteLength % 4) % 4
    } ?: 0

    // With 12 JSON bytes and no buffer, the total is 12 + 8 + 12 = 32.
    val totalLength = 12 + // glb header
        8 + jsonLength + // chunk = length + type + data
        if (buffer != null) 8 + binLength else 0 // chunk = length + type + data
    e0_2.b(output, totalLength)   // header
    e0_2.b(output, jsonLength)    // json chunk length
    e0_2.b(output, 0x4E4F534A)    // json chunk type
    output.write(jsonBytes)
    // Under the GLB format the JSON chunk is padded with spaces and the BIN chunk with
    // zeros.
    repeat(jsonLength - jsonBytes.size) { output.write(' '.code) }

    if (buffer != null) {
        e0_2.b(output, binLength)   // bin chunk length
        e0_2.b(output, 0x004E4942)  // bin chunk type
        e0_2.a(this, output, buffer.byteLength) // bin data
        repeat(binLength - buffer.byteLength) { output.write(0) }
    }
}
