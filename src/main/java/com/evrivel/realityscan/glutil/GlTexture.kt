package com.evrivel.realityscan.glutil

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLException
import android.util.Log
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Encapsulation of an OpenGL texture.
 *
 * Owns the texture in the GL layer and will delete the associated texture object if [close] is called.
 */
class GlTexture(
	val target: Int,
	wrapS: Int,
	wrapT: Int,
	minFilter: Int?,
	magFilter: Int?
) : Closeable {

	/** The ID of the texture in the GL layer. */
	val ids = intArrayOf(0)

	/**
	 * Creates a texture with linear filtering, using trilinear minification when [useMipmaps] is set.
	 */
	constructor(
		target: Texture.Target,
		wrapMode: Texture.WrapMode,
		useMipmaps: Boolean
	) : this(
		target.glesEnum,
		wrapMode.glesEnum,
		wrapMode.glesEnum,
		if (useMipmaps) GLES20.GL_LINEAR_MIPMAP_LINEAR else GLES20.GL_LINEAR,
		GLES20.GL_LINEAR
	)

	init {
		GLES20.glGenTextures(1, ids, 0)
		g1_2.b()?.let { throw GLException(it[0], g1_2.a("Texture creation failed", "glGenTextures", it)) }

		// Zero is never a valid texture name; close also treats zero as nothing to delete.
		if (ids[0] == 0) {
			throw IllegalStateException("Texture creation failed")
		}

		// Any failure after a texture name exists deletes it before rethrowing, so a failed
		// constructor never leaves the GL texture behind.
		try {
			GLES20.glBindTexture(target, ids[0])
			g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to bind texture", "glBindTexture", it)) }

			minFilter?.let {
				GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, it)
				g1_2.b()?.let { errors ->
					throw GLException(
						errors[0],
						g1_2.a("Failed to set minFilter texture parameter", "glTexParameteri", errors)
					)
				}
			}

			magFilter?.let {
				GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, it)
				g1_2.b()?.let { errors ->
					throw GLException(
						errors[0],
						g1_2.a("Failed to set magFilter texture parameter", "glTexParameteri", errors)
					)
				}
			}

			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapS)
			g1_2.b()?.let {
				throw GLException(it[0], g1_2.a("Failed to set wrapS texture parameter", "glTexParameteri", it))
			}

			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapT)
			g1_2.b()?.let {
				throw GLException(it[0], g1_2.a("Failed to set wrapT texture parameter", "glTexParameteri", it))
			}
		} catch (error: Throwable) {
			close()

			throw error
		}
	}

	/**
	 * Uploads [bitmap] as 2d texture for OpenGL (replacing current content) and generates mipmaps.
	 *
	 * Large bitmaps are uploaded in slices so that roughly no more than [memoryLimit] bytes are buffered at once.
	 */
	suspend fun uploadBitmap(bitmap: Bitmap, memoryLimit: Int) {
		// A zero limit would divide by zero when computing the slice count below.
		if (memoryLimit <= 0) {
			throw IllegalArgumentException("Memory limit must be positive non zero value")
		}

		val extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS)

		// Without this extension the int-per-pixel BGRA path cannot be used, so pixels are
		// converted to RGBA bytes on the CPU instead.
		if (!extensions.contains("GL_EXT_texture_format_BGRA8888")) {
			Log.w("Texture", "Fallback to read the whole bitmap (missing GL_EXT_texture_format_BGRA8888)")

			return uploadFullBitmap(bitmap)
		}

		// Uploads slices of the bitmap using glTexSubImage2D.
		// The colors of the bitmap are pushed as int32 values, which in little-endian order are BGRA bytes,
		// so OpenGL is told that the format is BGRA instead of RGBA.

		// Number of slices so that one slice takes at most half of the memory limit
		val chunks = ceil(bitmap.byteCount / (memoryLimit / 2.0f)).toInt()

		// One slice is enough when byteCount is at most half of memoryLimit.
		if (chunks <= 1) {
			// No need to chunk the texture upload so just upload it at once.
			return uploadFullBitmap(bitmap)
		}

		// Integer division rounds down, so a shorter extra slice may follow; height 1000 in 3
		// chunks gives 333-row slices plus a final 1-row slice.
		val chunkHeight = bitmap.height / chunks
		val maxSize = bitmap.width * chunkHeight
		val maxSizeBytes = maxSize * 4

		// Both buffers hold one full slice and are reused for every slice; a shorter final slice
		// fills only their start.
		val pixels = IntArray(maxSize)
		val pixelBuffer = ByteBuffer.allocateDirect(maxSizeBytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
		g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to bind texture", "glBindTexture", it)) }

		// Null data allocates full-size level 0 storage without contents, so each slice can then
		// be written with glTexSubImage2D.
		GLES20.glTexImage2D(
			GLES20.GL_TEXTURE_2D,
			0,
			0x80E1, // GL_BGRA_EXT
			bitmap.width,
			bitmap.height,
			0,
			0x80E1, // GL_BGRA_EXT
			GLES20.GL_UNSIGNED_BYTE,
			null
		)
		g1_2.b()?.let {
			throw GLException(it[0], g1_2.a("Failed to allocate space for texture data", "glTexImage2D", it))
		}

		for (chunkY in 0 until bitmap.height step chunkHeight) {
			val currentHeight = min(chunkHeight, bitmap.height - chunkY)

			// Only the pixel copy runs on the IO dispatcher; the GL calls after it run back in the
			// caller's context, which must own the GL context.
			withContext(Dispatchers.IO) {
				// Read a slice of the bitmap into the upload buffer
				bitmap.getPixels(
					pixels,
					0,
					bitmap.width,
					0,
					chunkY,
					bitmap.width,
					currentHeight
				)
				// Rewinding first writes the slice from index 0; rewinding again lets GL read it
				// from the start.
				pixelBuffer.rewind()
				pixelBuffer.put(pixels, 0, bitmap.width * currentHeight)
				pixelBuffer.rewind()
			}

			// Set the data for the texture
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
			g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to bind texture", "glBindTexture", it)) }

			GLES20.glTexSubImage2D(
				GLES20.GL_TEXTURE_2D,
				0,
				0,
				chunkY,
				bitmap.width,
				currentHeight,
				0x80E1, // GL_BGRA_EXT
				GLES20.GL_UNSIGNED_BYTE,
				pixelBuffer
			)
			g1_2.b()?.let {
				throw GLException(it[0], g1_2.a("Failed to set texture sub-data", "glTexSubImage2D", it))
			}

		}

		// Runs only after every slice is written, since mipmaps are derived from the finished
		// level 0.
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
		g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to generate mipmaps", "glGenerateMipmap", it)) }
	}

	/**
	 * Immediately deletes the texture data in the GL layer.
	 *
	 * This method must be called on the GL thread.
	 */
	override fun close() {
		// Resetting the name to zero below makes a second close do nothing.
		if (ids[0] != 0) {
			GLES20.glDeleteTextures(1, ids, 0)
			g1_2.b()?.let {
				Log.println(Log.WARN, "Texture", g1_2.a("Failed to free texture", "glDeleteTextures", it))
			}

			ids[0] = 0
		}
	}

	/**
	 * Uploads the whole [bitmap] at once as RGBA texture data and generates mipmaps.
	 */
	private suspend fun uploadFullBitmap(bitmap: Bitmap) {
		val pixelBuffer = withContext(Dispatchers.IO) {
			val buffer = ByteBuffer.allocateDirect(bitmap.width * bitmap.height * Int.SIZE_BYTES)

			val newPixels = IntArray(bitmap.width * bitmap.height)

			bitmap.getPixels(newPixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

			// Convert the ARGB colors to RGBA bytes to match the GL_RGBA format
			for (y in 0 until bitmap.height) {
				for (x in 0 until bitmap.width) {
					val pixel = newPixels[(y * bitmap.width + x)]

					// For example ARGB 0x80FF4020 becomes the bytes FF 40 20 80.
					buffer
						.put((pixel shr 16 and 0xFF).toByte())
						.put((pixel shr 8 and 0xFF).toByte())
						.put((pixel and 0xFF).toByte())
						.put((pixel shr 24 and 0xFF).toByte())
				}
			}

			// The puts left the position at the end; GL must read from the start.
			buffer.rewind()

			buffer
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
		g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to bind texture", "glBindTexture", it)) }

		GLES20.glTexImage2D(
			GLES20.GL_TEXTURE_2D,
			0,
			GLES20.GL_RGBA,
			bitmap.width,
			bitmap.height,
			0,
			GLES20.GL_RGBA,
			GLES20.GL_UNSIGNED_BYTE,
			pixelBuffer
		)
		g1_2.b()?.let {
			throw GLException(it[0], g1_2.a("Failed to populate texture data", "glTexImage2D", it))
		}

		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
		g1_2.b()?.let { throw GLException(it[0], g1_2.a("Failed to generate mipmaps", "glGenerateMipmap", it)) }
	}

}
