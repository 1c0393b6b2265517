package app.onboarding

import androidx.appcompat.app.AlertDialog
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ItemOnboard8LoginBinding

/**
 * The environment chooser of the sign-in page (ProjectMenuClickListener's onboarding kind, with the choice as
 * DialogClickListener mode 0 handles it).
 */
fun showEnvironmentChooser(activity: OnboardingActivity, adapter: OnboardingAdapter, holder: ItemOnboard8LoginBinding) {
    // Index 0 is production and 1 is development. checked below uses the same mapping.
    val items = arrayOfNulls<CharSequence?>(2)
    items[0] = activity.getString(R.string.onboarding_environmentProduction)
    items[1] = activity.getString(R.string.onboarding_environmentDevelopment)
    val checked = if (activity.isDevelopmentEnvironment) 1 else 0
    val dialog = AlertDialog.Builder(activity)
    dialog.setTitle(activity.getString(R.string.onboarding_chooseEnvironment))
    dialog.setSingleChoiceItems(items, checked) { dialogInterface, which ->
        // which is the chosen item index. Index 1 means development and any other index
        // means production.
        activity.isDevelopmentEnvironment = which == 1
        holder.buttonChooseEnvironment.text = adapter.activity.getString(
            if (adapter.activity.isDevelopmentEnvironment) R.string.onboarding_environmentDevelopment
            else R.string.onboarding_environmentProduction
        )
        dialogInterface.dismiss()
    }
    // There is no positive button, so choosing a row is handled directly by the listener.
    dialog.setNegativeButton(R.string.general_cancel, null)
    dialog.show()
}
