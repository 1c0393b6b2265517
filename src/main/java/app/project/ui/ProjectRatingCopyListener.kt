/*
 * On click, dismisses the rating menu's popup, then hands the activity, the menu label's text and
 * the current rating's id to b4_2.b.
 */
package app.project.ui

import android.view.View
import android.widget.PopupWindow
import com.evrivel.realityscan.databinding.ViewContextmenuProjectRateBinding
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectRating
import com.google.android.gms.internal.measurement.b4_2
import kotlin.jvm.internal.Ref

class ProjectRatingCopyListener(private val popupHolder: Ref.ObjectRef<PopupWindow>, private val activity: ProjectDetailActivity, private val textHolder: ViewContextmenuProjectRateBinding, private val ratingHolder: Ref.ObjectRef<ProjectRating>) : View.OnClickListener {

  override fun onClick(v: View?) {
    // Holders are read at click time, so later reassignments are seen; an unset popup throws
    // before b4_2.b runs.
    val popupWindow = popupHolder.element
      ?: throw UninitializedPropertyAccessException("lateinit property popupWindow has not been initialized")
    (popupWindow as PopupWindow).dismiss()
    b4_2.b(activity, textHolder.label.text, ratingHolder.element.id)
  }
}
