/*
 * Bundles several unrelated suspending jobs behind one invoke entry point. Each constructor stores
 * its arguments in five untyped slots and picks a case index, and invoke dispatches on that index
 * to one run method, which casts the slots back to the types its constructor stored. The slot
 * layout differs from case to case, so a run method only works with the constructor that selects
 * its case. The jobs cover waiting on lifecycle events, publishing a project with progress,
 * importing exported alignment data, trimming extra glTF scenes, taking a camera capture, and
 * handing a capture to the scan activity.
 */
package androidx.lifecycle

import app.camera2.FileOutput
import app.camera2.PhotoCapture
import app.camera2.takePicture
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Log
import geometry.GravityReading
import app.decode.DialogBuilder
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.CamerasFileTask
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectShareWorker
import com.evrivel.realityscan.project.data.ProjectSync
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import ie.ValueHolder
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.capture2.ProgressCollector
import n8.fileFromUri
import n8.takeRawAndJpegPicture
import app.gltf2.GltfReader
import app.project.ui.ProjectListScanTask
import app.project.ui.RenderTask
import app.camera5.FileImageResult
import app.camera5.ImageMeta
import app.camera5.ImageResult
import app.camera5.ProCameraSetup
import app.camera5.RawResult
import app.camera5.RequestCallback
import app.camera5.ScanSessionController

/**
 * caseIndex selects the run method in invoke; the five Any? slots are read back by unchecked
 * casts, so each slot must hold exactly the type its case expects.
 */
