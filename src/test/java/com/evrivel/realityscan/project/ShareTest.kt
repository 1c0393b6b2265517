/*
 * Publishes project models to the site end to end under Robolectric, against an account service
 * (ucs) and a site the test starts itself. signIn must run first: it resets and re-initializes
 * WorkManager, starts both services, points ServerSettings at them through a system property, and
 * signs in through the account's authorize redirect. Tests then publish either through the share
 * form or by queuing the share worker directly, and waitFor keeps reporting a usable network while
 * polling, so work that waits on connectivity can run. They check the fields the site received,
 * the project's export link and its local state; stop cancels the work, stops both services and
 * clears the property.
 */
package com.evrivel.realityscan.project

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.shareProject
import com.evrivel.realityscan.sketchfab.SketchfabActivity
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.sketchfab.SketchfabStandIn
import standin.ucs.UcsStandIn

/** Publishing a project's model to the model-hosting site, against the account service and site stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp
    private lateinit var ucs: UcsStandIn
    private lateinit var site: SketchfabStandIn

    @Before
    fun signIn() = runBlocking {
        // WorkManager keeps static instances across tests, and initialize throws when one is
        // already set, so both fields are cleared by reflection first.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(app, Configuration.Builder().build())
        site = SketchfabStandIn().apply { start(5000, false) }
        // The account service is given the site's base address so that the account and the site
        // refer to the same place.
        ucs = UcsStandIn().apply { start(5000, false); sketchfab = site.base }
        // Both services' settings, joined by a comma, are read through this property, so it must
        // be set before the api below is built.
        System.setProperty(ServerSettings.PROPERTY, ucs.serverSetting() + "," + site.serverSetting())
        val api = UcsApi(true).also { it.loadState(app) }
        // Logging in takes the code from the authorize page's redirect, as the browser would carry
        // it back.
        api.login(UcsLoginInput(redirectCode(api.getEpicAuthorizeUrl()), ""))
        app.api = api
        app.prefs.dataUsage = true
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stop() {
        // Queued work is cancelled before the services stop.
        WorkManager.getInstance(app).cancelAllWork()
        ucs.stop()
        site.stop()
        // Cleared so a later test class does not reach services that are stopped.
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /** The browser's visit to an authorize page: the code its redirect carries back to the app. */
    private fun redirectCode(url: String): String = redirect(url).getQueryParameter("code")!!

    private fun redirect(url: String): Uri {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the first answer can be read; its
        // query carries the code.
        conn.instanceFollowRedirects = false
        return Uri.parse(conn.getHeaderField("Location"))
    }

    /** A processed project with a model. */
    private fun project(name: String): LocalProject = runBlocking {
        // The project gets a session id from the account service, a complete remote state and a
        // model copied from assets; flushChanges writes these to disk.
        app.projectManager.createProject(name, ProjectCreator.ArMode).apply {
            setId(ucs.createSession(app.api.getAccountId()!!).id, true)
            remoteState = CompleteState
            modelDir.mkdirs()
            app.assets.open("CubeCoords.glb").use { input -> modelFile.outputStream().use { input.copyTo(it) } }
            flushChanges()
        }
    }

    private fun networkUp() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).apply {
            // Internet, not restricted, not suspended and validated, over Wi-Fi, are reported to
            // every registered network callback.
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { addCapability(it) }
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        // When no network is active, a new shadow network stands in with id 1 so the callbacks
        // have one to name.
        val network = manager.activeNetwork ?: ShadowNetwork.newInstance(1)
        shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // A sixty-second deadline; check throws an IllegalStateException naming what was awaited.
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            // Repeated on each pass because callbacks may register after the first report.
            networkUp()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Queues the share worker as the form does and waits for it to end. */
    private fun share(project: LocalProject) {
        // shareProject queues the unique work "shareModel" just as the form does.
        runBlocking { LocalProject.DEFAULT_HELPER.shareProject(app, project, ScreenName.ProjectDetail) }
        waitFor("the share") {
            // all over an empty list is true, so if nothing was queued the wait ends at once.
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("shareModel").get().all { it.state.isFinished }
        }
    }

    /**
     * The site's authorize page redirects with a code, which the api exchanges to link the site
     * account.
     */
    private fun link() = runBlocking { app.api.linkSketchfab(redirectCode(app.api.getSketchfabAuthorizeUrl())) }

    @Test
    fun theFormLinksTheAccountAndPublishesWhatItTakes() {
        val project = project("Mug")
        val controller = Robolectric.buildActivity(ProjectShareActivity::class.java,
            Intent(app, ProjectShareActivity::class.java)
                .putExtra("ProjectShareActivity.project_id", project.id)
                .putExtra("ProjectShareActivity.parent_id", 2)).setup()
        val activity = controller.get()

        // Not linked yet: the dialog sends the user to the site in the browser, whose redirect comes back to the
        // link screen with a code.
        waitFor("the link dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the link dialog starts the link screen for a result; its intent is reused to
        // answer.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SketchfabActivity::class.java.name, request.intent.component!!.className)
        val linkScreen = Robolectric.buildActivity(SketchfabActivity::class.java, request.intent).setup()
        val page = shadowOf(linkScreen.get()).nextStartedActivity.data!!
        // The link screen opened the site page in the browser; feeding it the redirect as a new
        // intent completes the link and finishes it.
        linkScreen.newIntent(Intent(Intent.ACTION_VIEW, redirect(page.toString())))
        assertTrue(linkScreen.get().isFinishing)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(linkScreen.get()).resultIntent)
        // A basic account may only publish public models.
        waitFor("the account") { !activity.state.sharePubliclyEnabled }
        assertTrue(activity.state.sharePublicly)

        val binding = activity.binding
        binding.editTextName.setText("Stone mug")
        binding.editTextDescription.setText("Glazed")
        binding.buttonExpand.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Two categories at most: after two, the list and its unchosen rows are disabled.
        fun row(name: String) = (0 until binding.recyclerView.childCount).map { binding.recyclerView.getChildAt(it) as CheckBox }
            .first { it.text == name }
        row("Animals & Pets").performClick()
        row("Architecture").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("animals-pets", "architecture"), activity.categoryInput.items.map { it.slug })
        // After two picks, the whole category list is disabled; below, only chosen rows stay
        // enabled.
        assertFalse(activity.state.categoriesEnabled)
        binding.buttonExpand.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(row("Art & Abstract").isEnabled)
        assertTrue(row("Architecture").isEnabled)
        // The trailing space leaves no empty tag; with the no-AI switch on, the sent tags are "mug
        // kitchen noai realityscan-mobile".
        binding.editTextTags.setText("mug kitchen ")
        binding.switchNoAi.performClick()

        binding.submitButton.performClick()
        waitFor("the form to close") { activity.isFinishing }
        assertEquals(ProjectShareContract.Output.Shared.ordinal, shadowOf(activity).resultCode)
        // Publishing continues after the form closes; a null local state marks the worker done.
        waitFor("the share") { site.models.isNotEmpty() && project.localState == null }
        val model = site.models.values.single()
        assertEquals("Stone mug", model.name)
        assertEquals("Glazed", model.fields["description"])
        assertEquals("animals-pets,architecture", model.fields["categories"])
        assertEquals("mug kitchen noai realityscan-mobile", model.fields["tags"])
        assertEquals("false", model.fields["private"])
        assertEquals("free-st", model.fields["license"])
        assertEquals(site.viewerUrl(model), project.exportLink)
    }

    @Test
    fun publishCutsTheFieldsAndSharingAgainUpdatesTheSameModel() {
        link()
        // This name is longer than 48 characters, so the site gets its first 48; the
        // 1100-character description is cut to 1024.
        val project = project("A mug of stone, glazed in blue, on the kitchen table by the window")
        project.description = "d".repeat(1100)
        project.categories = listOf(Category("1", "Food & Drink", "food-drink"))
        project.tags = listOf("mug")
        project.isPrivate = false
        project.flushChanges()

        share(project)
        val model = site.models.values.single()
        assertEquals(project.displayName.take(48), model.name)
        assertEquals(1024, model.fields["description"]!!.length)
        assertEquals("mug realityscan-mobile", model.fields["tags"])
        assertEquals("by", model.fields["license"])
        assertEquals(site.viewerUrl(model), project.exportLink)
        assertEquals(219, project.projectData.shareBuild)
        assertTrue(model.file.isNotEmpty())

        // The model of the link gets the new file; nothing new is published.
        share(project)
        assertEquals(listOf(model), site.models.values.toList())
        assertEquals(1, model.updates)
        assertEquals(site.viewerUrl(model), project.exportLink)
    }

    @Test
    fun aModelGoneFromTheSiteIsPublishedAnewAndARefusedPublishFails() {
        link()
        val project = project("Mug")
        // A link to a model the site does not have: the share publishes a new model and replaces
        // the link.
        project.exportLink = "${site.base}/3d-models/mug-0123456789abcdef"
        project.isPrivate = false
        project.flushChanges()
        share(project)
        val model = site.models.values.single()
        assertEquals(site.viewerUrl(model), project.exportLink)
        assertEquals(null, project.localState)

        // The site refuses a private model of a basic account: the share fails and no link is kept.
        site.models.clear()
        project.exportLink = null
        project.isPrivate = true
        project.flushChanges()
        share(project)
        assertEquals(ShareFailedState, project.localState)
        assertEquals(null, project.exportLink)
        assertTrue(site.models.isEmpty())
    }
}
