package com.evrivel.realityscan

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.net.ServerSettings
import app.onboarding.getApi
import app.onboarding.getPrefs
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.ucs.UcsStandIn

/** The app's start: launch, onboarding and sign-in through the account stand-in, the EULA. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's client is made after the setting points it at the stand-in
class StartTest {
    private lateinit var server: UcsStandIn
    /**
     * Read on each use: with lazy loading the application does not exist until it is first asked
     * for.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp

    @Before
    fun start() {
        // Must be running before its serverSetting() value is published on the next line.
        server = UcsStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, server.serverSetting())
    }

    @After
    fun stop() {
        // Clearing the property keeps the next test's app from being configured against a stopped
        // server.
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /** Runs the main looper, while background work goes on, until [condition] holds. */
    private fun <T> waitFor(what: String, condition: () -> T?): T {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // idleFor moves the looper's clock forward 50 ms each pass, so delayed tasks run as
            // well as queued ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The first non-null result ends the wait and is returned. Boolean checks pass through
            // takeIf { it }, which turns false into null so the wait goes on.
            condition()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Each call consumes one recorded start, so a later call sees the one after it.
     */
    private fun nextStarted(): Intent = waitFor("an activity start") { shadowOf(app).nextStartedActivity }

    /** The browser: opens the sign-in page and returns where it sends the browser back to. */
    private fun browse(intent: Intent): Uri {
        val page = URL(intent.data.toString()).openConnection() as HttpURLConnection
        // The redirect's Location header is read directly. Following it would mean trying to open
        // the app's custom-scheme URI.
        page.instanceFollowRedirects = false
        return Uri.parse(page.getHeaderField("Location"))
    }

    private fun signIn() = runBlocking {
        val api = app.getApi() as UcsApi
        // getQueryParameter decodes the code from the redirect. The login fails with a
        // NullPointerException if the redirect carries no code.
        api.login(UcsLoginInput(browse(Intent(Intent.ACTION_VIEW, Uri.parse(api.getEpicAuthorizeUrl()))).getQueryParameter("code")!!, ""))
    }

    /**
     * isShown is true only when the view and all of its ancestors are visible and it is attached,
     * so hidden copies of the same text do not count.
     */
    private fun visibleText(root: View, text: String) = root.findViewsWithText(text).any { it.isShown }

    /**
     * FIND_VIEWS_WITH_TEXT finds views whose text contains the given text, ignoring case, anywhere
     * under this view.
     */
    private fun View.findViewsWithText(text: String): List<View> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun signedOutLaunchOpensOnboarding() {
        // No sign-in took place, so the launch finds no stored login.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(OnboardingActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(main.get().isFinishing)
        // The channels the app's notifications go to exist from the start.
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("bgTasks"))
        assertNotNull(notifications.getNotificationChannel("projectUpdates"))
    }

    @Test
    fun startUpDeletesSharedFilesOlderThanADay() {
        val shared = File(app.filesDir, "shared").apply { mkdirs() }
        // The file is written first and its time set afterwards; writing again would reset the
        // time. 25 × 3,600,000 ms puts it one hour past the one-day limit, while new.zip keeps the
        // current time.
        val old = File(shared, "old.zip").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 25 * 3600_000L) }
        val new = File(shared, "new.zip").apply { writeText("x") }
        // startUp() is called directly, so the cleanup is checked without launching an activity.
        app.startUp()
        assertFalse(old.exists())
        assertTrue(new.exists())
    }

    @Test
    fun signedInLaunchGoesToTheEulaUntilItIsAcceptedThenToTheProjectList() {
        signIn()
        // Signed in but with the EULA not accepted, so the launch must stop at the EULA.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(EulaActivity::class.java.name, nextStarted().component!!.className)
        app.getPrefs().eulaAccepted = true
        // A second launch reads the accepted flag set just before it.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PROJECT_LIST, nextStarted().component!!.className)
    }

    @Test
    fun signInThroughTheBrowserRedirectOpensTheEula() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        val activity = onboarding.get()
        // Moves the pager straight to page 7 without animation; the test finds the sign-in button
        // and logo there. The idle lets the page be laid out before findViewById.
        activity.binding.viewPager.setCurrentItem(7, false)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.button_signIn).performClick()

        // Any other activity start recorded meanwhile is consumed and skipped. Only the
        // ACTION_VIEW start that opens the sign-in page ends the wait.
        val page = waitFor("the sign-in page") { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        val redirect = browse(page)
        // The query, which holds the one-time code, is cut off so that only the scheme, host and
        // path are compared.
        assertEquals("eos.PROD_CLIENT_ID://login/auth", redirect.toString().substringBefore('?'))
        // Hands the redirect to the running onboarding screen, as the system does when the browser
        // returns to the app.
        onboarding.newIntent(Intent(Intent.ACTION_VIEW, redirect))

        assertEquals(EulaActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("localuser", app.getApi().getAccountId())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedSignInCodeShowsTheLoginError() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        onboarding.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("eos.PROD_CLIENT_ID://login/auth?code=wrong")))
        val error = app.getString(R.string.onboarding_error_login)
        // The error text is awaited instead of checked at once, because the exchange happens in
        // the background.
        waitFor("the error bar") { visibleText(onboarding.get().window.decorView, error).takeIf { it } }
        assertNull(app.getApi().getAccountId())
        assertFalse(onboarding.get().isFinishing)
        // After the failure the progress bar is hidden again, leaving the screen usable for
        // another try.
        assertEquals(View.GONE, onboarding.get().binding.progressBar.visibility)
    }

    @Test
    fun acceptingTheEulaGoesToTheProjectList() {
        signIn()
        val eula = Robolectric.buildActivity(EulaActivity::class.java).setup().get()
        val agree = eula.binding.buttonAgree
        // The agree button is expected to become visible once the agreement text has loaded.
        waitFor("the agreement") { agree.takeIf { it.visibility == View.VISIBLE } }
        // lastLoadData records the HTML that was handed to the web view, so the text that was
        // shown can be checked without rendering it.
        assertTrue(shadowOf(eula.binding.webView).lastLoadData.data.contains("Terms of use"))
        agree.performClick()

        assertEquals(PROJECT_LIST, nextStarted().component!!.className)
        assertTrue(app.getPrefs().eulaAccepted)
        assertTrue(server.isEulaAccepted("localuser"))
        assertTrue(eula.isFinishing)
    }

    @Test
    fun eulaThatCantLoadShowsTheErrorPageAndNoAgreeButton() {
        server.stop() // the agreement service is unreachable
        val eula = Robolectric.buildActivity(EulaActivity::class.java).setup().get()
        // The progress bar going away marks the end of the load attempt, whether it succeeded or
        // failed.
        waitFor("the error page") { eula.binding.progressBar.takeIf { it.visibility == View.GONE } }
        val page = Uri.parse(shadowOf(eula.binding.webView).lastLoadedUrl)
        // The error page is a bundled asset that takes its title as a query parameter; here it is
        // compared without that query.
        assertEquals("file:///android_asset/error_page.html", page.toString().substringBefore('?'))
        assertEquals(app.getString(R.string.eula_error_load), page.getQueryParameter("title"))
        assertEquals(View.GONE, eula.binding.buttonAgree.visibility)
    }

    @Test
    fun launchWhenTheServerWantsANewerAppShowsTheUpdateDialog() {
        // With a lifetime of 0 s the token issued at sign-in has already expired, so the launch
        // must refresh it, and the refresh response carries the build check.
        server.accessTtlSeconds = 0 // the token is due for refresh at the next start
        signIn()
        // Raised only after sign-in, so the sign-in itself goes through and only the launch's
        // refresh reports that a newer app is needed.
        server.minAppBuild = 1000
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(visibleText(dialog.window!!.decorView, app.getString(R.string.updateRequired_title)))
        assertTrue(main.appUpdateDialogShown)
        assertFalse(main.isFinishing)
        // The launch stays on the update dialog and neither the EULA nor the project list is
        // started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tenQuickTapsOnTheLogoShowTheEnvironmentChooser() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The logo is looked up on page 7, so the pager is moved there first.
        activity.binding.viewPager.setCurrentItem(7, false)
        shadowOf(Looper.getMainLooper()).idle()
        val logo = activity.findViewById<View>(R.id.imageView_logo)
        val chooser = activity.findViewById<TextView>(R.id.button_chooseEnvironment)
        // Each tap is a single ACTION_DOWN stamped with the looper's current uptime. idleFor then
        // advances that clock by the pause, and the next tap's time is measured from there.
        fun tap(times: Int, pause: Long) = repeat(times) {
            val now = SystemClock.uptimeMillis()
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pause))
        }
        tap(9, 600) // too slow: the count starts again after half a second
        // The last slow tap was followed by a 600 ms pause, so the count starts again here. Nine
        // quick taps give a count of 9, which is still one short.
        tap(9, 100)
        assertEquals(View.GONE, chooser.visibility)
        // The tenth tap within 100 ms of the one before reveals the chooser.
        tap(1, 100)
        assertEquals(View.VISIBLE, chooser.visibility)
        // The chooser's label names the environment currently in use, which here is production.
        assertEquals(app.getString(R.string.onboarding_environmentProduction), chooser.text.toString())
    }
}
