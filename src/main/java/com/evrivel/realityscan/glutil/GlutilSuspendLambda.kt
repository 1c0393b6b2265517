package com.evrivel.realityscan.glutil

import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.util.MutexFileRunner
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import feature.FieldNameReference
import feature.ScreenState
import java.nio.FloatBuffer
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upload step that copies [data] into the buffer, starting at the element with the given index.
 */
internal fun GlBuffer.floatArrayUpload(data: FloatArray): suspend (FloatBuffer, Int) -> Unit =
	{ buffer, index ->
		buffer.put(data, index * elementSize, buffer.remaining())
	}

/**
 * Error handler for a flow of [ScreenState]: emits a new state built from the reference's source.
 */
internal fun FieldNameReference.errorFallback(): suspend FlowCollector<ScreenState>.(Throwable) -> Unit =
	{ error ->
		val fallback = ScreenState(source.snapshot(null), null, null)
		error.message
		emit(fallback)
	}

/**
 * Loads the glTF model at the given path while holding the runner and stores its value in the activity state.
 */
internal fun ProjectDetailActivity.modelLoader(): suspend (MutexFileRunner, String) -> Unit =
	{ runner, path ->
		val model: GltfModel = runner.withLock { GltfModel.load(this@modelLoader, path) }
		state.modelComplexity = mf_2.b(model)
	}
