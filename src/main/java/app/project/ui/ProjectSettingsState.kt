package app.project.ui

import app.decode.AlertDialogBuilder
import com.evrivel.realityscan.util.MultiTypeHolder
import com.evrivel.realityscan.util.PlaneProxy
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

// each observable delegate is keyed by the name of its property
class ProjectSettingsState : j2.a_2() {

  /**
   * parentName defaults to null, text fields start empty and counts start at zero.
   */
  var parentName: String? by AlertDialogBuilder(j1_2.a("parentName"), null)

  var name: String by AlertDialogBuilder(j1_2.a("name"), "")

  var description: String by AlertDialogBuilder(j1_2.a("description"), "")

  /**
   * Unlike the keyed properties, these flags share one delegate instance and pass no name.
   */
  var sharePublicly: Boolean by PlaneProxy.falseInstance

  var sharePubliclyEnabled: Boolean by AlertDialogBuilder(j1_2.a("sharePubliclyEnabled"), true)

  var noAi: Boolean by PlaneProxy.falseInstance

  var finalizing: Boolean by PlaneProxy.falseInstance

  var categoryCount: Int by AlertDialogBuilder(j1_2.a("categoryCount"), 0)

  var tagsCount: Int by AlertDialogBuilder(j1_2.a("tagsCount"), 0)

  var categoriesVisible: Boolean by PlaneProxy.falseInstance

  var categoriesMarginBottom: Float by AlertDialogBuilder(j1_2.a("categoriesMarginBottom"), 0f)

  /**
   * Read-only and computed from this state through SettingsStateExpression. The index selects the
   * expression, 0 here and 1 below.
   */
  val categoriesEnabled: Boolean by MultiTypeHolder(this, j1_2.a("categoriesEnabled"), SettingsStateExpression(this, 0))

  val categoriesInputVisible: Boolean by MultiTypeHolder(this, j1_2.a("categoriesInputVisible"), SettingsStateExpression(this, 1))
}
