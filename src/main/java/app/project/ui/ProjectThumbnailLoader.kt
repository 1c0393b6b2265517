/*
 * Renders a thumbnail for each project in list order with a single GlThumbnailRenderer, which is
 * closed once all are done. Each project and its bitmap are handed to a block run on the IO
 * dispatcher, and the bitmap is recycled after that block returns.
 */
package app.project.ui

import androidx.lifecycle.p0_2
import com.evrivel.realityscan.glutil.GlThumbnailRenderer
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProjectThumbnailLoader(private val projects: List<LocalProject>, private val listActivity: ProjectListActivity) {

    suspend fun load() {
        GlThumbnailRenderer().use { bitmapLoader ->
            for (project in projects) {
                val thumbnail = bitmapLoader.renderBitmap(listActivity.applicationContext, project)
                withContext(Dispatchers.IO, p0_2(project, thumbnail, null, 6))
                thumbnail.recycle()
            }
        }
    }

}
