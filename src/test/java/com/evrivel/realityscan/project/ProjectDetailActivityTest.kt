package com.evrivel.realityscan.project

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.Switch
import app.collect.directionVector
import app.collect.vector3
import app.dravitix.VertexSelector
import app.gltf2.GltfReader
import app.gltf2.copyStreamCoroutine
import app.onboarding.getPrefs
import app.project.ui.ProjectDetailState
import app.scan.ui.ProjectDetailControlsBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class ProjectDetailActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val root: File get() = context.getExternalFilesDir("projects")!!

    // A strip of four triangles over x = -1..1, y = -1..1 at z = 0; a second scene (an edit) holds its left half.
    private val strip = floatArrayOf(-1f, -1f, 0f, 0f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 0f, 1f, 0f, 1f, 1f, 0f)
    private val stripIndices = intArrayOf(0, 1, 4, 0, 4, 3, 1, 2, 5, 1, 5, 4)

    /** A project folder as the app writes it, in remote [state], with a model of [scenes] scenes when [model]. */
    private fun writeProject(state: String, model: Boolean, scenes: Int = 1): String {
        val id = "${UUID.randomUUID()}.local"
        val dir = File(root, id).apply { mkdirs() }
        File(dir, "project.json").writeText(
            """{"id":"$id","created":"2024-05-01T10:00:00Z","name":"Teapot","remoteState":$state,"processBuild":219,"synced":false,"captures":{}}""")
        if (model) writeModel(File(dir, "model").apply { mkdirs() }, scenes)
        return id
    }

    private fun writeModel(dir: File, scenes: Int) {
        val bin = ByteArrayOutputStream()
        val model = GltfModel(scene = scenes - 1)
        model.materials += GltfMaterial()
        fun add(data: ByteArray, target: Int, accessor: (Int) -> GltfAccessor): Int {
            model.bufferViews += GltfBufferView(0, bin.size(), data.size, null, target)
            bin.write(data)
            model.accessors += accessor(model.bufferViews.lastIndex)
            return model.accessors.lastIndex
        }
        val p = add(bytes(strip.size) { it.asFloatBuffer().put(strip) }, 34962) {
            GltfAccessor(it, null, 5126, strip.size / 3, "VEC3", listOf(-1f, -1f, 0f), listOf(1f, 1f, 0f))
        }
        for (scene in 0 until scenes) {
            val indices = if (scene == 0) stripIndices else stripIndices.copyOf(6)
            val i = add(bytes(indices.size) { it.asIntBuffer().put(indices) }, 34963) {
                GltfAccessor(it, null, 5125, indices.size, "SCALAR")
            }
            model.meshes += GltfMesh("m$scene", mutableListOf(GltfMeshPrimitive(4, linkedMapOf("POSITION" to p), i, 0)))
            model.nodes += GltfNode(null, model.meshes.lastIndex, floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
            model.scenes += GltfScene(mutableListOf(model.nodes.lastIndex))
        }
        model.buffers += GltfBuffer(bin.size(), null)
        val binFile = File(dir, "model.bin").apply { writeBytes(bin.toByteArray()) }
        runBlocking { copyStreamCoroutine(File(dir, "model.glb"), binFile, model) }
        binFile.delete()
    }

    private fun bytes(count: Int, fill: (ByteBuffer) -> Unit): ByteArray =
        ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN).also(fill).array()

    /** Lets the main looper and the background work run until [done]. */
    private fun settle(done: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens the detail screen of project [id] on Wi-Fi. No GL thread runs here, so what waits for
     * it (the model upload, the view cube) is cancelled, as the screen's end would.
     */
    private fun open(id: String): ProjectDetailActivity {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val intent = Intent(context, ProjectDetailActivity::class.java).putExtra("ProjectDetailActivity.project_id", id)
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, intent).setup().get()
        settle { activity.localProject != null }
        settle { activity.renderContext.runningJobs.size >= (if (activity.state.page == ProjectDetailState.Page.Ready) 2 else 1) }
        releaseGl(activity)
        return activity
    }

    /** Cancels the work waiting for the GL thread; the cancelled work then ends on the GL queue. */
    private fun releaseGl(activity: ProjectDetailActivity) {
        activity.renderContext.runningJobs.toList().forEach { it.cancel() }
        repeat(3) {
            while (true) (activity.renderContext.commandQueue.queue.poll() ?: break).run()
            settle { activity.renderContext.commandQueue.queue.isEmpty() }
        }
    }

    private fun scenes(file: File) = runBlocking { GltfReader(file).use { it.readUri(file.name) } }.let { it.scenes.size to it.scene }

    @Test
    fun infoPanelShowsTheStepOfEachState() {
        val ids = listOf(
            writeProject("""{"state":"Finalizing","progress":0.42}""", model = false),
            writeProject("""{"state":"Active"}""", model = false),
            writeProject("""{"state":"Complete"}""", model = true),
            writeProject("""{"state":"Complete"}""", model = false),
        )
        val processing = open(ids[0])
        assertEquals(ProjectDetailState.Page.Processing(0.42f), processing.state.page)
        assertEquals("Step 2 of 3", processing.state.infoStep)
        assertEquals(420, processing.state.infoProgress)
        assertEquals(420, processing.binding.detailBinding.progressBar.progress)
        // The model panels stay hidden while the project is processed.
        assertEquals(-1, processing.state.activePanel)

        val unprocessed = open(ids[1])
        assertEquals(ProjectDetailState.Page.Unprocessed, unprocessed.state.page)
        assertEquals(context.getString(R.string.action_takeMorePics), unprocessed.state.infoButton2!!.first)

        // A complete project whose model is here shows the model with its edit panel.
        val complete = open(ids[2])
        assertEquals(ProjectDetailState.Page.Ready, complete.state.page)
        assertNull(complete.state.infoTitle)
        assertEquals(0, complete.state.activePanel)
        // The screen's binding follows the view model: the title bar shows the project's name.
        assertEquals("Teapot", complete.binding.titleBar.text.toString())
        // Without a model it offers the download.
        val notDownloaded = open(ids[3])
        assertEquals(ProjectDetailState.Page.DownloadReady, notDownloaded.state.page)
        assertEquals(context.getString(R.string.projectDetail_download_button), notDownloaded.state.infoButton!!.first)
    }

    @Test
    fun ratingIsSavedAndFeedbackCopiesTheProjectId() {
        val id = writeProject("""{"state":"Complete"}""", model = true)
        val activity = open(id)
        // Thumbs down opens the fault switches.
        activity.binding.listBinding.negativeButton.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<Switch>(R.id.switchPartsMissing).performClick()
        val saved = activity.getPrefs().getProjectRating(id)!!
        assertFalse(saved.positive)
        assertTrue(saved.partsMissing)
        assertFalse(saved.poorQuality)
        popup.findViewById<android.view.View>(R.id.textViewGiveFeedback).performClick()
        val clip = context.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(id, clip.getItemAt(0).text)
        // A second screen reads the stored rating.
        assertTrue(open(id).state.rating!!.partsMissing)
    }

    @Test
    fun exportSharesZipWithTheModel() {
        val activity = open(writeProject("""{"state":"Complete"}""", model = true))
        // The export-model button of the edit panel.
        activity.binding.toolbarBinding.viewOnSketchfabButton.performClick()
        settle { !activity.state.modelExporting }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", send.type)
        val zip = context.getExternalFilesDir("shared")!!.listFiles()!!.single()
        ZipFile(zip).use { file -> assertTrue(file.entries().toList().any { it.name.endsWith(".glb") }) }
        zip.delete()
        // FileProvider keeps the roots it resolved (this test's folders) for the whole JVM.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun meshToolsDeleteAndUndoThroughTheScreen() {
        val activity = open(writeProject("""{"state":"Complete"}""", model = true))
        activity.state.meshTools = true
        releaseGl(activity)
        val undo = activity.undoManager!!
        // The right column of vertices (x = 1) is selected.
        select(activity, RectF(0.25f, -1f, 1f, 1f))
        assertEquals(setOf(2L, 5L), undo.meshData.selectedNodes)
        // Delete (it needs a selection), then undo.
        activity.binding.dialogBinding.buttonTwo.performClick()
        settle { undo.meshData.deletedNodes.isNotEmpty() }
        releaseGl(activity)
        assertEquals(setOf(2L, 5L), undo.meshData.deletedNodes)
        activity.binding.dialogBinding.buttonSeven.performClick()
        settle { undo.meshData.deletedNodes.isEmpty() }
        assertTrue(undo.meshData.deletedNodes.isEmpty())
        assertEquals(setOf(2L, 5L), undo.meshData.selectedNodes)
    }

    @Test
    fun meshToolsApplyKeepsTheDeletionBeforeANewSelectionOrAfterUndoAndRedo() {
        // The projects are all written before the first screen reads the project list.
        val ids = List(2) { writeProject("""{"state":"Complete"}""", model = true) }
        for ((id, redo) in ids.zip(listOf(false, true))) {
            val activity = open(id)
            activity.state.meshTools = true
            releaseGl(activity)
            val undo = activity.undoManager!!
            // Nothing is shown here (no GL thread), so nothing waits for it.
            undo.listener = null
            undo.sessionSaver = null
            val controls = activity.binding.dialogBinding as ProjectDetailControlsBinding
            // The right column is deleted; then the left column is selected, or the delete is undone and redone.
            select(activity, RectF(0.25f, -1f, 1f, 1f))
            controls.buttonTwo.performClick()
            settle { undo.meshData.deletedNodes.isNotEmpty() }
            if (redo) {
                controls.buttonSeven.performClick()
                settle { undo.meshData.deletedNodes.isEmpty() }
                controls.buttonThree.performClick()
                settle { undo.meshData.deletedNodes.isNotEmpty() }
            } else {
                select(activity, RectF(-1f, -1f, -0.25f, 1f))
            }
            controls.confirmButton.performClick()
            settle { !activity.state.meshTools }
            // The model gets a scene of the strip less its right column, cut at x = 0.5 into 5 triangles.
            val file = activity.localProject!!.modelFile
            assertEquals(2 to 1, scenes(file))
            assertEquals(5, runBlocking { GltfReader(file).use { mf_2.b(it.readUri(file.name)) } })
        }
    }

    /** Launches the selection of [rect] on the strip seen down -z; the selection display waits for the GL thread. */
    private fun select(activity: ProjectDetailActivity, rect: RectF) {
        val camera = OrthoCamera().apply {
            setFrustum(1f, 1f, 0.1f, 100f)
            updateLookAt(vector3(0f, 0f, 0f), directionVector(0f, 0f, 5f), directionVector(0f, 1f, 0f))
            setScale(4f)
            update()
        }
        activity.lifecycleScope.launch { activity.apply(SelectionOperation.SET, VertexSelector(camera, rect)) }
        settle { activity.undoManager!!.meshData.selectedNodes.isNotEmpty() }
    }

    @Test
    fun restoreOriginalKeepsOnlyTheFirstScene() {
        val id = writeProject("""{"state":"Complete"}""", model = true, scenes = 2)
        val activity = open(id)
        val model = activity.localProject!!.modelFile
        assertEquals(2 to 1, scenes(model))
        activity.restoreOriginalModel(false)
        // A dialog asks first.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle { activity.state.modelPolygonCount != null }
        assertEquals(1 to 0, scenes(model))
        assertEquals(4, activity.state.modelPolygonCount)
    }
}
