package com.evrivel.realityscan.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun Context.showAppUpdateDialog(onFinished: () -> Unit) {
    Log.i("showAppUpdateDialog", "Showing app update required dialog")

    AlertDialog.Builder(this).apply {
        setCancelable(false)
        setTitle(R.string.updateRequired_title)
        setMessage(R.string.updateRequired_message)
        // Opens the store and then calls onFinished.
        setPositiveButton(R.string.updateRequired_button) { _, _ -> openStore(this@showAppUpdateDialog, onFinished) }
        setNeutralButton(R.string.projectList_update_viewReleaseNotes, null)

        // The listener goes on the neutral button view, and a null view is skipped.
        show().getButton(DialogInterface.BUTTON_NEUTRAL)?.let { view ->
            view.setOnClickListener { openReleaseNotes(this@showAppUpdateDialog, view) }
        }
    }
}

/** The store page of the app (DialogClickHandler kind 0). */
private fun openStore(context: Context, onFinished: () -> Unit) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evrivel.realityscan"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    val chooserIntents = context.packageManager.queryIntentActivities(intent, 0)
    // With no matching app the count is not one, so the chooser is used then too.
    if (chooserIntents.size == 1) {
        context.startActivity(intent)
    }
    else {
        // Let the user pick when more than one store can open the link
        val chooser = Intent.createChooser(intent, context.getString(R.string.updateRequired_chooseStore))
        context.startActivity(chooser)
    }
    onFinished()
}

/** The release notes in the browser (ClickHandler kind 2). */
private fun openReleaseNotes(context: Context, button: Button) {
    val link = "https://forums.app.example/tags/c/general/announcements/release-notes/206/none/app/l/latest"

    // If no activity can open the link, the exception is caught and analytics is still
    // tracked.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    } catch (ex: ActivityNotFoundException) {
        FirebaseCrashlytics.getInstance().recordException(ex)
    }
    context.getAnalytics().submitEvent(
        AEvent.InvokeExternalLink(
            button.text.toString(),
            link,
            AParam.ScreenName.UpdateRequired
        )
    )
}
