package app.project.ui

import android.widget.CompoundButton
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectRating
import kotlin.jvm.internal.Ref

class ProjectRatingCheckListener(
  private val activity: ProjectDetailActivity,
  private val ratingHolder: Ref.ObjectRef<ProjectRating>,
  private val type: Int,
) : CompoundButton.OnCheckedChangeListener {

  /**
   * The new rating is written back into ratingHolder before the activity receives it, so the next
   * toggle starts from this result.
   */
  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    // each type copies the rating with only its own flag replaced by the checked state
    when (type) {
      // ratingHolder.element must already hold a ProjectRating, or the cast throws.
      0 -> activity.setProjectRating2(ratingHolder.element.copy(partsMissing = isChecked)
                .also {ratingHolder.element = it})
      1 -> activity.setProjectRating2(ratingHolder.element.copy(poorQuality = isChecked)
          .also {ratingHolder.element = it})
      else -> activity.setProjectRating2(ratingHolder.element.copy(textureWrong = isChecked)
          .also {ratingHolder.element = it})
    }
  }
}
