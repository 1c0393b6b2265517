/*
 * Runs the share screen's steps by number. The steps are sharing through the account or project
 * loader, saving with a notification-permission check, loading categories and the project, and
 * loading the account.
 */
package app.project.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.ProjectShareActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one of the share screen's suspending steps, selected by [task] (0 to 4).
 */
suspend fun ProjectShareActivity.runShareTask(task: Int) {
    when (task) {
        0 -> {
            accountLoader.shareToSketchfab()
        }

        1 -> {
            // After saving, devices older than Android 13 skip the check. Newer devices request
            // the notification permission if it is missing, and otherwise start sharing through
            // step 0.
            ProjectShareActivity.saveProject(this)

            // dont ask for notification permission on old android
            val hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

            // ask for permission
            if (!hasPermission) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            // don't ask for permission
            else {
                lifecycleScope.launch {
                    // Step 0 is launched in a new coroutine, so this step returns without waiting
                    // for the share.
                    runShareTask(0)
                }
            }
        }

        2 -> {
            // Categories load on the IO dispatcher. The adapter is then refreshed on the caller's
            // context.
            val categories = withContext(Dispatchers.IO) { ProjectShareActivity.loadCategories(this@runShareTask) }
            categoryAdapter.setItems(categories)
            categoryAdapter.notifyDataSetChanged()

            // If the project fails to load, the screen closes.
            if (!ProjectShareActivity.loadProject(this)) {
                finish()
            }
        }

        3 -> {
            projectLoader.shareToSketchfab()
        }

        else -> {
            // Any number outside 0 to 3 loads the account.
            ProjectShareActivity.loadSketchfabAccount(this)
        }
    }
}
