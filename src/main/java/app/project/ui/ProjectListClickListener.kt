/*
 * Click handler for the project list's filter popup; it dismisses the popup, then toggles the hide
 * filter between one project state and none, with the constructor index choosing the state.
 */
package app.project.ui

import android.view.View
import android.widget.PopupWindow
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import app.popup.FilterPopupHolder

class ProjectListClickListener(
  private val type: Int,
  private val activity: ProjectListActivity,
  private val ratingHolder: FilterPopupHolder,
) : View.OnClickListener {

  override fun onClick(view: View?) {
    when (type) {
      0 -> {
        // A missing popup throws as an uninitialized late property would, before any state
        // changes.
        val popupWindow = ratingHolder.popupWindow
          ?: throw UninitializedPropertyAccessException("lateinit property popupWindow has not been initialized")
        (popupWindow as PopupWindow).dismiss()
        val state = activity.state
        // toggles the filter: selecting the active one again clears it
        state.hideState = if (state.hideState != ActiveState) ActiveState else null
      }
      else -> {
        val popupWindow = ratingHolder.popupWindow
          ?: throw UninitializedPropertyAccessException("lateinit property popupWindow has not been initialized")
        (popupWindow as PopupWindow).dismiss()
        val state = activity.state
        // Same toggle with the complete state; picking it while the active filter is set replaces
        // that filter instead of clearing it.
        state.hideState = if (state.hideState != CompleteState) CompleteState else null
      }
    }
  }
}
