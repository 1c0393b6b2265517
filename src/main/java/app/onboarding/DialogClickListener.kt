/*
 * Handles a tap in one of two dialogs, picked by mode. Mode 0 records the chosen environment on an
 * onboarding activity and relabels its button. Any other mode reads update info and, if a
 * confirmation intent is present and no flow is already under way, starts
 * PlayCoreDialogWrapperActivity with that intent. The three constructor values are typed Any and
 * cast per mode, so each caller must pass objects of the types the matching branch expects, or
 * onClick throws ClassCastException.
 */
package app.onboarding

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import app.scan.HandlerHolder
import app.camera2.MultiRoleHolder
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.AppVersionInfo
import com.google.android.gms.internal.mlkit_vision_face_bundled.ib_2
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import n8.p6_2

// Dialog click listener: mode 0 picks the onboarding environment,
// any other mode starts the in-app update flow.
class DialogClickListener(
    val context: Any,
    val extra: Any,
    val payload: Any,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val activity = context as OnboardingActivity
                val adapter = extra as OnboardingAdapter
                val holder = payload as MultiRoleHolder
                // Item index 1 selects development; any other index, including 0, selects
                // production.
                activity.isDevelopmentEnvironment = which == 1
                (holder.buttonEnvironment as Button).text = adapter.activity.getString(
                    if (adapter.activity.isDevelopmentEnvironment) R.string.onboarding_environmentDevelopment
                    else R.string.onboarding_environmentProduction
                )
                dialogInterface.dismiss()
            }
            else -> {
                val info = context as AppVersionInfo
                val handler = extra as HandlerHolder
                val activity = payload as ProjectListActivity
                val NoActionButton = ProjectListActivity.DEFAULT_FLAG
                val appUpdateInfo = info.getAppUpdateInfo()
                // With no update info the tap does nothing.
                if (appUpdateInfo != null) {
                    val confirmationIntent = appUpdateInfo.c
                    val updateManager = ib_2.a(handler.context as ProjectListActivity)
                    // Update options check; both properties are always set here.
                    val setProperties = (1 or 2).toByte()
                    // Bit 1 stands for appUpdateType and bit 2 for allowAssetPackDeletion, and
                    // each cleared bit adds its name to the message, so a value of 1 would throw
                    // with "Missing required properties: allowAssetPackDeletion".
                    if (setProperties.toInt() != 3) {
                        val builder = StringBuilder()
                        if ((setProperties.toInt() and 1) == 0) {
                            builder.append(" appUpdateType")
                        }
                        if ((setProperties.toInt() and 2) == 0) {
                            builder.append(" allowAssetPackDeletion")
                        }
                        throw IllegalStateException("Missing required properties:" + builder.toString())
                    }
                    // Flag d guards against a second launch: once it is set below, a later tap
                    // reports -4 through p6_2.d instead of opening the dialog again.
                    if (appUpdateInfo.d) {
                        p6_2.d(ia.a_2(-4))
                    } else if (confirmationIntent != null) {
                        appUpdateInfo.d = true
                        val dialogIntent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                        dialogIntent.putExtra("confirmation_intent", confirmationIntent)
                        // The result receiver is built from the update manager's c field, and that
                        // manager comes from the handler's context, which must be a
                        // ProjectListActivity.
                        dialogIntent.putExtra(
                            "result_receiver",
                            ga.e_2(updateManager.c, y8.g_2(), 0)
                        )
                        activity.startActivity(dialogIntent)
                    } else {
                        // Without a confirmation intent, -6 is reported instead.
                        p6_2.d(ia.a_2(-6))
                    }
                }
            }
        }
    }
}
