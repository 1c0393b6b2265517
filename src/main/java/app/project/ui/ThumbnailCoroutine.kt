/*
 * Renders a thumbnail bitmap for one project and compresses it to JPEG bytes on the IO dispatcher.
 */
package app.project.ui

import android.graphics.Bitmap
import com.evrivel.realityscan.glutil.GlThumbnailRenderer
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

internal class ThumbnailCoroutine(private val inputProject: LocalProject,private val activity: ProjectListActivity) : suspend () -> Unit {
        override suspend fun invoke() {

            // use closes the renderer after the block, including the IO step, even if something
            // throws.
            GlThumbnailRenderer().use { renderer ->
                val bitmap = renderer.renderBitmap(
                    activity.applicationContext,
                    inputProject)
                // Rendering stays on the caller's dispatcher, and only the compression moves to
                // Dispatchers.IO.
                withContext(Dispatchers.IO) {
                    // A null bitmap gives null data, and compression is skipped.
                    val data = bitmap
                        ?.let { bmp ->
                            val buffer = ByteArrayOutputStream()
                            // 90 is the JPEG quality on the 0 to 100 scale.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, buffer)
                            buffer.toByteArray()
                        }
                }
            }
        }
}
