/*
 * Bridges the option picker activity to the Activity Result API: createIntent packs the title, the
 * options and the current choice as extras, and parseResult turns the returned intent back into a
 * PickedOption or Dismissed.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.evrivel.realityscan.PickOptionActivity

/** Opens the option picker for an [Input]; the result is the [PickedOption] or [Dismissed]. */
class PickOptionContract : ActivityResultContract<Input, CallbackResult>() {
    /**
     * A translucent input launches the PickOptionActivityT subclass instead of the plain activity.
     */
    override fun createIntent(context: Context, input: Input): Intent =
        Intent(context, if (input.translucent) PickOptionActivity.PickOptionActivityT::class.java else PickOptionActivity::class.java)
            .putExtra(PickOptionActivity.TITLE, input.title)
            .putExtra(PickOptionActivity.OPTIONS, input.options)
            .putExtra(PickOptionActivity.OPTION_PICKED, input.selectedOptionId)

    /**
     * A cancelled result, or an OK one without the picked-option extra, both become Dismissed.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CallbackResult =
        if (resultCode == Activity.RESULT_OK && intent?.hasExtra(PickOptionActivity.OPTION_PICKED) == true) {
            // The default of 0 is never returned here, since hasExtra was checked first.
            PickedOption(intent.getIntExtra(PickOptionActivity.OPTION_PICKED, 0))
        } else {
            Dismissed
        }
}
