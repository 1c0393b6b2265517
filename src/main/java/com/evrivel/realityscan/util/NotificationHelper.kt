package com.evrivel.realityscan.util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.p_2
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import kotlin.reflect.KMutableProperty0
import kotlin.time.Duration.Companion.seconds
import m1.c0_2
import m1.n_2
import n1.b_2

object NotificationHelper {
    /**
     * Keeps the flag true for at least 1 second.
     */
    fun createAutoResetFlag(property: KMutableProperty0<Boolean>, scope: p_2) =
        AutoResetFlag(property, scope, 1.seconds)

    /**
     * Sets false 5 seconds after the last value.
     */
    fun createDelayedSetter(setter: (Boolean) -> Unit, scope: p_2) =
        DebouncedSetter(setter, false, scope, 5.seconds)

    fun showProjectNotification(context: Context, project: LocalProject, message: String) {
        // Posting notifications needs a runtime permission from API 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val canPost = m1.f.a(context, "android.permission.POST_NOTIFICATIONS")
            if (canPost != PackageManager.PERMISSION_GRANTED) return
        }

        val notification = c0_2(context)
        val containerColor = b_2.a(context, R.color.general_blue)
        // getActivities builds a back stack from this array, so the detail screen opens above the
        // project list.
        val projectActivity = arrayOf(
            Intent(context, ProjectListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            Intent(context, ProjectDetailActivity::class.java)
                .apply {
                    putExtra("ProjectDetailActivity.project_id", project.id)
                }
                .setData(Uri.Builder().appendQueryParameter("projectId", project.id).build())
        )

        val groupKey = "projects"
        val groupNotification = n_2(context, "projectUpdates").apply {
            n = groupKey
            o = true
            t = 2
            v.icon = R.drawable.ic_notification
            r = containerColor
        }
        // The summary uses a null tag, so it stays apart from per-project notifications sharing id
        // 10.
        notification.a(null, 10, groupNotification.a())

        val contentNotification = n_2(context, "projectUpdates").apply {
            n = groupKey
            o = false
            t = 2
            v.icon = R.drawable.ic_notification
            r = containerColor
            e = null
            f = n_2.b(message)
            g = PendingIntent.getActivities(
                context, 0,
                projectActivity,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            c(Notification.FLAG_AUTO_CANCEL)
        }
        // Tagging with project.id keeps one notification per project, and a new message replaces
        // it.
        notification.a(project.id, 10, contentNotification.a())
    }
}
