/*
 * Runs project exports as a foreground service: each start command with a project ID and
 * destination URI launches a coroutine that loads the project and copies its AR world protobuf
 * file into a folder named after the project ID. Per-export progress goes into a shared map whose
 * average drives one ongoing notification. A counter under the service's lock lets the last export
 * to finish stop the service.
 */
package com.evrivel.realityscan.project

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Project
import com.evrivel.realityscan.project.data.ProjectStore
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foreground service that exports a project to a destination URI and shows the progress in a notification.
 */
class ProjectExportService : Service() {

    /**
     * Created on the first notification update and reused afterwards, so later updates only change
     * its progress.
     */
    var builder: NotificationCompat.Builder? = null
    /**
     * Progress per project ID; exports of the same project share one entry, so the first of them
     * to finish removes it.
     */
    val progressMap: LinkedHashMap<String, Float> = LinkedHashMap()

    private var runningExports = 0
    private var latestStartId = 0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Synchronized
    fun updateProgress(
        exportId: String,
        progressValue: Float?
    ) {

        // Null means the export ended. Example: entries 0.5 and 1.0 average to 0.75, shown as 75
        // of 100.
        if (progressValue != null) {
            progressMap[exportId] = progressValue
        } else {
            progressMap.remove(exportId)
        }

        // Average progress over all running exports
        updateNotification(progressMap.values.sum() / progressMap.size.toFloat())
    }

    @Synchronized
    fun updateNotification(totalProgress: Float) {
        if (builder == null) {
            builder = NotificationCompat.Builder(this, "bgTasks").apply {
                setSmallIcon(R.drawable.ic_logo_96)
                setColor(
                    ContextCompat.getColor(
                        this@ProjectExportService,
                        R.color.general_blue
                    )
                )
                setContentTitle(
                    getString(R.string.notification_export_title)
                )
                setContentIntent(
                    PendingIntent.getActivity(
                        this@ProjectExportService,
                        0,
                        Intent(this@ProjectExportService, ProjectListActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )

                setOngoing(true)
            }
        }

        builder?.run {
            // Zero leaves the bar as it was, so the initial call from onStartCommand adds no
            // progress bar.
            if (totalProgress != 0f) {
                setProgress(100, (totalProgress.times(100)).toInt(), false)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val notification = this.build()

                // Reposting with the same ID 1 replaces the single notification; from Android Q
                // the data-sync type is passed.
                startForeground(
                    1,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(
                    1,
                    this.build()
                )
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Enters the foreground before the intent is checked, so even a rejected start has posted
        // the notification.
        updateNotification(0f)

        // Get the project ID
        val projectId = intent?.getStringExtra("projectId")
        val destinationUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("destinationUri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra("destinationUri")
        }
        // Without both extras nothing runs and only this start ID is stopped.
        if (projectId == null || destinationUri == null) {
            Log.w("ProjectExportService", "Project ID or destination URI not provided")
            stopSelf(startId)
            return super.onStartCommand(intent, flags, startId)
        }
        // The work runs outside the service lifecycle. The last running export to finish stops
        // the service with the latest startId.
        synchronized(this) {
            runningExports++
            latestStartId = startId
        }
        GlobalScope.launch {
            val project = ProjectStore.load(projectId, this@ProjectExportService)

            exportProject(destinationUri, project)

            synchronized(this@ProjectExportService) {
                runningExports--
                if (runningExports == 0) {
                    // stopSelf with the most recent start ID stops the service only if no newer
                    // start command has arrived since.
                    stopSelf(latestStartId)
                }
            }
        }
        return START_NOT_STICKY
    }

    suspend fun exportProject(destinationUri: Uri, project: Project) {
        project.id
        project.name

        // Registering 0 first makes this export count in the average before any bytes are copied.
        updateProgress(project.id, 0f)

        withContext(Dispatchers.IO) {
            ensureActive()

            val javaFile = project.arWorldProtobufFile.javaFile
            javaFile?.run {
                // A null or missing file skips the copy, yet the progress entry is still removed
                // below.
                if (exists()) {
                    destinationUri.uploadToDirectory(
                        javaFile = this,
                        folderName = project.id,
                        progress = { progress, _ ->
                            updateProgress(project.id, progress)
                        },
                        context = this@ProjectExportService,
                    )
                }
            }
        }

        updateProgress(project.id, null)
        Log.i("ProjectExportService", "Export of project" + project.id + " finished")
    }

    companion object {

        const val NO_FLAGS = 0
    }
}
