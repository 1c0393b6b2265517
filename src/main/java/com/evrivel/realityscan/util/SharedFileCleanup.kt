/*
 * Uses the application object for two independent jobs: pruning old files from every "shared"
 * directory, external and internal, and loading six named template assets into static fields of
 * TemplateAssets.
 */
package com.evrivel.realityscan.util

import android.util.Log
import com.evrivel.realityscan.RealityScanApp
import java.io.File
import app.capture2.TemplateAssets

class SharedFileCleanup(val app: RealityScanApp) {
    fun deleteExpiredSharedFiles() {
        // Files last modified more than one day ago are deleted
        val millisAgo = System.currentTimeMillis() - 86400_000
        // getExternalFilesDirs can hold null entries, hence filterNotNull; the bottom-up walk
        // visits files before their directories, and delete() only removes a directory once it is
        // empty.
        app.getExternalFilesDirs("shared").plus(File(app.filesDir, "shared"))
            .asSequence()
            .filterNotNull()
            .flatMap { it.walk(FileWalkDirection.BOTTOM_UP) }
            .mapNotNull { file -> file.takeIf { it.lastModified() < millisAgo } }
            .forEach {
                Log.i("FileProvider", "Deleting file $it")
                // A failed delete is only logged, and the walk goes on with the next entry.
                if (!it.delete()) Log.e("FileProvider", "Failed to delete file $it")
            }
    }

    fun loadTemplates() {
        // Each load replaces its static field, so calling this again reloads all six templates.
        TemplateAssets.CAMERAS = TemplateAssets.loadTemplate(app, "sfm-v2.tpl")
        TemplateAssets.POINT_CLOUD = TemplateAssets.loadTemplate(app, "pcdbin-v1.tpl")
        TemplateAssets.MESH_SIMPLIFY_100K_XML = TemplateAssets.loadTemplate(app, "meshSimplify_100K-8e5edd69cc1d5b3239329f8585e62308.xml")
        TemplateAssets.MESH_SIMPLIFY_1M_XML = TemplateAssets.loadTemplate(app, "meshSimplify_1M-8b779c545a9e0e6c044c013850229a8d.xml")
        TemplateAssets.FINAL_SMOOTH_XML = TemplateAssets.loadTemplate(app, "finalSmooth-ddd5a26071156943cad5abfebd92d341.xml")
        TemplateAssets.FINAL_REPROJECT_XML = TemplateAssets.loadTemplate(app, "finalReproject-c419705d45678ce844ac2356dd9806aa.xml")
    }
}
