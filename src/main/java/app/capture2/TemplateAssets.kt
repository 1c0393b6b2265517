/*
 * Keeps process-wide template data: a fixed 4x4 matrix that swaps two axes and negates one, and
 * nullable byte arrays for processing templates. loadTemplate reads a named file from the app's
 * template asset folder fully into memory.
 */
package app.capture2

import com.evrivel.realityscan.RealityScanApp
import java.security.MessageDigest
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

	// The processing templates, loaded at start-up (SharedFileCleanup.loadTemplates).
	var CAMERAS: ByteArray? = null
	var POINT_CLOUD: ByteArray? = null
	var MESH_SIMPLIFY_100K_XML: ByteArray? = null
	var MESH_SIMPLIFY_1M_XML: ByteArray? = null
	var FINAL_SMOOTH_XML: ByteArray? = null
	var FINAL_REPROJECT_XML: ByteArray? = null

	// Lazy values created on initialization; the results are not kept.
	init {
		lazy { Regex("[^-]+-v([0-9]+)\\.[a-z]+") }
		lazy { Regex("[^-]+-([a-f0-9]+)\\.[a-z]+") }
		lazy { MessageDigest.getInstance("MD5") }
	}

	/**
	 * use closes the asset stream even when reading throws, and a missing asset makes open throw
	 * an IOException.
	 */
	fun loadTemplate(app: RealityScanApp, name: String) = app.assets
		.open("template/$name")
		.use { s -> s.readBytes() }
}
