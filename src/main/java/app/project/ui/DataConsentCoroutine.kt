/*
 * Refreshes the remote configuration, then asks the signed-in account whether its data may be
 * stored for ML when no answer is saved yet, and finally runs the update check. A ConfigException
 * shows the app update dialog and returns at once, so neither the consent prompt nor the update
 * check runs. An ApiException is swallowed and the flow goes on. The answer from DialogAwaiter is
 * written to prefs and sent as an analytics event.
 */
package app.project.ui

import app.capture2.ConfigException
import app.core2.AlertParams
import app.decode.AlertDialogBuilder
import app.dialog.DialogAwaiter
import app.onboarding.analytics
import app.onboarding.api
import app.onboarding.prefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.AppUpdateDialog
import com.evrivel.realityscan.util.DialogClickListener
import com.evrivel.realityscan.util.analytics.AEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class DataConsentCoroutine(private val hostActivity: ProjectListActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            (hostActivity.api as UcsApi).refreshConfig()
        }
        catch (e: ConfigException) {
            AppUpdateDialog.showAppUpdateDialog(hostActivity, ProjectListCallback2(hostActivity, 4))
            return
        }
        catch (e2: ApiException) {
            // Ignored; continue with the consent check
        }
        // With no account id, the consent step is skipped and the flow goes straight to the update
        // check.
        val accountId = (hostActivity.api as UcsApi).accountId
        if (accountId != null) {
            if (!hostActivity.prefs.isStoreMlDataSet(accountId)) {
                if (!hostActivity.isFinishing) {
                    // A scope without a Job yields null here, and that case still shows the
                    // dialog; only a cancelled or completed job skips it.
                    val job = scope.coroutineContext.get(Job.Key)
                    if (job == null || job.isActive) {
                        var dialog = DialogAwaiter(hostActivity)
                        var alertDialogBuilder = dialog.e as AlertDialogBuilder
                        (alertDialogBuilder.i as AlertParams).m = false
                        alertDialogBuilder.p(R.string.onboarding_data_title)
                        alertDialogBuilder.l(R.string.onboarding_data_message)
                        alertDialogBuilder.o(R.string.general_yes, DialogClickListener(dialog, 1))
                        alertDialogBuilder.m(R.string.general_no, DialogClickListener(dialog, 3))
                        // The awaited result is compared with -1, Android's positive-button value,
                        // so any other value, including null, stores and reports a refusal.
                        var answer = dialog.A() as Int?
                        hostActivity.prefs.setStoreMlData(accountId, answer==-1)
                        hostActivity.analytics.b(AEvent.DataConsent(answer==-1))
                    }
                }
            }
        }
        // Reached after the consent step or after a swallowed ApiException, but never after a
        // ConfigException.
        ProjectListActivity.checkForUpdates(hostActivity)
    }

}
