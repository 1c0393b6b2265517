package app.project.ui

import android.widget.CompoundButton
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectRating
import com.google.android.gms.internal.mlkit_vision_face_bundled.i1_2
import ie.g0_2

class ProjectRatingCheckListener(
  private val activity: ProjectDetailActivity,
  private val ratingHolder: g0_2,
  private val type: Int,
) : CompoundButton.OnCheckedChangeListener {

  /**
   * The new rating is written back into ratingHolder before the activity receives it, so the next
   * toggle starts from this result.
   */
  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    // each type copies the rating with only its own flag replaced by the checked state
    when (type) {
      // ratingHolder.d must already hold a ProjectRating, or the cast throws.
      0 -> activity.setProjectRating2(i1_2.a(ratingHolder.d as ProjectRating, isChecked, false, false, 6)
                .also {ratingHolder.d = it})
      1 -> activity.setProjectRating2(i1_2.a(ratingHolder.d as ProjectRating, false, isChecked, false, 5)
          .also {ratingHolder.d = it})
      else -> activity.setProjectRating2(i1_2.a(ratingHolder.d as ProjectRating, false, false, isChecked, 3)
          .also {ratingHolder.d = it})
    }
  }
}
