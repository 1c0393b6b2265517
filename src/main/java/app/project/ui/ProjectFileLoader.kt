/*
 * Thin suspend wrappers that forward a file or mesh data to the given ProjectDetailActivity;
 * renderModelFile runs a RenderModelCoroutine, with 0 as its third argument, through the
 * activity's render context.
 */
package app.project.ui

import com.evrivel.realityscan.project.ProjectDetailActivity
import app.dravitix.MeshData
import java.io.File

suspend fun loadProjectFile(file: File, activity: ProjectDetailActivity) =
    activity.loadBoundingBoxFromFile(file)

suspend fun renderModelFile(file: File, activity: ProjectDetailActivity) =
    activity.renderContext.executeWithJob { RenderModelCoroutine(activity, file, 0)() }

suspend fun renderMeshData(meshData: MeshData, activity: ProjectDetailActivity) {
    activity.changeComputed(meshData)
}
