/*
 * Copies the bounding-box shape stored in the project detail activity's state onto its bounding
 * box renderer, so drawing follows the stored setting.
 */
package app.project.ui

import com.evrivel.realityscan.project.ProjectDetailActivity

class BoundingBoxShapeUpdater(val projectDetailActivity: ProjectDetailActivity)
{
    suspend operator fun invoke()
    {
        val rendering = projectDetailActivity.rendering
        val settings =
            projectDetailActivity.state.boundingBoxState
        rendering.boundingBoxRenderer.shape = settings.bbShape
    }
}
