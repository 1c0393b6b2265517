/*
 * Holds the project settings form state as a BaseObservable so data binding can observe each
 * field; every writable field starts from the default given to its delegate, and two read-only
 * flags derive from the rest.
 */
package app.project.ui

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.evrivel.realityscan.util.BindableExpression
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

// each observable delegate is keyed by the name of its property
class ProjectSettingsState : BaseObservable() {

  /**
   * parentName is the only nullable field and starts as null; the text fields start empty.
   */
  var parentName: String? by ObservableProperty(j1_2.a("parentName"), null)

  var name: String by ObservableProperty(j1_2.a("name"), "")

  var description: String by ObservableProperty(j1_2.a("description"), "")

  /**
   * sharePublicly, noAi and finalizing all start false.
   */
  var sharePublicly: Boolean by ObservableProperty(j1_2.a("sharePublicly"), false)

  /**
   * Unlike the other flags, sharePubliclyEnabled starts true.
   */
  var sharePubliclyEnabled: Boolean by ObservableProperty(j1_2.a("sharePubliclyEnabled"), true)

  var noAi: Boolean by ObservableProperty(j1_2.a("noAi"), false)

  var finalizing: Boolean by ObservableProperty(j1_2.a("finalizing"), false)

  /**
   * Counts start at zero and the bottom margin at 0f.
   */
  var categoryCount: Int by ObservableProperty(j1_2.a("categoryCount"), 0)

  var tagsCount: Int by ObservableProperty(j1_2.a("tagsCount"), 0)

  var categoriesVisible: Boolean by ObservableProperty(j1_2.a("categoriesVisible"), false)

  var categoriesMarginBottom: Float by ObservableProperty(j1_2.a("categoriesMarginBottom"), 0f)

  /**
   * Read-only and computed from this state through BooleanCheckFunction. The index selects the
   * expression, 0 here and 1 below.
   */
  val categoriesEnabled: Boolean by BindableExpression(this, j1_2.a("categoriesEnabled"), BooleanCheckFunction(this, 0))

  val categoriesInputVisible: Boolean by BindableExpression(this, j1_2.a("categoriesInputVisible"), BooleanCheckFunction(this, 1))
}
