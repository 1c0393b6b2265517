package app.gltf2

import com.evrivel.realityscan.gltf.GltfModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

private suspend fun copyStreamCoroutine(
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
