package com.evrivel.realityscan.project.data

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.gltf2.GltfReader
import app.scan.ui.ProcessSettingsBinding
import com.evrivel.realityscan.project.ProjectProcessActivity
import java.util.zip.ZipInputStream
import org.robolectric.Robolectric
import app.net.ServerSettings
import app.capture2.ActionResult
import app.capture2.PoseParser
import geometry.Quaternion
import app.ui.toSnapshotData
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import java.io.File
import java.util.Collections
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.ucs.UcsStandIn

/** Cloud processing from the upload to the downloaded model, against the local service stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudProcessingTest {
    /**
     * A getter rather than a stored value, so every access returns the application Robolectric set
     * up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp
    private val context: Context get() = app
    /**
     * Set in signIn and stopped in stop; lateinit, so any use before signIn throws.
     */
    private lateinit var server: UcsStandIn

    /** WorkManager is held statically; each test's app gets its own. */
    private fun resetWorkManager() = listOf("sDefaultInstance", "sDelegatedInstance").forEach {
        // Reflection nulls both private static fields; otherwise the initialize call in signIn
        // would meet the instance made for an earlier test's application.
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun signIn() = runBlocking {
        // Sends Robolectric's log output to the console so app logging shows in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out
        resetWorkManager()
        // Must come after the reset, so the cleared statics are filled with an instance bound to
        // this test's application, with a default configuration.
        WorkManager.initialize(app, Configuration.Builder().build())
        server = UcsStandIn().apply { start(5000, false) }
        server.live.stepMillis = 100
        System.setProperty(ServerSettings.PROPERTY, server.serverSetting())
        val api = UcsApi(true).also { it.loadState(app) }
        val conn = URL(api.getEpicAuthorizeUrl()).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        api.login(UcsLoginInput(conn.getHeaderField("Location").substringAfter("code="), ""))
        // Installed only after login succeeds, so later app calls (project creation, uploads,
        // workers) use the signed-in client.
        app.api = api
        // Uploads may use any network, and the app may post notifications.
        app.prefs.dataUsage = true
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stop() {
        // Work is cancelled before the statics are cleared and the server stopped, so no worker
        // keeps calling a server that is going away.
        WorkManager.getInstance(context).cancelAllWork()
        resetWorkManager()
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /** A project with [count] captures, each an image and an XMP sidecar placing its camera on a circle. */
    private fun project(count: Int): LocalProject = runBlocking {
        // The account id exists only after signIn; the !! throws if login left none.
        val project = app.projectManager.createProject(app.api.getAccountId()!!, ProjectCreator.ArMode)
        project.name = "Mug"
        repeat(count) { i ->
            val id = "c$i"
            // Each image differs in size and content: c0 is 3000 bytes, c19 is 3019, each byte
            // being (index*7+i) truncated to a byte.
            File(project.directory, "$id.jpg").writeBytes(ByteArray(3000 + i) { (it * 7 + i).toByte() })
            // Cameras are spaced evenly round a unit circle at height 0.5: with count 20, c5 sits
            // at angle 5*2π/20 = π/2, so its sidecar position is (cos π/2, 1, 0.5).
            val angle = i * 2 * Math.PI / count
            File(project.directory, "$id.xmp").writeText("""<x:xmpmeta xmlns:x="adobe:ns:meta/"><rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
                |<rdf:Description xmlns:xcr="http://www.vendor.example/ns/xcr/1.1#" xcr:Version="3"><xcr:Position>${Math.cos(angle)} ${Math.sin(angle)} 0.5</xcr:Position>
                |</rdf:Description></rdf:RDF></x:xmpmeta>""".trimMargin())
            // Registers the capture under the same id as its files, with extension jpg.
            project.projectData.captures[id] = LocalProjectDataCapture(id, "jpg", false, false, 0, false, false, false, false)
        }
        // Count and capture map are set together and flushChanges stores them, so the stored
        // project matches the files just written.
        project.captureCount.set(count)
        project.flushChanges()
        project
    }

    /**
     * Callbacks already sent a network; networkUp uses it to notify each callback once. JUnit
     * makes a new test instance per test, so the set starts empty each time.
     */
    private val told = HashSet<ConnectivityManager.NetworkCallback>()

    /** Tells WorkManager's network watchers that an unmetered network with internet is up. */
    private fun networkUp() {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // told.add returns false for a callback already present, so the filter keeps only newly
        // registered ones; with none new the method returns early.
        val callbacks = shadowOf(manager).networkCallbacks.filter { told.add(it) }
        if (callbacks.isEmpty()) return
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).apply {
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { addCapability(it) }
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        // Falls back to a shadow network with id 1 when the shadow ConnectivityManager reports no
        // active network.
        val network = manager.activeNetwork ?: ShadowNetwork.newInstance(1)
        callbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /**
     * Polls done until it returns true; a condition already true returns at once. Otherwise each
     * pass checks the deadline (90 seconds gives 90000 ms), announces the network, drains the main
     * looper and sleeps 20 ms. On timeout, check throws IllegalStateException naming what.
     */
    private fun waitFor(seconds: Int, what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            networkUp()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns once uploadProject returns; the tests then follow the rest of the upload through the
     * project state.
     */
    private fun upload(project: LocalProject) = runBlocking { LocalProject.DEFAULT_HELPER.uploadProject(context, project) }

    /** One run of the periodic check, as WorkManager starts it. */
    private fun periodicCheck() {
        // A one-time request so the test can wait on this single run by its id; the wait ends on
        // any finished state, successful or not.
        val request = OneTimeWorkRequestBuilder<PeriodicCheckWorker>().build()
        WorkManager.getInstance(context).enqueue(request)
        waitFor(90, "the periodic check") { WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state.isFinished }
    }

    @Test
    fun capturesAreProcessedAndTheModelIsDownloaded() = runBlocking {
        val project = project(20)
        upload(project)
        assertTrue(project.state is Uploading)
        // Both outcomes end the wait, so a failure is reported by the next assert with the state's
        // text rather than as a timeout.
        waitFor(90, "the upload") { project.state is FinalizingState || project.state == UploadFailedState }
        assertTrue(project.state.toString(), project.state is FinalizingState)

        // The project now has the session's id, and the service holds every photo and sidecar.
        val session = server.sessions[project.id]!!
        val uploaded = synchronized(session) { session.assets.map { it.path } }
        // Paths use backslashes; 20 captures give 40 data paths, c0.jpg and c0.xmp up to c19.xmp.
        // Assets outside data are ignored.
        assertEquals((0 until 20).flatMap { listOf("data\\c$it.jpg", "data\\c$it.xmp") }.toSet(), uploaded.filter { it.startsWith("data") }.toSet())
        assertTrue(project.getCaptureList().all { it.capture.synced })
        // The upload records a build number in projectData; this run expects 219.
        assertEquals(219, project.projectData.processBuild)

        waitFor(90, "the reconstruction") { session.state == "finalized" }
        periodicCheck()
        waitFor(90, "the download") { project.state == CompleteState || project.state == DownloadFailedState }
        assertEquals(CompleteState, project.state)
        assertTrue(!project.isModelOutdated)

        // One triangle a camera, placed where the sidecars put them.
        GltfReader(project.modelFile).use { reader ->
            val model = reader.load(project.modelFile.name)
            // Twenty cameras with one triangle each give 20 × 3 = 60 entries in the first
            // accessor.
            assertEquals(60, model.accessors[0].count)
            val (min, max) = reader.getBounds()
            // The minimum x comes from c10, at angle 10*2π/20 = π, whose cos is -1.
            assertEquals(-1f, min.x, 1e-3f)
            assertEquals(1.05f, max.x, 1e-3f)
        }
        assertTrue(project.pointCloudFile.length() > 0)
        assertTrue(project.sfmFile.readText().startsWith("RSv2,"))
        assertTrue(project.autoBoxFile.exists())

        // The periodic check's download tells of the finished project.
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Looked up with the project id as tag and 10 as id; it may be posted after the state
        // changes, hence the wait.
        waitFor(10, "the notification") { notifications.getNotification(project.id, 10) != null }
        val posted = notifications.getNotification(project.id, 10)
        // The text is the project name set in project() followed by "is processed".
        assertEquals("Mug is processed", posted.extras.getCharSequence("android.text").toString())

        // Post-process (advanced): the model ZIP goes to the service, which starts the post-process on it.
        LocalProject.DEFAULT_HELPER.postProcessProject(context, project)
        waitFor(90, "the post-process upload") { server.postProcessJobs.isNotEmpty() }
        val asset = server.postProcessJobs.values.single()
        assertEquals("outputs\\postProcessModel.zip", asset.path)
        // Entry names are gathered until nextEntry returns null at the end of the archive.
        val entries = ZipInputStream(asset.blob.data!!.inputStream()).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        assertTrue(entries.toString(), "model.glb" in entries)
    }

    /** The process screen for two projects: the chosen settings are saved to both, and both are uploaded in turn. */
    @Test
    fun processScreenSavesTheSettingsAndUploadsEveryProject() = runBlocking {
        // Each project is on disk before the next one is made (making one reloads the store from disk).
        val projects = listOf(project(20).also { it.save() }, project(21).also { it.save() })
        // The ids go in as a string list under the extra the screen reads.
        val intent = Intent(context, ProjectProcessActivity::class.java)
            .putStringArrayListExtra("ProjectProcessActivity.project_ids", ArrayList(projects.map { it.id }))
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(ProjectProcessActivity::class.java, intent).setup().get()
        // The screen reads its projects in the background.
        waitFor(10, "the projects") { activity.gridState.projectCount == 2 }
        // The clicks below pick mesh and texture resolution and flip two switches; the resulting
        // parameters are compared with FinalisationParams after the screen closes.
        val binding = activity.binding as ProcessSettingsBinding
        binding.normalMeshButton.performClick()
        binding.fourKButton.performClick()
        binding.previewSwitch.performClick() // watertight
        binding.autoSaveSwitch.performClick() // smooth filtering off
        binding.doneButton.performClick()
        waitFor(10, "the screen to close") { activity.isFinishing }
        // 1 is Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(activity).resultCode)
        val chosen = FinalisationParams(FinalisationMeshResolution.Normal, FinalisationMeshFiltering.Detailed, FinalisationTextureRes.FourK, true)
        // Every project in the list gets the same parameters.
        projects.forEach { assertEquals(chosen, it.finalisationParams) }
        assertTrue(projects.all { it.state is Uploading })
        // Twice the usual wait: the two projects upload in turn, with 20 and 21 captures.
        waitFor(180, "both uploads") { projects.all { it.state is FinalizingState || it.state == UploadFailedState } }
        projects.forEach { assertTrue(it.state.toString(), it.state is FinalizingState) }
    }

    @Test
    fun refusedSessionOrUploadEndsInUploadFailed() = runBlocking {
        server.live.refuseSessions = true
        val refused = project(3)
        upload(refused)
        waitFor(90, "the refused session") { refused.state !is Uploading }
        assertEquals(UploadFailedState, refused.state)
        assertTrue(server.sessions.isEmpty())

        // Sessions are allowed again so this second project gets past session creation and fails
        // at the file uploads; no capture may then be marked synced.
        server.live.refuseSessions = false
        server.live.refuseUploads = true
        val project = project(3)
        upload(project)
        waitFor(90, "the refused upload") { project.state !is Uploading }
        assertEquals(UploadFailedState, project.state)
        assertTrue(project.getCaptureList().none { it.capture.synced })
    }

    @Test
    fun projectWhoseCapturesWereUploadedBeforeIsProcessedAgain() = runBlocking {
        // An earlier upload sent every capture and then failed.
        val project = project(3)
        // All three captures are marked synced and the failed state is set, as an earlier attempt
        // would leave them; the upload must still reach finalizeRequest.
        project.setCapturesSynced(project.getCaptureList(), true)
        project.localState = UploadFailedState
        upload(project)
        waitFor(90, "the upload") { project.state !is Uploading }
        assertTrue(project.state.toString(), project.state is FinalizingState)
        assertTrue(server.live.messages.contains("finalizeRequest"))
    }

    @Test
    fun lostConnectionIsRejoinedAndTheUploadGoesOn() = runBlocking {
        val project = project(20)
        upload(project)
        // The drop comes only once some session holds 4 or more assets, so it lands mid-upload.
        waitFor(90, "the first uploads") { server.sessions.values.any { s -> synchronized(s) { s.assets.size >= 4 } } }
        server.live.disconnectAll()
        waitFor(90, "the upload") { project.state !is Uploading }
        assertTrue(project.state.toString(), project.state is FinalizingState)
        // The client joined its session again on the new connection.
        assertTrue(server.live.messages.contains("joinSessionRequest"))
        // One session with exactly 40 data assets: the rejoin reused the session and the data set
        // ended complete, neither short nor with extra entries.
        assertEquals(1, server.sessions.size)
        assertEquals(40, synchronized(server.sessions[project.id]!!) { server.sessions[project.id]!!.assets.count { it.path.startsWith("data") } })
    }

    @Test
    fun failedReconstructionEndsInFailed() = runBlocking {
        val project = project(5)
        upload(project)
        // The new session's scene is made; then the service's tasks fail.
        waitFor(90, "the new scene") { server.live.tasks.values.any { it.state == "finished" } }
        server.live.failTasks = true
        waitFor(90, "the upload") { project.state !is Uploading }
        // The upload itself still ends in FinalizingState; the failure shows only after the
        // session fails and a periodic check runs.
        assertTrue(project.state.toString(), project.state is FinalizingState)
        waitFor(90, "the reconstruction") { server.sessions[project.id]!!.state == "failed" }
        periodicCheck()
        // periodicCheck returns after its worker finished, so the state is already final here.
        assertEquals(FailedState, project.state)
        assertTrue(!project.modelFile.exists())
    }

    @Test
    fun stateSyncFollowsTheServiceByItsRules() = runBlocking {
        val account = app.api.getAccountId()!!
        suspend fun synced(remote: String, state: ProjectState.Remote, shareBuild: Int? = null): LocalProject {
            val session = server.createSession(account).apply { this.state = remote }
            return app.projectManager.createProject(remote, ProjectCreator.ArMode).apply {
                setId(session.id, true)
                remoteState = state
                projectData.processBuild = 219
                projectData.shareBuild = shareBuild
                flushChanges()
            }
        }
        // Finished on the service: complete, outdated, and its download starts (and fails: no model).
        val finished = synced("finalized", FinalizingState(0.5f))
        // After remote changes were processed, a finalizing project keeps that state.
        val kept = synced("active", FinalizingState(null))
        // The published link comes over unless the project was shared by a build of 159 or later.
        val linked = synced("finalized", CompleteState)
        val sharedLater = synced("finalized", CompleteState, shareBuild = 200)
        // Both sessions carry a link; sharedLater's build 200 is at least 159, so its link stays
        // unset, while linked has no shareBuild and gets it.
        listOf(linked, sharedLater).forEach { server.sessions[it.id]!!.exportLink = "https://models.example/3d-models/mug-abc123" }
        // A local upload state that no work stands behind is cleared.
        val stale = synced("active", ActiveState).apply { localState = Uploading(0.5f, false); flushChanges() }

        // kept is synced in a call of its own with the second argument true; the others use false.
        ProjectStateSync(context).syncProjects(listOf(finished, linked, sharedLater, stale), false)
        ProjectStateSync(context).syncProjects(listOf(kept), true)

        assertEquals(FinalizingState(null), kept.state)
        assertEquals("https://models.example/3d-models/mug-abc123", linked.exportLink)
        assertEquals(null, sharedLater.exportLink)
        // No work was enqueued for stale, so the sync dropped its Uploading local state, leaving
        // ActiveState.
        assertEquals(ActiveState, stale.state)
        assertEquals(CompleteState, finished.remoteState)
        assertTrue(finished.isModelOutdated)
        waitFor(90, "the download") { finished.state !is DownloadingState }
        assertEquals(DownloadFailedState, finished.state)
    }

    @Test
    fun alignmentDuringAScanBringsTheSceneData() = runBlocking {
        val project = project(20)
        // The asset-cache client talks to a session directly, without the upload workers.
        val client = app.api.createAssetCache(null)
        // Synchronized lists because listeners may run on other threads; reads below lock the list
        // too.
        val results = Collections.synchronizedList(ArrayList<ActionResult>())
        client.addResultListener { results += it }
        client.connect()
        waitFor(90, "the session") { client.isReady }
        val captures = project.getActiveCaptures().map { it.toSnapshotData() }
        // Each active capture is pushed with its snapshot; 20 successful UploadingCapture results
        // mean every one was sent.
        project.getActiveCaptures().forEach { client.setCaptureState(it.capture.id, it.toSnapshotData(), false) }
        waitFor(90, "the uploads") { synchronized(results) { results.count { it.action == ApiAction.UploadingCapture && it.success } } == 20 }
        assertTrue(client.canAlign)

        // The alignment's start is reported before align returns, so the caller's next check sees it running.
        val started = Collections.synchronizedList(ArrayList<Thread>())
        client.addProgressListener { if (it.action == ApiAction.Aligning) started += Thread.currentThread() }
        client.align(captures, false, false, true)
        // firstOrNull is the test thread only if the Aligning progress fired synchronously inside
        // align.
        assertEquals(Thread.currentThread(), started.firstOrNull())
        waitFor(90, "the alignment") { results.any { it.action == ApiAction.Aligning } }
        assertTrue(results.single { it.action == ApiAction.Aligning }.success)
        client.downloadSceneData(project.pointCloudFile, project.sfmFile, project.autoBoxFile)
        // One camera an uploaded photo, where its sidecar put it (the app's axes: y up).
        val values = com.google.gson.JsonParser.parseString(project.sfmFile.readText().removePrefix("RSv2,")).asJsonArray.map { it.asString }
        // The sfm text is "RSv2," followed by a JSON array of strings; each camera takes
        // PoseParser's valueCount consecutive entries.
        val cameras = values.chunked(PoseParser().valueCount).map { PoseParser().parse(it) }
        assertEquals(20, cameras.size)
        // c5's sidecar placed it at (cos π/2, 1, 0.5); in the app's axes the sidecar's third value
        // becomes y and its second becomes -z, giving (cos π/2, 0.5, -1).
        val c5 = cameras.single { it.name == "c5" }
        assertEquals(Math.cos(Math.PI / 2).toFloat(), c5.position.x, 1e-5f)
        assertEquals(0.5f, c5.position.y, 1e-5f)
        assertEquals(-1f, c5.position.z, 1e-5f)
        assertEquals(Quaternion(0f, 0f, 0f, 1f), c5.rotation)
        assertEquals(1.2f, c5.focalLength)
        assertEquals(5L + 20 * 20, project.pointCloudFile.length())
        assertTrue(project.autoBoxFile.readText().contains("ReconstructionRegion"))

        // A task the service fails is reported as a failed alignment.
        results.clear()
        server.live.failTasks = true
        client.align(captures, false, false, true)
        waitFor(90, "the failed alignment") { results.any { it.action == ApiAction.Aligning } }
        val failed = results.single { it.action == ApiAction.Aligning }
        assertEquals("RC:3", (failed.exception as ApiException).code)
        // The same client served both alignments and is released only at the end.
        client.release()
    }
}
