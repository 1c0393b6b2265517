/*
 * Picks one of four actions by an integer kind. Kinds 0, 1 and 2 each download a fixed output file
 * from the CPU target through RequestDownloadCoroutine and log the size it returns, and every
 * other kind uploads the local file. Progress from each action reaches the shared listener through
 * a ProgressForwarder whose index matches the kind, or 5 for uploads.
 */
package app.work.worker

import android.util.Log
import capture.ProgressListener
import kotlinx.coroutines.coroutineScope
import java.io.File

/**
 * Depending on [kind], downloads the bounding box, the cameras or the preview
 * point cloud into [file] and logs the downloaded size, or uploads [file] into
 * the project's data folder.
 */
class DebugSizeLogCoroutine(
    private val client: ProjectApiClient,
    private val file: File,
    private val source: ProgressListener,
    private val kind: Int
) {
    suspend operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // coroutineScope supplies the scope in which the download starts its async child,
                // and it does not return until that child has finished or failed.
                val result = coroutineScope {
                    RequestDownloadCoroutine(
                        ProgressForwarder(source, 0),
                        client,
                        RcTarget.RCAPP_CPU,
                        "outputs\\autoBox.rcbox",
                        "boundingBox",
                        file).invoke(this)
                }
                // The result is cast to Number, so a null or non-numeric download result throws
                // here before anything is logged.
                val sizeValue = (result as Number).toLong()
                Log.d("UcsProjectApi", "Bounding box size: $sizeValue")
            }
            1 -> {
                val result = coroutineScope {
                    RequestDownloadCoroutine(
                        ProgressForwarder(source, 1),
                        client,
                        RcTarget.RCAPP_CPU,
                        "outputs\\sfm.txt",
                        "cameras",
                        file).invoke(this)
                }
                Log.d("UcsProjectApi", "Cameras size: ${(result as Number).toLong()}")
            }
            2 -> {
                val result = coroutineScope {
                    RequestDownloadCoroutine(
                        ProgressForwarder(source, 2),
                        client,
                        RcTarget.RCAPP_CPU,
                        "outputs\\pcd.bin",
                        "previewPointCloud",
                        file).invoke(this)
                }
                Log.d("UcsProjectApi", "Point cloud size: ${(result as Number).toLong()}")
            }
            else -> {
                // Any kind other than 0, 1 or 2, negative ones included, lands here; a file named
                // scan.ply gets the blob path data\scan.ply.
                val blobPath = "data\\${file.name}"
                client.uploadFile(file, blobPath, true, ProgressForwarder(source, 5))
            }
        }
    }
}
