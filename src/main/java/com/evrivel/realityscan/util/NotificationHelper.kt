/*
 * Builds timed boolean helpers and posts project notifications. Each call to
 * showProjectNotification reposts one group summary and then posts or replaces one child
 * notification for that project. Tapping the child opens the project list with the project's
 * detail screen on top.
 */
package com.evrivel.realityscan.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope as p_2
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import kotlin.reflect.KMutableProperty0
import kotlin.time.Duration.Companion.seconds

object NotificationHelper {
    /**
     * The flag stays true for at least one second after it is shown.
     */
    fun createAutoResetFlag(property: KMutableProperty0<Boolean>, scope: p_2) =
        AutoResetFlag(property, scope, 1.seconds)

    /**
     * The value is set back to false five seconds after the latest call, since each new value
     * cancels the earlier reset.
     */
    fun createDelayedSetter(setter: (Boolean) -> Unit, scope: p_2) =
        DebouncedSetter(setter, false, scope, 5.seconds)

    fun showProjectNotification(context: Context, project: LocalProject, message: String) {
        // Posting notifications needs a runtime permission from API 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without this permission the method returns and nothing is posted; below API 33 no
            // check is made.
            val canPost = ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
            if (canPost != PackageManager.PERMISSION_GRANTED) return
        }

        val notification = NotificationManagerCompat.from(context)
        val containerColor = ContextCompat.getColor(context, R.color.general_blue)
        // PendingIntent.getActivities builds a back stack from this array, so the detail screen is
        // shown and back leads to the list.
        val projectActivity = arrayOf(
            Intent(context, ProjectListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            Intent(context, ProjectDetailActivity::class.java)
                .apply {
                    // The data URI set below also carries the project id, so intents for different
                    // projects do not match and FLAG_UPDATE_CURRENT does not overwrite one
                    // project's extras with another's.
                    putExtra("ProjectDetailActivity.project_id", project.id)
                }
                .setData(Uri.Builder().appendQueryParameter("projectId", project.id).build())
        )

        val groupKey = "projects"
        val groupNotification = NotificationCompat.Builder(context, "projectUpdates").apply {
            setGroup(groupKey)
            setGroupSummary(true)
            // The summary stays silent; only the child notifications alert.
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            setSmallIcon(R.drawable.ic_notification)
            setColor(containerColor)
        }
        notification.notify(null, 10, groupNotification.build())

        val contentNotification = NotificationCompat.Builder(context, "projectUpdates").apply {
            setGroup(groupKey)
            setGroupSummary(false)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            setSmallIcon(R.drawable.ic_notification)
            setColor(containerColor)
            setContentTitle(null)
            setContentText(message)
            setContentIntent(PendingIntent.getActivities(
                context, 0,
                projectActivity,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ))
            // Tapping the notification also dismisses it.
            setAutoCancel(true)
        }
        // Tag project.id with id 10 keeps one notification per project, separate from the summary,
        // which uses a null tag.
        notification.notify(project.id, 10, contentNotification.build())
    }
}
