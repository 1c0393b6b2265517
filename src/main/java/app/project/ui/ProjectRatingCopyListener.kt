package app.project.ui

import android.view.View
import android.widget.PopupWindow
import app.scan.ui.LabelRowBinding
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectRating
import com.google.android.gms.internal.measurement.b4_2
import ie.g0_2

class ProjectRatingCopyListener(private val popupHolder: g0_2, private val activity: ProjectDetailActivity, private val textHolder: LabelRowBinding, private val ratingHolder: g0_2) : View.OnClickListener {

  /**
   * Closes the popup before passing on the label text and the rating's id. Throws if the popup
   * holder was never set.
   */
  override fun onClick(v: View?) {
    val popupWindow = popupHolder.d
      ?: throw UninitializedPropertyAccessException("lateinit property popupWindow has not been initialized")
    (popupWindow as PopupWindow).dismiss()
    b4_2.b(activity, textHolder.label.text, (ratingHolder.d as ProjectRating).id)
  }
}
