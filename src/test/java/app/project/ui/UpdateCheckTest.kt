package app.project.ui

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.net.ServerSettings
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.ProjectWorkerCompanion
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import common.UpdateChecker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sk.turn.http.Http
import standin.store.StoreStandIn

/** The store update check of the project list: the listing page read, the "new version" and "what's new" dialogs. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private lateinit var store: StoreStandIn

    @Before
    fun start() {
        store = StoreStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, "play.google.com=${store.base}")
    }

    @After
    fun stop() {
        store.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    private fun page(path: String = "/store/apps/details?id=com.evrivel.realityscan") =
        runBlocking { ProjectWorkerCompanion.fetchVersionInfo(Http(store.base + path, "GET")) }

    @Test
    fun listingPageGivesVersionAndWhatsNew() {
        store.version = "1.9.2"
        store.whatsNew = "<b>Faster</b> uploads"
        assertEquals("1.9.2" to "Faster uploads", page())
        // No version on the page, or no page: nothing.
        store.version = "soon"
        assertNull(page())
        assertNull(page("/store/apps/other"))
    }

    /** The list, fresh; its own check has run against the host's store (there is none here). */
    private fun list(): ProjectListActivity {
        val activity = Robolectric.buildActivity(ProjectListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    @Test
    fun newVersionDialogShowsOnceWhenTheStoreHasAnUpdate() {
        val activity = list()
        val before = dialogs().size
        store.version = "1.9.0"
        store.whatsNew = "Masks for every capture"
        val manager = FakeAppUpdateManager(activity)
        // Nothing to update: no dialog.
        runBlocking { activity.checkForUpdates(UpdateChecker(activity, manager)) }
        assertEquals(before, dialogs().size)

        manager.setUpdateAvailable(220)
        val checker = UpdateChecker(activity, manager)
        runBlocking { activity.checkForUpdates(checker) }
        val dialog = dialogs().last()
        assertEquals(before + 1, dialogs().size)
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        assertEquals("Version 1.9.0 is available", title)
        assertTrue(checker.prefs.getBoolean("updateNotified220", false))

        // Go to store starts the store's update flow with the update found.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.isImmediateFlowVisible)

        // Once notified, the same version shows nothing more.
        runBlocking { activity.checkForUpdates(UpdateChecker(activity, manager)) }
        assertSame(dialog, dialogs().last())
    }

    @Test
    fun whatsNewShowsAfterAnUpdateToThisVersionOnly() {
        // The store lists another version than this one.
        store.version = "1.9.0"
        val activity = list()
        val checker = UpdateChecker(activity, FakeAppUpdateManager(activity))
        // A fresh install only records this version.
        val end = System.currentTimeMillis() + 5000
        while (checker.prefs.getInt("lastWhatsNewShownVersion", 0) != 219) {
            if (System.currentTimeMillis() > end) throw AssertionError("The fresh start recorded no version")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Updated from 218: nothing while the store lists another version.
        checker.prefs.edit().putInt("lastWhatsNewShownVersion", 218).commit()
        val before = dialogs().size
        runBlocking { activity.checkForUpdates(checker) }
        assertEquals(before, dialogs().size)

        store.version = "1.8.0"
        store.whatsNew = "Settings for the capture resolution"
        runBlocking { activity.checkForUpdates(checker) }
        val dialog = dialogs().last()
        assertEquals("What's new in 1.8.0", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(219, checker.prefs.getInt("lastWhatsNewShownVersion", 0))
    }
}
