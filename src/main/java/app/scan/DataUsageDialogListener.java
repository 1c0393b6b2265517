/*
 * Click handler for the data-usage dialog whose action is fixed by kind at construction. Kind 0
 * finishes the activity and kind 1 records the OK choice in analytics. Any other value records
 * OpenSettings and then opens settings.
 */
package app.scan;

import android.content.DialogInterface;

import com.evrivel.realityscan.util.analytics.AEvent;
import com.evrivel.realityscan.util.analytics.AParam;

import app.onboarding.AppContextKt;

public final class DataUsageDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ScanBaseActivity activity;

    public DataUsageDialogListener(ScanBaseActivity scanBaseActivity, int i) {
        this.kind = i;
        this.activity = scanBaseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog's button index argument is not consulted, so one instance serves one button.
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                AppContextKt.getAnalytics(this.activity).track(new AEvent.DataUsagePrompt(AParam.DataUsagePromptAction.OK));
                return;
            default:
                ScanBaseActivity scanBaseActivity = this.activity;
                AppContextKt.getAnalytics(scanBaseActivity).track(new AEvent.DataUsagePrompt(AParam.DataUsagePromptAction.OpenSettings));
                scanBaseActivity.openSettings();
                return;
        }
    }
}