class o0_2 private constructor(
    private val caseIndex: Int,
    private val capturedFirst: Any?,
    private val capturedSecond: Any?,
    private val capturedThird: Any?,
    private val capturedFourth: Any?,
    private val capturedFifth: Any?
) {

    constructor(lifecycle: Lifecycle, scope: CoroutineScope, block: ProjectListScanTask) :
            this(0, lifecycle, scope, block, null, null)

    /**
     * Case 5 stores meta, result and raw in the first three slots and activity and uuid in the
     * fourth and fifth, which is the layout runScanCapture reads.
     */
    constructor(
        activity: ScanProActivity,
        uuid: UUID,
        meta: ImageMeta,
        result: ScanSessionController,
        raw: RawResult
    ) : this(5, meta, result, raw, activity, uuid)

    /**
     * Only the second and third slots are filled here, which is all that cases 2 and 3 read (a
     * ProjectSync and an optional image list, or a ProjectDetailActivity and a LocalProject).
     */
    constructor(first: Any?, second: Any?, caseIndex: Int) :
            this(caseIndex, null, first, second, null, null)

    constructor(screenName: String?, worker: ProjectShareWorker, project: LocalProject) :
            this(1, screenName, worker, project, null, null)

    /**
     * Case 4 keeps setup in the fifth slot and leaves the fourth null; runCapture reads the slots
     * in this order.
     */
    constructor(setup: ProCameraSetup, imageCapture: PhotoCapture, outputDir: File, uuid: UUID) :
            this(4, imageCapture, outputDir, uuid, null, setup)

    /**
     * arg is used only by case 1, where it must be a CoroutineScope, and case 3, where it must be
     * a File; other cases ignore it.
     */
    suspend operator fun invoke(arg: Any?): Any? = when (caseIndex) {
        0 -> runProjectSetup()
        1 -> runAlignment(arg as CoroutineScope)
        2 -> runDownloadAlignData()
        3 -> runRefreshModel(arg as File)
        4 -> runCapture()
        else -> runScanCapture()
    }

    suspend fun runProjectSetup() {
        val lifecycle = capturedFirst as Lifecycle
        // A destroyed lifecycle delivers no further events, so the method returns at once without
        // registering an observer.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // The holders are created outside try so the finally block can see whatever was stored
        // during suspension; launchedJob is read with as?, so a holder still at 0 leads to no
        // cancel.
        val launchedJob = ValueHolder(0)
        val observer = ValueHolder(0)
        try {
            val scope = capturedSecond as CoroutineScope
            val block = capturedThird as ProjectListScanTask
            // Suspends until the observer resumes the continuation.
            suspendCancellableCoroutine<Unit> { cont ->
                val startWorkEvent = Lifecycle.Event.ON_START
                // ON_START and ON_STOP are passed to the observer as the start and cancel events.
                val cancelWorkEvent = Lifecycle.Event.ON_STOP
                val mutex = Mutex()
                val lifecycleObserver = n0(startWorkEvent, launchedJob, scope, cancelWorkEvent, cont, mutex, block)
                // The observer is recorded before addObserver so the finally block can remove it
                // even when the coroutine is cancelled while suspended.
                observer.value = lifecycleObserver
                lifecycle.addObserver(lifecycleObserver)
            }
        } finally {
            (launchedJob.value as? Job)?.cancel(null)
            (observer.value as LifecycleObserver?)?.let { lifecycle.removeObserver(it) }
        }
    }

    suspend fun runAlignment(scope: CoroutineScope) {
        // use closes the collector whether publishing returns or throws.
        ProgressCollector(intArrayOf(10, 90)).use { progress ->
            val screenName = capturedFirst as String?
            val worker = capturedSecond as ProjectShareWorker
            val project = capturedThird as LocalProject

            // The launched job runs concurrently in the caller's scope with the same progress
            // object and is not awaited, so publishing starts immediately.
            scope.launch(block = p0_2(progress, project, worker, null, 8))
            // A null screen name falls back to ProjectDetail; a non-null string that matches no
            // constant makes valueOf throw IllegalArgumentException.
            val name = screenName?.let { ScreenName.valueOf(it) } ?: ScreenName.ProjectDetail

            ProjectShareWorker.publishToSketchfab(worker, project, progress, name)
        }
    }

    suspend fun runDownloadAlignData() {
        val projectSync = capturedSecond as ProjectSync
        try {
            val project = projectSync.project
            val pclFile = File.createTempFile("pcl", null, project.tempDir)
            val camsFile = File.createTempFile("cams", null, project.tempDir)
            // The bounding-box file exists only when the project has no manual box; otherwise the
            // export gets null and the import at the end is skipped.
            val boundingBoxFile = if (!project.hasManualBox()) File.createTempFile("bbox", null, project.tempDir) else null
            projectSync.api.exportProject(pclFile, camsFile, boundingBoxFile)

            withContext(Dispatchers.IO, CamerasFileTask(project, camsFile, null))

            // A null image list skips updateImages.
            val images = capturedThird as List<*>?
            if (images != null) {
                project.updateImages(images, true)
            }
            withContext(Dispatchers.IO, p0_2(pclFile, project, null, 7))

            if (boundingBoxFile != null) {
                LocalProject.importBoundingBox(project, boundingBoxFile)
            }
        } catch (e: OutOfMemoryError) {
            // Without an onOutOfMemory handler the error is rethrown; any other Exception is only
            // logged, so the caller sees no failure.
            val onOutOfMemory = projectSync.onOutOfMemory ?: throw e
            onOutOfMemory(e)
        } catch (e: Exception) {
            Log.e("ProjectSync", "Failed to download/set align data", e)
        }
    }

    suspend fun runRefreshModel(modelFile: File): Any? {
        val activity = capturedSecond as ProjectDetailActivity
        val project = capturedThird as LocalProject

        // Indices of every scene except the first one.
        val extraScenes = GltfReader(modelFile).use { reader ->
            val model = reader.read(modelFile.name)
            // For a model with scenes 0, 1 and 2 this yields [1, 2]; a single-scene model yields
            // an empty list.
            model.scenes.indices.filter { it != 0 }
        }
        // With no extra scenes, an informational dialog is shown and null is returned without
        // touching the file or the project.
        if (extraScenes.isEmpty()) {
            val dialog = DialogBuilder(activity)
            dialog.setTitle(R.string.projectDetail_restoreOriginalModel_noChanges_title)
            dialog.setMessage(R.string.projectDetail_restoreOriginalModel_noChanges_message)
            dialog.setPositiveButton(R.string.general_ok, null)
            dialog.show()
            return null
        }
        withContext(Dispatchers.IO, m0_2(project, modelFile, extraScenes, null, 6))

        // A null modelController skips the reload; the bounding box is then re-read from the same
        // rewritten file.
        activity.modelController?.reload(true)

        val boundingBox = ProjectDetailActivity.loadBoundingBoxFromFile(activity, modelFile)
        project.updateBoundingBox(boundingBox, false)
        return activity.renderContext.executeWithJob(RenderTask(activity, modelFile, null, 1))
    }

    suspend fun runCapture() {
        val outputDir = capturedSecond as File
        val imageCapture = capturedFirst as PhotoCapture
        val uuid = capturedThird as UUID
        val setup = capturedFifth as ProCameraSetup

        // Pose and gravity are snapshotted before the capture call, so they record the state at
        // that moment, not when the capture completes.
        val meta = ImageMeta(
            setup.rotationMatrix,
            setup.translation,
            (setup.gravitySensor.current as GravityReading).snapshot()
        )
        try {
            // Format 0 yields an in-memory image and format 3 yields two files; any other format
            // throws and goes through the failure path below.
            when (imageCapture.outputFormat) {
                0 -> {
                    val image = takePicture(imageCapture, RequestCallback(setup, uuid, 1))
                    setup.listener.onImageCaptured(uuid, meta, ImageResult(image), null)
                }
                // Captures a JPEG and a DNG image together.
                3 -> {
                    val jpgOutput = FileOutput(File.createTempFile("jpgImage", ".jpg", outputDir))
                    val rawOutput = FileOutput(File.createTempFile("rawImage", ".dng", outputDir))
                    // The pair destructures raw first, then JPEG, matching the argument order of
                    // the call.
                    val (rawSaved, jpgSaved) =
                        takeRawAndJpegPicture(imageCapture, rawOutput, jpgOutput, RequestCallback(setup, uuid, 0))
                    val listener = setup.listener
                    val jpgFile = jpgSaved.savedUri?.let { fileFromUri(it) }
                    // A missing saved URI makes this !! throw, which the catch below turns into
                    // the capture-failure path.
                    val imageResult = FileImageResult(jpgFile!!)
                    val rawFile = rawSaved.savedUri?.let { fileFromUri(it) }
                    listener.onImageCaptured(uuid, meta, imageResult, RawResult(rawFile!!))
                }
                else -> throw IllegalStateException("Unsupported output format: " + imageCapture.outputFormat)
            }
        } catch (e: Exception) {
            // On failure, isCapturing is cleared, the error is shown and the id is dropped from
            // captureIds; this cast requires the listener's owner to be a ScanProActivity.
            val activity = setup.listener.owner as ScanProActivity
            activity.isCapturing = false
            Log.w("ScanProActivity", "onImageCaptureFailed: $uuid", e)
            val message = activity.getString(R.string.scan_error_capture)
            activity.showError(message)
            activity.captureIds.remove(uuid.toString())
        }
        // Runs after both success and failure; on API 35 and up FLASH_STRENGTH_LEVEL is cleared
        // too, since that key exists only from that level.
        if (setup.flashRequested) {
            if (Build.VERSION.SDK_INT >= 35) {
                setup.captureOptions?.let { options ->
                    ProCameraSetup.clearRequestKeys(
                        setup,
                        options,
                        arrayOf<CaptureRequest.Key<*>>(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_STRENGTH_LEVEL)
                    )
                }
            } else {
                setup.captureOptions?.let { options ->
                    ProCameraSetup.clearRequestKeys(setup, options, arrayOf<CaptureRequest.Key<*>>(CaptureRequest.FLASH_MODE))
                }
            }
            // Resetting the flag keeps later captures from clearing the flash keys again.
            setup.flashRequested = false
        }
    }

    suspend fun runScanCapture() {
        val activity = capturedFourth as ScanProActivity
        val captureId = capturedFifth as UUID
        val photoMetadata = capturedFirst as ImageMeta
        val currentSession = capturedSecond as ScanSessionController
        val rawPhotoResult = capturedThird as RawResult

        // Passes the five stored values through unchanged.
        ScanProActivity.processCapture(activity, captureId, photoMetadata, currentSession, rawPhotoResult)
    }
}
