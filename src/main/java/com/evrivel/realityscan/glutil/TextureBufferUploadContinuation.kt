package com.evrivel.realityscan.glutil

import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Adapts an upload step that fills a [FloatBuffer] into one that is handed the raw [ByteBuffer],
 * viewing its bytes as floats.
 */
internal fun floatUploadAsByteUpload(
	delegate: suspend (FloatBuffer, Int) -> Unit
): suspend (ByteBuffer, Int) -> Unit = { buffer, offset ->
	delegate(buffer.asFloatBuffer(), offset)
}
