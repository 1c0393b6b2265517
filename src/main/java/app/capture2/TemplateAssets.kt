package app.capture2

import com.evrivel.realityscan.RealityScanApp
import geometry.FloatMatrix

object TemplateAssets {
	val axisFlipMatrix = FloatMatrix(
		floatArrayOf(
			1.0f,
			0.0f,
			0.0f,
			0.0f,
			0.0f,
			0.0f,
			-1.0f,
			0.0f,
			0.0f,
			1.0f,
			0.0f,
			0.0f,
			0.0f,
			0.0f,
			0.0f,
			1.0f
		),
		0
	)

	var CAMERAS: ByteArray? = null
	var POINT_CLOUD: ByteArray? = null
	var MESH_SIMPLIFY_100K_XML: ByteArray? = null
	var MESH_SIMPLIFY_1M_XML: ByteArray? = null
	var FINAL_SMOOTH_XML: ByteArray? = null
	var FINAL_REPROJECT_XML: ByteArray? = null

	// The processing templates, loaded at start-up (SharedFileCleanup.loadTemplates).
	/**
	 * The whole asset is read into memory on every call. use closes the stream even if reading
	 * throws, and a missing asset raises an IOException.
	 */
	fun loadTemplate(app: RealityScanApp, name: String) = app.assets
		.open("template/$name")
		.use { s -> s.readBytes() }
}
