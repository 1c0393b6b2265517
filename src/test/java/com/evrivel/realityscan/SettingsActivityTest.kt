package com.evrivel.realityscan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.util.Size
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.net.ServerSettings
import app.onboarding.getPrefs
import com.evrivel.realityscan.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import standin.telemetry.TelemetryStandIn

/** The settings screen: preferences through the picker and the switches, the capture resolution, sign out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class SettingsActivityTest {
    /**
     * Replaced before every test, so events from one test never show up in another.
     */
    private lateinit var telemetry: TelemetryStandIn
    /**
     * Read on each use, because Robolectric creates a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp

    @Before
    fun start() {
        telemetry = TelemetryStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, "telemetry.example=${telemetry.base}")
        // Makes the shadow connectivity manager report an active, connected WiFi network, so any
        // connectivity check made by the screen or the telemetry sender finds one.
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    @After
    fun stop() {
        telemetry.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /**
     * setup() runs create, start and resume. The parent extras give the screen a caller to report
     * as its origin. Idling the main looper afterwards runs the work those callbacks posted, so
     * the bound values are on screen before the first assertion.
     */
    private fun open(): ActivityController<SettingsActivity> = Robolectric.buildActivity(
        SettingsActivity::class.java,
        Intent(app, SettingsActivity::class.java).putExtra("SettingsActivity.parent_name", "Projects").putExtra("SettingsActivity.parent_id", 3),
    ).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Polls for up to five seconds. Between checks it runs the main looper's queued tasks and
     * sleeps 20 ms, so work finishing off the main thread can land. On timeout it throws an
     * AssertionError that names what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Opens the picker the settings asked for, lets [pick] act on it and hands its result back. */
    private fun ActivityController<SettingsActivity>.usePicker(pick: (PickOptionActivity) -> Unit) {
        // This consumes the recorded start request. If the settings started nothing for a result,
        // it is null and the next line throws.
        val request = shadowOf(get()).nextStartedActivityForResult
        assertEquals(PickOptionActivity::class.java.name, request.intent.component!!.className)
        // The picker is built from the very intent the settings sent, so it shows the options and
        // the current choice the settings passed in.
        val picker = Robolectric.buildActivity(PickOptionActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        pick(picker)
        // Both a pick and a close must finish the picker; otherwise no result would go back.
        assertTrue(picker.isFinishing)
        // Feeds the picker's result code and data back to the settings' result handling, just as
        // the system would when the picker closes.
        shadowOf(get()).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Plays the return to the settings as a pause and a resume. The idle that follows lets any
        // refresh posted by those callbacks update the shown values.
        pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scanModePickedIsSavedShownAndReported() {
        // The application is new, so the preferences start at their defaults.
        val settings = open()
        // A fresh install: ask for the mode, WiFi only, JPEG.
        assertEquals("Ask every time", settings.get().binding.scanModeValue.text.toString())
        assertEquals("WiFi only", settings.get().binding.dataUsageValue.text.toString())
        assertFalse(settings.get().binding.heifSwitch.isChecked)

        settings.get().binding.scanModeRow.performClick()
        settings.usePicker { picker ->
            val row = picker.binding.recyclerViewOptions.findViewHolderForAdapterPosition(3)!!.itemView
            assertEquals("Object", row.findViewById<TextView>(R.id.textView_optionTitle).text.toString())
            row.performClick()
        }
        assertEquals(Prefs.SCANNING_MODE_OBJECT, app.getPrefs().scanningMode)
        assertEquals("Object", settings.get().binding.scanModeValue.text.toString())
        // The screen reports the change asynchronously, so the event is awaited rather than read
        // at once.
        waitFor("the settings change event") {
            telemetry.events().any { it.get("EventName").asString == "settingsChange" }
        }
        // single() also fails if the one pick produced two settingsChange events.
        val event = telemetry.events().single { it.get("EventName").asString == "settingsChange" }
        assertEquals("ScanningMode", event.get("Setting").asString)
        assertEquals("Object", event.get("NewValue").asString)
        assertEquals("Project Browser", event.get("ScreenName").asString)
    }

    @Test
    fun closingThePickerKeepsTheDataUsage() {
        val settings = open()
        settings.get().binding.dataUsageRow.performClick()
        // The close button ends the picker with a result that carries no choice.
        settings.usePicker { it.binding.buttonPickClose.performClick() }
        // false is the stored form of the WiFi only setting, the same value the screen shows
        // below.
        assertFalse(app.getPrefs().dataUsage)
        assertEquals("WiFi only", settings.get().binding.dataUsageValue.text.toString())
    }

    @Test
    fun switchesAndCaptureResolutionAreSaved() {
        // Set before opening, so the screen is built with the advanced options on.
        app.getPrefs().advancedSettings = true
        val settings = open()
        val activity = settings.get()
        // The switch starts off. Turning it on stores forceJpeg as false, so its checked state is
        // the inverse of that preference.
        activity.binding.heifSwitch.performClick()
        activity.binding.bgMaskFullResSwitch.performClick()
        assertFalse(app.getPrefs().forceJpeg)
        assertTrue(app.getPrefs().useMaskingFullRes)

        // Replaces the sizes the camera would report, which gives the dialog a known list of
        // three.
        activity.captureResolutions = listOf(Size(4000, 3000), Size(1920, 1080), Size(640, 480))
        activity.binding.captureResolutionLayout.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The middle size is the default and is checked while none was chosen.
        assertEquals("2 MPx 1920x1080 (default)", dialog.listView.adapter.getItem(1).toString())
        assertEquals(1, dialog.listView.checkedItemPosition)
        // Index 0 is the 4000x3000 entry. The idle lets the dialog's click handler run before the
        // preference is read.
        shadowOf(dialog.listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Size(4000, 3000), app.getPrefs().captureResolution)
        // The label shows whole megapixels: 4000 × 3000 = 12,000,000 gives "12 MPx", and 1920 ×
        // 1080 = 2,073,600 gives "2 MPx". The "(default)" suffix is dropped once a size has been
        // chosen.
        assertEquals("12 MPx 4000x3000", activity.binding.captureResolutionValue.text.toString())

        // They stand when the screen is opened again.
        val again = open().get()
        assertTrue(again.binding.heifSwitch.isChecked)
        assertTrue(again.binding.bgMaskFullResSwitch.isChecked)
        assertEquals("12 MPx 4000x3000", again.binding.captureResolutionValue.text.toString())
    }

    @Test
    fun signOutAfterConfirmingClearsTheUserAndGoesToOnboarding() {
        // Both values are set away from their defaults, so the reset done by signing out can be
        // seen.
        app.getPrefs().eulaAccepted = true
        app.getPrefs().scanningMode = Prefs.SCANNING_MODE_AR
        val settings = open()
        settings.get().binding.signOutButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.getPrefs().eulaAccepted)

        settings.get().binding.signOutButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.getPrefs().eulaAccepted)
        // Signing out also puts the scan mode back to asking every time.
        assertEquals(Prefs.SCANNING_MODE_ASK, app.getPrefs().scanningMode)
        assertNull(app.api.getAccessToken())
        val started = shadowOf(settings.get()).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, started.component!!.className)
        // The onboarding start clears the task, so the back button cannot return to the signed-in
        // screens.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.get().isFinishing)
    }
}
