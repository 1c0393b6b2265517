package com.evrivel.realityscan.glutil

import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.util.MutexFileRunner
import app.gltf2.GltfReader
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import java.nio.FloatBuffer

/**
 * Upload step that copies [data] into the buffer, starting at the element with the given index.
 */
internal fun GpuBuffer.floatArrayUpload(data: FloatArray): suspend (FloatBuffer, Int) -> Unit =
	{ buffer, index ->
		buffer.put(data, index * valuesPerEntry, buffer.remaining())
	}

/**
 * Loads the glTF model at the given path while holding the runner, shows it and stores its polygon
 * count in the activity state.
 */
internal fun ProjectDetailActivity.modelLoader(): suspend (MutexFileRunner, String) -> Unit =
	{ runner, path ->
		val model: GltfModel = runner.runExclusive { folder ->
			renderContext.executeWithJob {
				// The selection belongs to the model shown before.
				rendering.gltfRenderer.updateSelection(null)
				GltfReader(folder).use { reader -> reader.readUri(path).also { rendering.gltfRenderer.load(reader) } }
			}
		}
		state.modelPolygonCount = mf_2.b(model)
	}
