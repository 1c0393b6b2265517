/*
 * Streams one accessor's bytes through one of three handlers, picked by the secondary constructor
 * used and kept in mode. The constructors pack typed arguments into untyped fields, and invoke
 * casts them back, so each field's meaning depends on mode. Mode 0 remaps index values through a
 * map and writes them at the accessor's width. Mode 1 transforms position triples and passes each
 * to a callback. Mode 2 copies floats into a buffer that is flushed to a file.
 */
package app.gltf2

import android.opengl.GLES20
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.google.android.gms.internal.mlkit_vision_face_bundled.e0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import geometry.FloatMatrix
import geometry.Vector
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import kotlin.jvm.internal.Ref

/**
 * Private, so instances come only from the constructors below, which keep each field's type
 * matched to mode.
 */
class AccessorBufferWriter private constructor(
    private val source: Any?,
    private val accessor: Any?,
    private val target: Any?,
    private val sink: Any?,
    private val bytes: Any?,
    private val mode: Int,
) : (ByteBuffer, Int) -> Unit {

    constructor(
        source: Map<Int, Int>,
        accessor: GltfAccessor,
        target: Ref.IntRef,
        bytes: BufferedOutputStream,
        sink: Ref.IntRef,
    ) : this(source, accessor, target, sink, bytes, 0)

    constructor(
        source: Vector,
        accessor: FloatMatrix,
        sink: (GltfMeshPrimitive, Int, Vector) -> Unit,
        bytes: GltfMeshPrimitive,
        target: Ref.IntRef,
    ) : this(source, accessor, target, sink, bytes, 1)

    /**
     * Mode 2: target is the accessor whose count grows per element; sink receives the flushed
     * bytes.
     */
    constructor(
        accessor: GltfAccessor,
        source: FloatBuffer,
        target: GltfAccessor,
        sink: FileOutputStream,
        bytes: ByteArray,
    ) : this(source, accessor, target, sink, bytes, 2)

    override fun invoke(buffer: ByteBuffer, bufferViewStride: Int) {
        when (mode) {
            0 -> {
                val value = source as Map<Int, Int>
                val indicesAccessor = accessor as GltfAccessor
                val primitiveIndexCount = target as Ref.IntRef
                val stream = bytes as BufferedOutputStream
                val accessorIndexCount = sink as Ref.IntRef
                while (buffer.hasRemaining()) {
                    // Each value read is used as a key into the map; a key with no entry throws
                    // from the non-null assertion.
                    val i = mf_2.g(indicesAccessor, buffer).toInt()
                    var new = value[i]!!
                    // The amount added is the byte width written, not one per index: three short
                    // indices add 6, while the count in sink grows by 3.
                    primitiveIndexCount.element +=
                        when (indicesAccessor.componentType) {
                            GLES20.GL_UNSIGNED_BYTE, GLES20.GL_BYTE -> {
                                stream.write(new)
                                1
                            }

                            GLES20.GL_UNSIGNED_SHORT, GLES20.GL_SHORT -> {
                                // Low byte first: 300 is written as 0x2C, then 0x01.
                                stream.write(new and 0xFF)
                                stream.write((new shr 8) and 0xFF)
                                2
                            }

                            GLES20.GL_UNSIGNED_INT, GLES20.GL_INT -> {
                                e0_2.b(stream, new)
                                4
                            }

                            else -> throw IllegalArgumentException("Unsupported component type: ${indicesAccessor.componentType}")
                        }
                    accessorIndexCount.element++
                }
            }

            1 -> {
                val tempPoint = source as Vector
                val transform = accessor as FloatMatrix
                val result = sink as (GltfMeshPrimitive, Int, Vector) -> Unit
                val file = bytes as GltfMeshPrimitive
                val counter = target as Ref.IntRef
                while (buffer.hasRemaining()) {
                    tempPoint.x = buffer.float
                    tempPoint.y = buffer.float
                    tempPoint.z = buffer.float
                    // A w of 1 lets the matrix's translation part move the point.
                    tempPoint.w = 1f
                    // Each element holds 12 bytes of three floats; a stride of 24 skips the other
                    // 12 bytes, so the next read starts at the next vertex.
                    if (bufferViewStride > 12) {
                        buffer.position(buffer.position() + (bufferViewStride - 12))
                    }
                    transform.multiplyVector(tempPoint, tempPoint)
                    // tempPoint is one shared object, overwritten on every pass; the index given
                    // is the counter's value before the increment.
                    result(file, counter.element++, tempPoint)
                }
            }

            else -> {
                val bufferViewReader = accessor as GltfAccessor
                val dstVertexBuffer = source as FloatBuffer
                val accessorVertexCount = target as GltfAccessor
                val vertexBufferOutStream = sink as FileOutputStream
                val outBuffer = bytes as ByteArray
                while (buffer.hasRemaining()) {
                    repeat(bufferViewReader.numberOfComponents) {
                        val v = buffer.float
                        dstVertexBuffer.put(v)
                    }
                    accessorVertexCount.count++

                    val stride = bufferViewReader.numberOfComponents * bufferViewReader.componentSizeInBytes
                    if (bufferViewStride > stride) {
                        buffer.position(buffer.position() + bufferViewStride - stride)
                    }

                    // Flushes once the buffer is over 90 percent full: with a limit of 1000
                    // floats, this happens after 901 floats and sends position times 4 bytes of
                    // outBuffer before clearing.
                    if (dstVertexBuffer.position() > dstVertexBuffer.limit() * 0.9) {
                        vertexBufferOutStream.write(outBuffer, 0, dstVertexBuffer.position() * 4)
                        dstVertexBuffer.clear()
                    }
                }
            }
        }
    }
}
