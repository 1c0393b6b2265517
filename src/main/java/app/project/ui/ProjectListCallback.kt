/*
 * Position callback for the project list: type 0 reports whether that project's model file exists;
 * any other type selects it and enters selection mode.
 */
package app.project.ui

import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject

class ProjectListCallback(private val activity: ProjectListActivity, private val type: Int) : (Int) -> Any {

  override fun invoke(p1: Int): Any {
    return when (type) {
      0 -> (activity.visibleProjects[p1] as LocalProject).modelFile.exists()
      else -> {
        activity.adapter.setSelected(p1, true)
        activity.state.selecting = true
        Unit
      }
    }
  }
}
