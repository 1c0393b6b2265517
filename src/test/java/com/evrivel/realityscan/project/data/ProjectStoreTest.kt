/*
 * Exercises the local project store through ProjectRepository on Robolectric's external files
 * folder. Projects are created there or written as project.json plus capture files, changed
 * through LocalProject and its helper lambdas, then read back by a new repository to check what
 * was stored. Saves started by flushChanges run on the main looper, so flushAndWait idles it until
 * lastSaveTime moves. Listeners collect LocalProjectAction events to check which changes are
 * reported and in which order. Further tests cover migration of older files, skipping of
 * unreadable folders, deletion markers, bounding boxes, and ZIP export of a project folder and of
 * a model.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.gltf2.GltfReader
import app.gltf2.copyStreamCoroutine
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import java.util.zip.ZipFile
import app.collect.directionVector
import app.collect.vector3
import com.google.gson.Gson
import com.evrivel.realityscan.model.BoundingBox
import geometry.EulerAngles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProjectStoreTest {
    /**
     * Each test gets the Robolectric application of its own run.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * ProjectRepository finds the folders written under this directory, so writeProject places
     * them here.
     */
    private val root: File get() = context.getExternalFilesDir("projects")!!

    /** Runs the save that flushChanges schedules on the main thread. */
    private fun LocalProject.flushAndWait() {
        // The save counts as done once lastSaveTime differs from this value.
        val before = lastSaveTime
        flushChanges()
        val deadline = System.currentTimeMillis() + 5000
        // Gives up after 5 s without failing; a save that never ran shows in the test's later
        // asserts.
        while (lastSaveTime == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** A project folder as the app writes it: project.json plus one image and thumbnail a capture. */
    private fun writeProject(id: String, json: String, folder: String = id, captures: List<String> = emptyList()): File =
        File(root, folder).apply {
            // The folder name defaults to the id; olderFilesAreMigrated passes another to check
            // the rename.
            mkdirs()
            File(this, "project.json").writeText(json)
            // Each capture gets <id>.jpg and <id>_thumb.jpg, both of which deleteCaptures must
            // remove.
            captures.forEach { File(this, "$it.jpg").writeText("jpg"); File(this, "${it}_thumb.jpg").writeText("t") }
        }

    /**
     * rot 90 loads as the capture's rotation; del true marks a capture that stays in the JSON but
     * is not active.
     */
    private fun captureJson(id: String, deleted: Boolean = false) =
        """{"id":"$id","ext":"jpg","ml":true,"ac":false,"rot":90,"mask":false,"raw":false,"sn":true,"aa":false,"del":$deleted}"""

    @Test
    fun createRenameAndReload() = runBlocking {
        // The scan hands the account id; the project has no name until it is renamed.
        val project = ProjectRepository(context).createProject("user1", ProjectCreator.ProMode)
        assertNull(project.name)
        // A project created on the device has an id ending in .local.
        assertTrue(project.id.endsWith(".local"))

        // The list's rename dialog hands the new name to this function.
        ProjectRenameFunction(project, 1)("Blue vase")
        // The rename lives only in memory until flushAndWait stores it.
        project.flushAndWait()

        // A new repository reads from disk, so these asserts check what the save wrote.
        val reloaded = ProjectRepository(context).findProjectById(project.id)!!
        assertEquals("Blue vase", reloaded.name)
        assertEquals("user1", reloaded.userId)
        assertEquals(ProjectCreator.ProMode, reloaded.creator)
        assertEquals(ActiveState, reloaded.state)
        // The date is stored to the second.
        assertEquals(project.created.time / 1000, reloaded.created.time / 1000)
    }

    @Test
    fun capturesLoadAndDelete() = runBlocking {
        val id = "${UUID.randomUUID()}.local"
        val json = """{"id":"$id","created":"2024-05-01T10:00:00Z","name":"Shoe","remoteState":{"state":"Active"},
            "synced":false,"captures":{"a":${captureJson("a")},"b":${captureJson("b")},"c":${captureJson("c", true)}}}"""
        // c is in the JSON with del true but gets no files; only a and b have images and
        // thumbnails.
        writeProject(id, json, captures = listOf("a", "b"))
        val project = ProjectRepository(context).findProjectById(id)!!
        // Count 2: the deleted c is left out.
        assertEquals(2, project.captureCount.get())
        val active = project.getActiveCaptures()
        assertEquals(listOf("a", "b"), active.map { it.capture.id })
        assertEquals(90, active[0].capture.rotation)
        // The cover is the first active capture's image.
        assertEquals(File(project.directory, "a.jpg"), project.getCoverImage()!!.file)

        val events = ArrayList<LocalProjectAction>()
        project.addListener { _, action -> events += action }
        val size = project.sizeBytes
        // Deleting a removes its image and thumbnail at once and sends one CapturesRemoved event;
        // the size is updated only when the save runs.
        project.deleteCaptures(listOf(active[0]))
        assertFalse(File(project.directory, "a.jpg").exists())
        assertFalse(File(project.directory, "a_thumb.jpg").exists())
        assertEquals(1, project.captureCount.get())
        assertEquals(listOf("a"), (events.single() as CapturesRemoved).captures.map { it.capture.id })
        project.flushAndWait()
        // The save measures the folder again.
        assertTrue(project.sizeBytes < size)

        val reloaded = ProjectRepository(context).findProjectById(id)!!
        assertEquals(listOf("b"), reloaded.getActiveCaptures().map { it.capture.id })
        // With a gone, b becomes the cover.
        assertEquals(File(project.directory, "b.jpg"), reloaded.getCoverImage()!!.file)
    }

    @Test
    fun camerasOfSfmMarkTheirCapturesAligned() = runBlocking {
        // Writes a camera file named after its cameras (a and b give sfmab.txt): "RSv2," plus a
        // JSON string array in which each camera is its name followed by the same 14 values.
        fun sfm(vararg names: String) = File(context.cacheDir, "sfm${names.joinToString("")}.txt").apply {
            writeText("RSv2," + Gson().toJson(names.flatMap { listOf(it, "1", "0", "0", "0", "1", "0", "0", "0", "1", "0", "0", "0", "1", "1.2") }))
        }
        // Three captures that took part in an alignment whose cameras name a and b.
        val id = "${UUID.randomUUID()}.local"
        // Each capture's aa is switched to true.
        val captures = listOf("a", "b", "c").joinToString(",") { "\"$it\":" + captureJson(it).replace("\"aa\":false", "\"aa\":true") }
        val folder = writeProject(id, """{"id":"$id","created":"2024-05-01T10:00:00Z","remoteState":{"state":"Active"},"captures":{$captures}}""",
            captures = listOf("a", "b", "c"))
        // Stored as the folder's sfm.txt, which loading reads to set align status: captures named
        // by a camera get Success, the rest Fail.
        sfm("a", "b").copyTo(File(folder, "sfm.txt"))
        val project = ProjectRepository(context).findProjectById(id)!!
        assertEquals(listOf(CaptureAlign.Success, CaptureAlign.Success, CaptureAlign.Fail), project.getCaptureList().map { it.alignStatus })

        // The next alignment's cameras name a and c.
        val events = ArrayList<LocalProjectAction>()
        project.addListener { _, action -> events += action }
        // Moving to cameras a and c: a stays Success, b turns to Fail, c to Success.
        project.moveCameras(sfm("a", "c"))
        assertEquals(listOf(CaptureAlign.Success, CaptureAlign.Fail, CaptureAlign.Success), project.getCaptureList().map { it.alignStatus })
        // The camera map comes first, then CapturesChanged naming only the captures whose status
        // changed, b and c.
        assertEquals(setOf("a", "c"), (events[0] as CameraMapEvent).cameras!!.keys)
        assertEquals(listOf("b", "c"), (events[1] as CapturesChanged).captures.map { it.capture.id })
    }

    @Test
    fun localStateTakesPrecedenceAndChangesAreReported() = runBlocking {
        val project = ProjectRepository(context).createProject("Cup", ProjectCreator.ArMode)
        val changes = ArrayList<Set<LocalProjectAction.Property>>()
        // Each save measures the folder and reports its size on its own.
        project.addListener { _, action -> if (action is PropertyChanged && LocalProjectAction.Property.SizeBytes !in action.properties) changes += action.properties.toSet() }

        // The listener skips events that include SizeBytes. Expected reports: State to Finalizing
        // (1), then to Downloading through localState (2).
        project.remoteState = FinalizingState(0.5f)
        project.flushAndWait()
        project.localState = DownloadingState(null)
        project.flushAndWait()
        assertEquals(DownloadingState(null), project.state)
        // Hidden behind the local state: the effective state doesn't change, nothing is reported.
        project.remoteState = CompleteState
        // Remote Complete is hidden behind Downloading, so the count stays at 2.
        project.flushAndWait()
        assertEquals(2, changes.size)
        project.localState = null
        // Both changes are saved in one flush and reported together as State and ModelOutdated.
        project.isModelOutdated = true
        project.flushAndWait()
        assertEquals(CompleteState, project.state)
        assertEquals(setOf(LocalProjectAction.Property.State, LocalProjectAction.Property.ModelOutdated), changes.last())

        // The reload shows remoteState, the cleared localState and the outdated flag were all
        // stored.
        val reloaded = ProjectRepository(context).findProjectById(project.id)!!
        assertEquals(CompleteState, reloaded.remoteState)
        assertNull(reloaded.localState)
        assertTrue(reloaded.isModelOutdated)
    }

    @Test
    fun olderFilesAreMigrated() = runBlocking {
        // Older files have the alternate state names, only `state`, and a folder named otherwise.
        val id = "${UUID.randomUUID()}"
        // Stored in folder old with only a state of Downloading at 0.25.
        writeProject(id, """{"id":"$id","created":"2023-01-02T03:04:05Z","state":{"state":"Downloading","progress":0.25},"captures":{}}""", folder = "old")
        val finalizing = "${UUID.randomUUID()}"
        writeProject(finalizing, """{"id":"$finalizing","created":"2023-01-02T03:04:05Z","remoteState":{"state":"Finalizing"},"captures":{}}""")

        val projects = ProjectRepository(context).copyProjects()
        val migrated = projects.single { it.id == id }
        // The old state is split: Downloading with its progress becomes localState, and the remote
        // state is taken as Complete.
        assertEquals(DownloadingState(0.25f), migrated.localState)
        assertEquals(CompleteState, migrated.remoteState)
        // The folder is renamed to the id.
        assertEquals(File(root, id), migrated.directory)
        assertFalse(File(root, "old").exists())
        // Finalizing without progress loads as FinalizingState(null).
        assertEquals(FinalizingState(null), projects.single { it.id == finalizing }.state)
    }

    @Test
    fun removedProjectsAreGoneAfterRestart() = runBlocking {
        val repository = ProjectRepository(context)
        val kept = repository.createProject("Kept", ProjectCreator.ArMode).also { it.flushAndWait() }
        val removed = repository.createProject("Removed", ProjectCreator.ArMode).also { it.flushAndWait() }
        // A folder marked for deletion whose delete was cut short.
        val marked = writeProject("marked", """{"id":"marked","created":"2023-01-02T03:04:05Z","remoteState":{"state":"Active"},"captures":{}}""")
        // A .delete file inside the folder marks it for removal.
        File(marked, ".delete").createNewFile()

        // removeProject deletes the folder at once and drops the project from the list.
        repository.removeProject(removed)
        assertFalse(removed.directory.exists())
        assertEquals(listOf(kept.id), repository.copyProjects().map { it.id })

        // A new repository, as after a restart, lists only kept and deletes the marked folder.
        assertEquals(listOf(kept.id), ProjectRepository(context).copyProjects().map { it.id })
        assertFalse(marked.exists())
    }

    @Test
    fun brokenProjectsAreSkippedAndKept() = runBlocking {
        val good = "${UUID.randomUUID()}"
        // The stored name Processed loads as CompleteState.
        writeProject(good, """{"id":"$good","created":"2023-01-02T03:04:05Z","remoteState":{"state":"Processed"},"captures":{}}""")
        // Four kinds of broken folder: JSON cut off, no captures key, an unknown state name, and a
        // folder with no project.json.
        val broken = listOf(
            writeProject("corrupt", """{"id":"corrupt","created":"2023-01"""),
            writeProject("nocaptures", """{"id":"nocaptures","created":"2023-01-02T03:04:05Z","remoteState":{"state":"Active"}}"""),
            writeProject("badstate", """{"id":"badstate","created":"2023-01-02T03:04:05Z","remoteState":{"state":"Lost"},"captures":{}}"""),
            File(root, "empty").apply { mkdirs() },
        )

        // Only good loads; the rest are skipped without an error.
        val projects = ProjectRepository(context).copyProjects()
        assertEquals(listOf(good), projects.map { it.id })
        assertEquals(CompleteState, projects.single().state)
        // Every broken folder stays on disk; for empty, File(it, ".") exists exactly when the
        // folder does.
        assertTrue(broken.all { File(it, if (it.name == "empty") "." else "project.json").exists() })
    }

    @Test
    fun boxesPersist() = runBlocking {
        val project = ProjectRepository(context).createProject("Box", ProjectCreator.ArMode)
        project.flushAndWait()
        // Three boxes: an automatic unit box, a manual one moved, scaled and turned 30 degrees,
        // and a cylinder for the crop.
        val auto = BoundingBox(BoundingBox.Shape.Box, vector3(0f, 0f, 0f), directionVector(1f, 1f, 1f), EulerAngles.ZERO)
        val manual = BoundingBox(BoundingBox.Shape.Box, vector3(0.5f, 1f, -2f), directionVector(1f, 2f, 3f), EulerAngles(0f, 30f, 0f))
        val crop = BoundingBox(BoundingBox.Shape.Cylinder, vector3(0f, 1f, 0f), directionVector(2f, 2f, 2f), EulerAngles.ZERO)
        // Written as XML to autoBoxFile; with no manual box yet it is the default box.
        project.autoBoxFile.writeBytes(app.capture2.BoundingBoxConverter.toXmlBytes(auto))
        assertEquals(auto, getDefaultBoundingBoxWithIO(project))
        val events = ArrayList<LocalProjectAction>()
        project.addListener { _, action -> events += action }
        // Writing the manual box and saving the crop each send one event; the save's
        // PropertyChanged events are filtered out below.
        ProjectFileLambda(project).writeBoundingBox(manual)
        SaveBoundingBoxLambda(project, crop, true).saveModelBox()
        project.flushAndWait()
        assertEquals(listOf(BoundingBoxChanged(manual, true, true), ModelBoundingBoxChanged(crop, true)), events.filter { it !is PropertyChanged })

        val reloaded = ProjectRepository(context).findProjectById(project.id)!!
        // The manual box takes precedence over the automatic one.
        assertEquals(manual, getDefaultBoundingBoxWithIO(reloaded))
        assertEquals(crop, getModelBoxWithIo(reloaded))
        // Saving the crop sets lastCropTimestamp, which is stored too.
        assertTrue(reloaded.lastCropTimestamp.time > 0)
    }

    @Test
    fun projectFolderExportsAsZip() = runBlocking {
        val project = ProjectRepository(context).createProject("Export me", ProjectCreator.ArMode)
        project.flushAndWait()
        File(project.directory, "a.jpg").writeText("jpg")
        // model.glb goes into the model subfolder, so the ZIP must keep paths relative to the
        // project folder.
        File(project.modelDir.apply { mkdirs() }, "model.glb").writeText("glb")
        val zip = File(context.cacheDir, "export.zip")

        // The list's context menu hands the chosen document to this.
        LocalProject.DEFAULT_HELPER.exportProject(context, project.id, Uri.fromFile(zip))
        val deadline = System.currentTimeMillis() + 10000
        // The export runs as WorkManager work tagged with the project id; this waits up to 10 s
        // for all such work to finish, running the main looper meanwhile.
        while (WorkManager.getInstance(context).getWorkInfosByTag(project.id).get().any { !it.state.isFinished } &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val info = WorkManager.getInstance(context).getWorkInfosByTag(project.id).get().single()
        // On failure the message shows the work's output data.
        assertEquals(info.outputData.toString(), WorkInfo.State.SUCCEEDED, info.state)
        // Folders have entries of their own (ending in '/').
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name }.filterNot { it.endsWith("/") }.toSet() }
        assertEquals(setOf("project.json", "a.jpg", "model/model.glb"), names)
    }

    @Test
    fun modelExportKeepsTheActiveScene() = runBlocking {
        val project = ProjectRepository(context).createProject("Model", ProjectCreator.ArMode)
        // A model with two scenes that show one triangle each, the second one active.
        val glb = File(context.cacheDir, "in.glb")
        // 48 bytes: three vertices (0,0,0), (1,0,0) and (0,1,0) as nine little-endian floats in
        // bytes 0–35, then indices 0, 1, 2 as three ints in bytes 36–47.
        val data = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN)
            .putFloat(0f).putFloat(0f).putFloat(0f).putFloat(1f).putFloat(0f).putFloat(0f).putFloat(0f).putFloat(1f).putFloat(0f)
            .putInt(0).putInt(1).putInt(2).array()
        val bin = File(context.cacheDir, "in.bin").apply { writeBytes(data) }
        copyStreamCoroutine(glb, bin, GltfModel(scene = 1).apply {
            materials += GltfMaterial()
            // The views split the buffer at byte 36; in glTF, 34962 and 34963 are the vertex and
            // index buffer targets.
            bufferViews += GltfBufferView(0, 0, 36, null, 34962)
            bufferViews += GltfBufferView(0, 36, 12, null, 34963)
            // In glTF, 5126 is float and 5125 unsigned int; min and max bound the three vertices.
            accessors += GltfAccessor(0, null, 5126, 3, "VEC3", listOf(0f, 0f, 0f), listOf(1f, 1f, 0f))
            accessors += GltfAccessor(1, null, 5125, 3, "SCALAR")
            // glTF mode 4 draws triangles.
            meshes += GltfMesh("m", mutableListOf(GltfMeshPrimitive(4, linkedMapOf("POSITION" to 0), 1, 0)))
            // Pass i adds node i, with an identity matrix and mesh 0, and a scene holding only
            // that node; scene = 1 makes the second scene active.
            repeat(2) {
                nodes += GltfNode(null, 0, floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
                scenes += GltfScene(mutableListOf(it))
            }
            buffers += GltfBuffer(48, null)
        })
        val events = ArrayList<LocalProjectAction>()
        project.addListener { _, action -> events += action }
        // Importing sends exactly one ModelChanged event.
        project.importModel(glb)
        assertTrue(events.single() is ModelChanged)

        val zip = File(context.cacheDir, "model.zip")
        // The model inside the exported ZIP must keep only one scene.
        project.exportModel(zip)
        ZipFile(zip).use { z ->
            // The original model is replaced by the cleaned one under the same name.
            assertEquals(listOf("model.glb"), z.entries().toList().map { it.name })
            val out = File(context.cacheDir, "out.glb").apply { writeBytes(z.getInputStream(z.getEntry("model.glb")).readBytes()) }
            assertEquals(1, GltfReader(out).use { it.load(out.name) }.scenes.size)
        }
    }
}
