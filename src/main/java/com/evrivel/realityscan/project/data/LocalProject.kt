/*
 * LocalProject ties a project folder on disk to the project data held in memory, and gives file
 * paths for the folder's scan, box and model files. Property setters only queue a change flag in
 * pendingActions. flushChanges then sends the queued flags to listeners as one PropertyChanged and
 * launches a save on appScope, cancelling the save it launched before. Reads of the capture map
 * and each save take a permit from mutexHolder's semaphore. Model import and export share
 * fileMutex so that model.glb is never replaced while it is being read. After delete, saves are
 * skipped unless forced.
 */
package com.evrivel.realityscan.project.data

import android.os.SystemClock
import android.util.Log
import app.camera4.Camera2
import app.camera4.CameraCalibration
import app.camera4.PointCloud
import app.gltf2.GltfReader
import app.onboarding.appScope
import app.undo.GltfSceneCleaner
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.util.ChannelHolder
import com.google.android.gms.internal.measurement.e4_2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import delegate.LocalProjectPropertyDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.io.File
import mesh.ModelFileSource
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.Date
import java.util.EnumSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * One instance per project folder: directory is that folder, and projectData is the in-memory
 * state that the setters below change.
 */
class LocalProject internal constructor(
    val directory: File,
    internal val projectData: LocalProjectData
) {
    companion object {
        /** Reads and writes project.json and modelBox.json. */
        internal val gson: Gson = GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapterFactory(VectorAdapter.FACTORY)
            .registerTypeAdapterFactory(EulerAnglesAdapter.FACTORY)
            .registerTypeAdapterFactory(ProjectStateAdapter.FACTORY)
            .create()

        /**
         * finalisationParams returns this one instance for every project whose data holds no
         * parameters of its own.
         */
        private val DEFAULT_FINALISATION_PARAMS = FinalisationParams()

        /** Creates, loads and hands projects to the workers. */
        val DEFAULT_HELPER = LocalProjectOperations()
    }

    internal val captureMutex by lazy { Mutex() }
    /**
     * Guards model.glb: importModel's rename and exportModel's read both hold it, and each
     * ModelFileSource from modelSource is given it as well.
     */
    internal val fileMutex by lazy { Mutex() }

    val sfmFile = File(directory, "sfm.txt")
    val pointCloudFile = File(directory, "pcd.bin")
    val autoBoxFile = File(directory, "autoBox.rcbox")
    val manualBoxFile = File(directory, "manualBox.rcbox")
    val modelBoxFile = File(directory, "modelBox.json")
    val modelDir = File(directory, "model")
    val modelFile = File(modelDir, "model.glb")

    /**
     * Holds the number of captures that are not deleted. hasCaptures reads it without taking the
     * capture permit.
     */
    val captureCount = AtomicInteger()

    internal val listeners = ArrayList<(LocalProject, LocalProjectAction) -> Unit>()
    /**
     * An EnumSet holds each flag only once, so setting name twice before a flush still sends a
     * single Name change.
     */
    internal val pendingActions = EnumSet.noneOf(LocalProjectAction.Property::class.java)

    /** Readers of the capture map take a permit; addCapture takes them all. */
    internal val mutexHolder = ChannelHolder()

    init {
        // Deleted captures stay in the map, so only the others are counted: three captures with
        // one deleted gives 2.
        captureCount.set(projectData.captures.count { (_, capture) -> !capture.deleted })
    }

    // Setting a property queues its change; flushChanges tells the listeners and saves.
    var created: Date by LocalProjectPropertyDelegate(projectData::created, LocalProjectAction.Property.Created)

    var name: String? by LocalProjectPropertyDelegate(projectData::name, LocalProjectAction.Property.Name)

    var description: String? by LocalProjectPropertyDelegate(
        projectData::description,
        LocalProjectAction.Property.Description
    )

    var synced: Boolean by LocalProjectPropertyDelegate(projectData::synced, LocalProjectAction.Property.Synced)

    var categories: List<Category> by DefaultValueProperty(
        projectData::categories,
        LocalProjectAction.Property.Categories,
        emptyList()
    )

    var tags: List<String> by DefaultValueProperty(projectData::tags, LocalProjectAction.Property.Tags, emptyList())

    /**
     * `private` is back-quoted because it is a Kotlin keyword.
     */
    var isPrivate: Boolean by DefaultValueProperty(
        projectData::`private`,
        LocalProjectAction.Property.Private,
        true
    )

    var exportLink: String? by LocalProjectPropertyDelegate(
        projectData::exportLink,
        LocalProjectAction.Property.ExportLink
    )

    var lastCropTimestamp: Date by DefaultValueProperty(
        projectData::lastCropTimestamp,
        LocalProjectAction.Property.LastCropTimestamp,
        Date(0)
    )

    var lastSketchfabPublishTimestamp: Date by DefaultValueProperty(
        projectData::lastSketchfabPublishTimestamp,
        LocalProjectAction.Property.LastSketchfabPublishTimestamp,
        Date(0)
    )

    var isModelOutdated: Boolean by DefaultValueProperty(
        projectData::modelOutdated,
        LocalProjectAction.Property.ModelOutdated,
        false
    )

    /** Size of the project folder in bytes, as last measured by calculateCurrentSize. */
    var sizeBytes = 0L
        internal set

    /** The aligned captures by id (see runSfmCameraUpdate), with the calibration that a scan gave them. */
    internal var extras: LinkedHashMap<String, CameraCalibration?>? = null
    /** The cameras of sfm.txt, read on first use. */
    internal var cameras: Map<String, Camera2>? = null
    /** The point cloud of pcd.bin, read on first use. */
    internal var thumbnailCache: PointCloud? = null

    /**
     * These boxes are kept in memory; updateBoundingBox sets them, and hasManualBox and
     * hasModelBox also look for the file on disk.
     */
    internal var autoBox: BoundingBox? = null
    internal var manualBox: BoundingBox? = null
    internal var modelBox: BoundingBox? = null

    /**
     * Set once by delete; after that, save writes only when force is true.
     */
    private var deleted = false
    /**
     * The latest save launched by flushChanges. It is cancelled and replaced on each flush, so a
     * burst of flushes usually ends in one save that runs to the end.
     */
    internal var scheduledSave: Job? = null
    /**
     * This is SystemClock.elapsedRealtime in milliseconds since boot, so compare it only with
     * other elapsedRealtime values, not with wall-clock time.
     */
    var lastSaveTime = 0L
        private set
    internal var anyWithMask = false

    val id: String
        get() = projectData.id

    val uuid: UUID
        get() = UUID.fromString(projectData.id.replace(".local", ""))

    val userId: String?
        get() = projectData.userId

    fun hasCaptures(): Boolean = captureCount.get() > 0

    fun hasManualBox(): Boolean = manualBox != null || manualBoxFile.exists()

    fun hasModelBox(): Boolean = modelBox != null || modelBoxFile.exists()

    val hasSupportedProcessBuild: Boolean
        get() = (projectData.processBuild ?: 0) >= 138

    val displayName: String
        get() = name ?: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(created)

    var localState: ProjectState.Local?
        get() = projectData.localState
        set(value) {
            // Setting the same value again changes nothing and queues nothing.
            if (projectData.localState == value) return

            // Only a change to the effective state (local over remote) queues State. Listeners hear
            // of it at the next flushChanges, which this setter does not call.
            val oldState = state
            projectData.localState = value

            val newState = state
            if (oldState == newState) return

            pendingActions += LocalProjectAction.Property.State
        }

    var remoteState: ProjectState.Remote
        get() = projectData.remoteState
        set(value) {
            if (projectData.remoteState == value) return

            // When localState is non-null it wins in state, so a change to remoteState alone
            // leaves state as it was and queues nothing.
            val oldState = state
            projectData.remoteState = value

            val newState = state
            if (oldState == newState) return

            pendingActions += LocalProjectAction.Property.State
        }

    val state: ProjectState
        get() = projectData.localState ?: projectData.remoteState

    val creator: ProjectCreator
        get() = projectData.creator ?: ProjectCreator.ArMode

    val finalisationParams: FinalisationParams
        get() = projectData.finalisationParams ?: DEFAULT_FINALISATION_PARAMS

    /**
     * Each read builds a new ModelFileSource, or gives null while model.glb is missing.
     */
    val modelSource: ModelFileSource?
        get() = modelFile.takeIf { it.exists() }?.let { ModelFileSource(fileMutex, it) }

    val tempDir: File
        get() {
            // The .temp folder is made again on each access if it has gone, for example after a
            // save cleared its contents.
            val file = File(directory, ".temp")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    /**
     * Measures what project.json doesn't hold (the folder's size, the captures with masks, the aligned captures). The
     * repository runs it for every project after loading the list, and before it hands a project out.
     */
    suspend fun initialize() {
        // The folder walk runs on the IO dispatcher; updateAnyWithMask runs after it, in the
        // caller's context.
        withContext(Dispatchers.IO) {
            calculateCurrentSize(this@LocalProject)
        }
        updateAnyWithMask()
    }

    /**
     * This queues no change and tells no listener; the value reaches disk only with a later save.
     */
    fun setFinalisationParams(value: FinalisationParams) {
        projectData.finalisationParams = value
    }

    fun setId(newId: String, markAsSynced: Boolean) {
        if (newId == projectData.id) return

        projectData.id = newId
        // markAsSynced can only set synced to true; a project that is already synced stays synced.
        projectData.synced = projectData.synced || markAsSynced

        pendingActions += LocalProjectAction.Property.ID
        // The flush also sends any other changes queued before, and schedules a save under the new
        // id.
        flushChanges()
    }

    fun addListener(listener: (LocalProject, LocalProjectAction) -> Unit) = synchronized(listeners) {
        listeners.add(listener)
        // Returning Unit makes both methods return Unit rather than the Boolean from add or
        // remove.
        Unit
    }

    fun removeListener(listener: (LocalProject, LocalProjectAction) -> Unit) = synchronized(listeners) {
        listeners.remove(listener)
        Unit
    }

    fun notifyListeners(action: LocalProjectAction) {
        // The copy is made under the lock, and the calls happen outside it, so a listener may add
        // or remove listeners while it is being called.
        val currentListeners = synchronized(listeners) { listeners.toList() }

        currentListeners.forEach {
            // A listener that throws is logged, and the listeners after it are still called.
            try {
                it(this, action)
            } catch (e: Exception) {
                Log.e("LocalProject", "Invocation of LocalProjectActionListener failed", e)
            }
        }
    }

    /**
     * Clearing these makes the next use read sfm.txt and pcd.bin again; the bounding boxes are
     * kept.
     */
    fun resetCache() {
        extras = null
        cameras = null
        thumbnailCache = null
    }

    fun setCapturesAlignAttempted(captures: List<Capture>, alignAttempted: Boolean) {
        val ourCaptures = filterOwnCaptures("set align attempted", captures)
        // Only captures whose flag differs are changed and reported, so repeating a call with the
        // same value neither notifies nor saves.
        val changedCaptures = ourCaptures.filter { it.capture.alignAttempted != alignAttempted }

        if (changedCaptures.isEmpty()) return

        // The change is written to the entries in the project's own map, looked up by id. Ids no
        // longer in the map are skipped, but they are still in the list sent to listeners.
        val mutableCaptures = changedCaptures.mapNotNull { projectData.captures[it.capture.id] }
        mutableCaptures.forEach { it.alignAttempted = alignAttempted }

        // Listeners get CapturesChanged before the flush sends any queued PropertyChanged.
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
        // The check is by identity, so a Capture from another LocalProject object for the same
        // folder is refused too. For example, passing 5 captures of which 3 are ours logs "2
        // captures".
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
        // The clone is what listeners receive; the queue itself is cleared just after.
        val changes = pendingActions.clone()

        if (changes.isNotEmpty()) {
            pendingActions.clear()

            notifyListeners(PropertyChanged(changes))
        }

        // A save is scheduled on every flush, even when no change was queued.
        scheduledSave?.cancel()

        scheduledSave = appScope.launch {
            save()
        }
    }

    suspend fun save(force: Boolean = false) {
        withContext(Dispatchers.IO) {
            if (force || !deleted) persist()
        }
    }

    private suspend fun persist() {
        // Taking a permit keeps the save from running while addCapture holds every permit.
        mutexHolder.semaphore.withPermit {
            withContext(Dispatchers.IO) {
                com.evrivel.realityscan.project.data.save(this@LocalProject)
                // The size is measured after writing, so sizeBytes includes what this save just
                // wrote.
                calculateCurrentSize(this@LocalProject)
                lastSaveTime = SystemClock.elapsedRealtime()
                // What a failed save left in .temp is cleared; the exports that workers write
                // there at the same time stay.
                File(directory, ".temp").listFiles { file -> file.name.startsWith("save") }?.forEach { it.delete() }
            }
        }
    }

    suspend fun setCover(file: File) {
        withContext(Dispatchers.IO) {
            // An existing cover.png is replaced; getCoverImage prefers this file to the first
            // capture's image.
            file.copyTo(File(directory, "cover.png"), overwrite = true)
        }
    }

    suspend fun updateBoundingBox(box: BoundingBox?, isAutomatic: Boolean) {
        withContext(Dispatchers.IO) {
            // A non-null box is only kept in memory here, and no file is written. A null box also
            // deletes its file, so hasManualBox turns false for the manual box.
            val file = if (isAutomatic) autoBoxFile else manualBoxFile
            if (isAutomatic) autoBox = box else manualBox = box
            if (box == null) file.delete()
        }
    }

    suspend fun delete() {
        // A second call returns at once. The flag is set before the folder is removed, so later
        // saves are skipped.
        if (deleted) return
        deleted = true

        withContext(Dispatchers.IO) {
            directory.deleteRecursively()
        }
    }

    suspend fun loadSfm() = withContext(Dispatchers.IO) {
        // Returns null when sfm.txt is missing; readText decodes the file as UTF-8.
        sfmFile.takeIf { it.exists() }?.readText()
    }

    suspend fun loadPointCloud() = withContext(Dispatchers.IO) {
        pointCloudFile.takeIf { it.exists() }?.readBytes()
    }

    suspend fun importModel(source: File) {
        val importedFile = withContext(Dispatchers.IO) {
            // The name starts with "model", not "save", so a save running at the same time does
            // not delete this file from .temp.
            File.createTempFile("model", ".glb", tempDir)
        }
        try {
            withContext(Dispatchers.IO) {
                // The slow copy runs outside fileMutex; the lock is held only for the rename into
                // model/, so readers are blocked only briefly.
                source.copyTo(importedFile, overwrite = true)
            }

            fileMutex.withLock {
                withContext(Dispatchers.IO) {
                    modelDir.mkdirs()
                    importedFile.renameTo(File(modelDir, "model.glb"))
                }
            }
        } finally {
            // NonCancellable makes sure the temporary file is deleted even when the import is
            // cancelled. After a successful rename, the file no longer exists at that path and
            // delete does nothing.
            withContext(NonCancellable + Dispatchers.IO) {
                importedFile.delete()
            }
        }

        // Listeners get a fresh source for the new model.glb.
        notifyListeners(ModelChanged(modelSource))
        flushChanges()
    }

    suspend fun exportModel(target: File) {
        // require throws IllegalArgumentException when there is no model to export.
        require(modelFile.exists()) { "Model file doesn't exist" }

        fileMutex.withLock {
            // fileMutex is held for the whole export, so an import cannot replace model.glb
            // between the read and the cleaning.
            val cleanedFile = File(modelFile.parentFile, "cleaned.glb")
            try {
                val model: GltfModel = GltfReader(modelFile).use { it.load(modelFile.name) }

                // Only the active scene is kept in the export
                val removedScenes = if (model.scenes.size >= 2) {
                    model.scenes.indices.filter { it != model.scene }
                } else {
                    emptyList()
                }

                GltfSceneCleaner(tempDir).filterScenes(modelFile, cleanedFile, removedScenes, 0)
                e4_2.e(modelDir, { FileOutputStream(target) }, true) { ProjectFileFunction(cleanedFile, 0)(it) as String? }
            } finally {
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
        mutexHolder.semaphore.withPermit {
            // Deleted captures are included here; getActiveCaptures leaves them out, matching
            // captureCount.
            projectData.captures.values.map {
                Capture(this@LocalProject, it, null)
            }
        }

    suspend fun getActiveCaptures(): List<Capture> =
        mutexHolder.semaphore.withPermit {
            projectData.captures.values.asSequence()
                .filter { !it.deleted }
                .map { Capture(this@LocalProject, it, null) }
                .toList()
        }

    suspend fun getCoverImage(): LocalProjectCover? {
        val coverFile = File(directory, "cover.png")

        if (coverFile.exists()) return LocalProjectCover(coverFile)

        return mutexHolder.semaphore.withPermit {
            // The first capture that is not deleted, in the map's iteration order, gives the
            // cover. With none, the result is null.
            val firstImage = projectData.captures.values.find { !it.deleted } ?: return@withPermit null
            val imageFile = File(directory, "${firstImage.id}.${firstImage.imageExtension}")
            val lowResImageFile = File(directory, "${firstImage.id}_thumb.jpg")

            // A capture with no rotation is shown unrotated (0).
            LocalProjectCover(imageFile, firstImage.rotation ?: 0)
        }
    }

    /**
     * The name shown is displayName, which falls back to the creation date.
     */
    override fun toString(): String =
        "LocalProject(id=${projectData.id}, safeName=$displayName, synced=$synced)"
}
