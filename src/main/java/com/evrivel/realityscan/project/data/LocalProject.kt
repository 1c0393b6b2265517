package com.evrivel.realityscan.project.data

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import camera.CalibrationCache
import app.camera4.CameraCalibration
import app.undo.GltfSceneCleaner
import com.bumptech.glide.e_2
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.util.BitmapWriter
import com.evrivel.realityscan.util.ChannelHolder
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import com.google.mlkit.vision.common.InputImage
import coroutines.AppScope
import com.evrivel.realityscan.project.data.LocalProjectDataProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import loader.GltfLoader
import mesh.ModelFileSource
import app.camera5.MaskSegmenter
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.EnumSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class LocalProject(
    val directory: File,
    val projectData: LocalProjectData
) {
    companion object {
        private val GSON: kc.n_2 = kc.o_2().apply {
            j = false
            b()
            e.add(LocalProjectStateAdapter.Factory)
            e.add(RemoteStateAdapter.Factory)
            e.add(ProjectStateAdapter.Factory)
        }.a()

        private val DEFAULT_FINALISATION_PARAMS = FinalisationParams()
    }

    private val captureMutex by lazy { Mutex() }
    private val fileMutex by lazy { Mutex() }

    val sfmFile = File(directory, "sfm.txt")
    val pointCloudFile = File(directory, "pcd.bin")
    val autoBoxFile = File(directory, "autoBox.rcbox")
    val manualBoxFile = File(directory, "manualBox.rcbox")
    val modelBoxFile = File(directory, "modelBox.json")
    val modelDir = File(directory, "model")
    val modelFile = File(modelDir, "model.glb")

    val captureCount = AtomicInteger()

    private val listeners = ArrayList<(LocalProject, LocalProjectAction) -> Unit>()
    private val pendingActions = EnumSet.noneOf(LocalProjectAction.Property::class.java)

    private val ioLock = ChannelHolder()

    init {
        // Only captures not marked deleted are counted. addCapture increments the count
        // afterwards.
        captureCount.set(projectData.captures.count { (_, capture) -> !capture.deleted })
    }

    val created: Date by LocalProjectDataProperty(projectData::created, LocalProjectAction.Property.Created)

    val name: String? by LocalProjectDataProperty(projectData::name, LocalProjectAction.Property.Name)

    val description: String? by LocalProjectDataProperty(
        projectData::description,
        LocalProjectAction.Property.Description
    )

    val synced: Boolean by LocalProjectDataProperty(projectData::synced, LocalProjectAction.Property.Synced)

    val categories: List<String> by DefaultValueProperty(
        projectData::categories,
        LocalProjectAction.Property.Categories,
        emptyList()
    )

    val tags: List<String> by DefaultValueProperty(projectData::tags, LocalProjectAction.Property.Tags, emptyList())

    val `private`: Boolean by DefaultValueProperty(
        projectData::`private`,
        LocalProjectAction.Property.Private,
        true
    )

    val exportLink: String? by LocalProjectDataProperty(
        projectData::exportLink,
        LocalProjectAction.Property.ExportLink
    )

    val lastCropTimestamp: Date by DefaultValueProperty(
        projectData::lastCropTimestamp,
        LocalProjectAction.Property.LastCropTimestamp,
        Date(0)
    )

    val lastSketchfabPublishTimestamp: Date by DefaultValueProperty(
        projectData::lastSketchfabPublishTimestamp,
        LocalProjectAction.Property.LastSketchfabPublishTimestamp,
        Date(0)
    )

    val isModelOutdated: Boolean by DefaultValueProperty(
        projectData::modelOutdated,
        LocalProjectAction.Property.ModelOutdated,
        false
    )

    private var extras: LinkedHashMap<String, CameraCalibration?>? = null
    private var calibrationCache: CalibrationCache? = null

    private var autoBox: BoundingBox? = null
    private var manualBox: BoundingBox? = null
    private var modelBox: BoundingBox? = null

    private var deleted = false
    private var scheduledSave: Job? = null
    private var lastSaveTime = 0L
    private var anyWithMask = false

    val id: String
        get() = projectData.id

    /**
     * Every ".local" in the id is removed before parsing. UUID.fromString throws
     * IllegalArgumentException if what remains is not a UUID string.
     */
    val uuid: UUID
        get() = UUID.fromString(projectData.id.replace(".local", ""))

    val userId: String?
        get() = projectData.userId

    val hasCaptures: Boolean
        get() = captureCount.get() > 0

    /**
     * True when a box is held in memory or the file exists, even if the box was never loaded.
     */
    val hasManualBox: Boolean
        get() = manualBox != null || manualBoxFile.exists()

    val hasModelBox: Boolean
        get() = modelBox != null || modelBoxFile.exists()

    /**
     * A missing processBuild counts as 0.
     */
    val hasSupportedProcessBuild: Boolean
        get() = (projectData.processBuild ?: 0) >= 138

    /**
     * Without a name, the creation date is formatted in the device locale's short date and time
     * style.
     */
    val displayName: String
        get() = name ?: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(created)

    val localState: LocalProjectState?
        get() = projectData.localState

    val remoteState: RemoteState
        get() = projectData.remoteState

    /**
     * A non-null local state always takes precedence over the remote one.
     */
    val state: ProjectDataStateMarker
        get() = projectData.localState ?: projectData.remoteState

    val creator: ProjectCreator
        get() = projectData.creator ?: ProjectCreator.ArMode

    val finalisationParams: FinalisationParams
        get() = projectData.finalisationParams ?: DEFAULT_FINALISATION_PARAMS

    /**
     * Each call builds a new source that shares fileMutex, so reads of the model wait for an
     * import or export in progress.
     */
    val exportMeshFile: ModelFileSource?
        get() = modelFile.takeIf { it.exists() }?.let { ModelFileSource(fileMutex, it) }

    val tempDir: File
        get() {
            // Recreated on every access after it has been deleted.
            val file = File(directory, ".temp")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    fun setFinalisationParams(value: FinalisationParams) {
        projectData.finalisationParams = value
    }

    fun setLocalState(value: LocalProjectState?) {
        if (projectData.localState == value) return

        // Only a change to the effective state (local over remote) queues State. Listeners hear of
        // it at the next flushChanges, which this method does not call.
        val oldState = state
        projectData.localState = value

        val newState = state
        if (oldState == newState) return

        pendingActions += LocalProjectAction.Property.State
    }

    fun setRemoteState(value: RemoteState) {
        if (projectData.remoteState == value) return

        // While a local state is set, changing the remote state leaves the effective state
        // unchanged and queues nothing.
        val oldState = state
        projectData.remoteState = value

        val newState = state
        if (oldState == newState) return

        pendingActions += LocalProjectAction.Property.State
    }

    fun setId(newId: String, markAsSynced: Boolean) {
        if (newId == projectData.id) return

        projectData.id = newId
        // synced only goes from false to true here. Passing markAsSynced = false never clears it.
        projectData.synced = projectData.synced || markAsSynced

        pendingActions += LocalProjectAction.Property.ID
        flushChanges()
    }

    fun addListener(listener: (LocalProject, LocalProjectAction) -> Unit) = synchronized(listeners) {
        listeners.add(listener)
        Unit
    }

    fun removeListener(listener: (LocalProject, LocalProjectAction) -> Unit) = synchronized(listeners) {
        listeners.remove(listener)
        Unit
    }

    fun notifyListeners(action: LocalProjectAction) {
        // Listeners are called on a copy, outside the lock. They can add or remove listeners
        // during dispatch, and one that throws is logged without stopping the rest.
        val currentListeners = synchronized(listeners) { listeners.toList() }

        currentListeners.forEach {
            try {
                it(this, action)
            } catch (e: Exception) {
                Log.e("LocalProject", "Invocation of LocalProjectActionListener failed", e)
            }
        }
    }

    fun resetCache() {
        val id = projectData.id
        val name = displayName

        calibrationCache = null
    }

    fun setCapturesAlignAttempted(captures: List<Capture>, alignAttempted: Boolean) {
        val ourCaptures = filterOwnCaptures("set align attempted", captures)
        val changedCaptures = ourCaptures.filter { it.capture.alignAttempted != alignAttempted }

        if (changedCaptures.isEmpty()) return

        // Ids no longer present in projectData.captures are skipped here, but the notification
        // below still lists every entry in changedCaptures.
        val mutableCaptures = changedCaptures.mapNotNull { projectData.captures[it.capture.id] }
        mutableCaptures.forEach { it.alignAttempted = alignAttempted }

        notifyListeners(CapturesChanged(changedCaptures))
        flushChanges()
    }

    fun setCapturesSynced(captures: List<Capture>, synced: Boolean) {
        val ourCaptures = filterOwnCaptures("set synced", captures)
        val changedCaptures = ourCaptures.filter { it.capture.synced != synced }

        if (changedCaptures.isEmpty()) return

        val mutableCaptures = changedCaptures.mapNotNull { projectData.captures[it.capture.id] }
        mutableCaptures.forEach { it.synced = synced }

        notifyListeners(CapturesChanged(changedCaptures))
        flushChanges()
    }

    fun filterOwnCaptures(action: String, captures: List<Capture>): ArrayList<Capture> {
        // Identity comparison: a Capture made by another LocalProject instance counts as foreign,
        // even if it is for the same directory.
        val ourCaptures = captures.filterTo(ArrayList()) { it.project === this }

        if (captures.size != ourCaptures.size) {
            Log.w(
                "LocalProject",
                "Trying to $action ${captures.size - ourCaptures.size} captures belonging to another project:"
            )
            Log.w("LocalProject", captures.filter { it.project !== this }.joinToString("\n"))
        }

        return ourCaptures
    }

    fun flushChanges() {
        // Cloned before clearing, so listeners receive the set as it was while new changes can
        // queue again.
        val changes = pendingActions.clone()

        if (changes.isNotEmpty()) {
            pendingActions.clear()

            notifyListeners(PropertyChanged(changes))
        }

        // Each flush cancels the previous pending save, so a burst of changes ends in one save. A
        // save that has already passed its last suspension point may still finish.
        scheduledSave?.cancel()

        scheduledSave = AppScope.launch {
            save()
        }
    }

    suspend fun save(force: Boolean = false) {
        withContext(Dispatchers.IO) {
            // force lets a save run even after delete() has set the deleted flag.
            if (force || !deleted) persist()
        }
    }

    private suspend fun persist() {
        ioLock.readers.withPermit {
            withContext(Dispatchers.IO) {
                lastSaveTime = SystemClock.elapsedRealtime()
            }
        }
        // .temp is cleared after each save. The tempDir getter recreates it on the next access.
        withContext(Dispatchers.IO) {
            File(directory, ".temp").deleteRecursively()
        }
    }

    suspend fun setCover(file: File) {
        withContext(Dispatchers.IO) {
            file.copyTo(File(directory, "cover.png"), overwrite = true)
        }
    }

    suspend fun updateBoundingBox(box: BoundingBox?, isAutomatic: Boolean) {
        withContext(Dispatchers.IO) {
            val file = if (isAutomatic) autoBoxFile else manualBoxFile
            if (isAutomatic) autoBox = box else manualBox = box
            // The file is deleted only when box is null, and the in-memory box is updated first
            // either way.
            if (box == null) file.delete()
        }
    }

    suspend fun delete() {
        if (deleted) return
        // The flag is set before the files go, so saves launched from here on skip persist unless
        // forced. A second call returns at once.
        deleted = true

        withContext(Dispatchers.IO) {
            directory.deleteRecursively()
        }
    }

    suspend fun loadSfm() = withContext(Dispatchers.IO) {
        sfmFile.takeIf { it.exists() }?.readText()
    }

    suspend fun loadPointCloud() = withContext(Dispatchers.IO) {
        pointCloudFile.takeIf { it.exists() }?.readBytes()
    }

    suspend fun importModel(source: File) {
        // The temp file sits inside this project's directory, so the later rename stays on one
        // filesystem. The slow copy runs outside fileMutex, and only the rename is locked.
        val importedFile = withContext(Dispatchers.IO) {
            File.createTempFile("model", ".glb", tempDir)
        }
        withContext(Dispatchers.IO) {
            source.copyTo(importedFile, overwrite = true)
        }

        fileMutex.withLock {
            withContext(Dispatchers.IO) {
                modelDir.mkdirs()
                // The target equals modelFile, so exportMeshFile below picks up the new model.
                importedFile.renameTo(File(modelDir, "model.glb"))
            }
        }

        notifyListeners(ModelChanged(exportMeshFile))
        flushChanges()
    }

    suspend fun exportModel(target: File) {
        // Throws IllegalArgumentException before the lock is taken.
        require(modelFile.exists()) { "Model file doesn't exist" }

        fileMutex.withLock {
            val cleanedFile = File(modelFile.parentFile, "cleaned.glb")
            try {
                val model: GltfModel = GltfLoader(modelFile).use { it.load(modelFile.name) }
                mf_2.a(model, modelFile.parentFile)

                // Only the active scene is kept in the export
                val removedScenes = if (model.scenes.size >= 2) {
                    // Every scene index except the active one is removed. With fewer than two
                    // scenes nothing is removed.
                    model.scenes.indices.filter { it != model.scene }
                } else {
                    emptyList()
                }

                GltfSceneCleaner(tempDir).clean(modelFile, cleanedFile, removedScenes, 0)
                e4_2.e(modelDir, { target }, true, { cleanedFile })
            } finally {
                // NonCancellable lets this cleanup run even when the export was cancelled, where a
                // plain withContext would throw at once.
                withContext(NonCancellable + Dispatchers.IO) {
                    cleanedFile.delete()
                }
            }
        }
    }

    fun getCapture(captureId: String): Capture? =
        projectData.captures[captureId]?.let {
            Capture(this, it, null)
        }

    suspend fun getCaptureList(): List<Capture> =
        ioLock.readers.withPermit {
            projectData.captures.values.map {
                Capture(this@LocalProject, it, null)
            }
        }

    suspend fun getActiveCaptures(): List<Capture> =
        ioLock.readers.withPermit {
            projectData.captures.values.asSequence()
                .filter { !it.deleted }
                .map { Capture(this@LocalProject, it, null) }
                .toList()
        }

    suspend fun getCoverImage(): LocalProjectCover? {
        val coverFile = File(directory, "cover.png")

        // A saved cover.png always takes precedence over capture images.
        if (coverFile.exists()) return LocalProjectCover(coverFile, 0, 6)

        return ioLock.readers.withPermit {
            // Uses the first non-deleted capture in the map's iteration order, and returns null
            // when every capture is deleted or there are none.
            val firstImage = projectData.captures.values.find { !it.deleted } ?: return@withPermit null
            val imageFile = File(directory, "${firstImage.id}.${firstImage.imageExtension}")
            val lowResImageFile = File(directory, "${firstImage.id}_thumb.jpg")

            LocalProjectCover(imageFile, firstImage.rotation ?: 0, 2)
        }
    }

    suspend fun addCapture(
        captureId: String,
        image: Bitmap,
        transform: File?,
        calibration: CameraCalibration?,
        isHeif: Boolean,
        transcode: Boolean,
        writeBitmap: BitmapWriter,
        rotation: Int,
        willHaveMask: Boolean,
        segmenter: MaskSegmenter?,
        saveMaskAsTxt: Boolean,
        maxInputDim: Int
    ) {
        val scaledImage: Bitmap = e_2.c(image, 512)
        val thumbnail: Bitmap = e_2.a(scaledImage, rotation, true)

        val mask: Bitmap? = if (segmenter == null) {
            null
        } else {
            // With saveMaskAsTxt the full image is segmented with its rotation. Otherwise the
            // thumbnail is segmented at rotation 0, the same rotation it is written with below.
            val maskSource = if (saveMaskAsTxt) image else thumbnail
            val maskRotation = if (saveMaskAsTxt) rotation else 0
            segmenter.segment(InputImage.fromBitmap(maskSource, maskRotation))
        }

        val imageExtension = captureMutex.withLock {
            // HEIF is used only when no mask is expected and the writer supports it. The stored
            // extension comes from the file actually written.
            val extension = if (!willHaveMask && writeBitmap.supportsHeif) "heif" else "jpg"
            val imageFile = writeBitmap.write(image, File(directory, "$captureId.$extension"), rotation)

            if (transform != null) {
                val rawFile = File(directory, "$captureId.dng")
                // Throws IllegalStateException when the rename fails. The capture is then never
                // recorded, though the image file already written stays on disk.
                check(transform.renameTo(rawFile)) { "Failed to move RAW image from $transform to $rawFile" }
            }

            writeBitmap.write(thumbnail, File(directory, "${captureId}_thumb.jpg"), 0)

            if (mask != null) {
                writeBitmap.write(mask, File(directory, "$captureId.mask.png"), 0)
            }

            withContext(Dispatchers.IO) {
                // While extras is null the calibration is not kept here.
                extras?.put(captureId, calibration)
            }

            imageFile.extension
        }

        // The thumbnail is recycled only after all writes that use it, so it must not be touched
        // later.
        thumbnail.recycle()

        val capture = LocalProjectDataCapture(
            captureId,
            imageExtension,
            isHeif,
            transcode,
            if (maxInputDim == 0) null else maxInputDim,
            mask != null,
            transform != null,
            false,
            false
        )

        ioLock.writer.withLock {
            // Holding every read permit keeps readers out while the captures change
            withContext(NonCancellable) {
                // NonCancellable keeps this loop from stopping partway. The finally below only
                // covers the try, so permits taken before a cancellation would never be released.
                repeat(100) { ioLock.readers.acquire() }
            }
            try {
                projectData.captures[capture.id] = capture
            } finally {
                // Releases exactly as many permits as were acquired, even if the put throws, so
                // readers are not locked out afterwards.
                repeat(100) { ioLock.readers.release() }
            }
        }

        captureCount.incrementAndGet()
        // anyWithMask stays true once any capture has a mask.
        anyWithMask = anyWithMask || capture.withMask!!

        // Only this notification carries the calibration. getCapture and the list methods build
        // Capture with null.
        notifyListeners(CaptureAdded(Capture(this, capture, calibration)))
        flushChanges()
    }

    override fun toString(): String =
        "LocalProject(id=${projectData.id}, safeName=$displayName, synced=$synced)"
}
