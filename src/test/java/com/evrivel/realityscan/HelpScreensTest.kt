/*
 * Opens the help, tips, settings and tutorial activities under Robolectric on a fixed 411 by 800
 * dp screen and checks what their pagers and web view show. pageTexts binds one page into a row
 * that is not attached to any list, then gathers each TextView's text depth first. This lets a
 * page's texts be compared without a RecyclerView laying it out. The tutorial test points the
 * video hosts at a port where nothing listens, waits for the page's web view client, then drives
 * that client by hand with a built request.
 */
package com.evrivel.realityscan

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.ServerSettings
import app.onboarding.TutorialWebViewClient
import app.scan.CameraControlsAdapter
import app.scan.HelpScanAdapter
import app.scan.MeshToolsAdapter
import com.evrivel.realityscan.scan.TipsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The help pager per type, the tips pager per extra, and the tutorial's page and its error path. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class HelpScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The texts of page [position] of [adapter], bound into a fresh row. */
    private fun pageTexts(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): List<String> {
        // The holder is created for the position's own view type, since some adapters use more
        // than one.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        // Texts come out depth first in child order, so first() is the earliest text in the row's
        // layout.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(holder.itemView)
    }

    /**
     * The cast lets the star-projected adapters from the pagers be passed to pageTexts, which
     * takes a concrete ViewHolder type.
     */
    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.Adapter<*>.rows get() = this as RecyclerView.Adapter<RecyclerView.ViewHolder>

    @Test
    fun helpShowsThePagesOfItsType() {
        // Each triple holds the help type extra, the expected page count and the first text of
        // page 0. The tab count must match the page count.
        for ((type, count, first) in listOf(Triple(1, 4, "Rotate"), Triple(2, 7, "Review the capture"), Triple(3, 5, "Crop box"))) {
            val activity = Robolectric.buildActivity(
                HelpActivity::class.java, Intent(app, HelpActivity::class.java).putExtra("HelpActivity.extra_help", type)
            ).setup().get()
            val adapter = activity.binding.viewPager.adapter!!
            assertEquals(count, adapter.itemCount)
            assertEquals(count, activity.binding.tabLayout.tabCount)
            assertEquals(first, pageTexts(adapter.rows, 0).first())
            // Each help type must finish when closed.
            activity.binding.closeButton.performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun tipsShowTheAdapterOfTheirExtra() {
        fun open(tips: Int) = Robolectric.buildActivity(
            TipsActivity::class.java, Intent(app, TipsActivity::class.java).putExtra("TipsActivity.extra_tips", tips)
        ).setup().get()

        val scan = open(1).binding.tipsPager.adapter!!
        assertTrue(scan is HelpScanAdapter)
        // Four pages, so index 3 is the last one.
        assertEquals(4, scan.itemCount)
        // The last page is the "remember" row, a view type of its own.
        assertEquals(1, scan.getItemViewType(3))
        assertEquals(app.getString(R.string.help_scan_remember_title), pageTexts(scan.rows, 3).single())
        assertEquals(listOf("Walk around", "Circle the object"), pageTexts(scan.rows, 0).take(2))

        assertTrue(open(2).binding.tipsPager.adapter is CameraControlsAdapter)
        val meshTools = open(3)
        assertTrue(meshTools.binding.tipsPager.adapter is MeshToolsAdapter)
        // The learn text is hidden for the mesh tools tips.
        assertEquals(View.GONE, meshTools.binding.learnText.visibility)
        assertEquals("Undo", pageTexts(meshTools.binding.tipsPager.adapter!!.rows, 3).first())

        // Type 0 must throw IllegalArgumentException while the activity is set up. Reaching the
        // next line means it opened, and the test fails.
        try {
            open(0)
            throw AssertionError("Tips without a type opened")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun tutorialServesItsPageAndShowsTheErrorPageWhenTheVideoFails() {
        // Neither video host answers here (nothing listens on port 1).
        System.setProperty(ServerSettings.PROPERTY, "www.youtube.com=http://localhost:1,www.bilibili.com=http://localhost:1")
        // Opened from the settings without a skip button.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.binding.tutorialText.performClick()
        // The intent the settings started is reused to open the tutorial, so the tutorial gets
        // whatever extras the settings put in it.
        val intent = shadowOf(settings).nextStartedActivity
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
        assertFalse(tutorial.state.canShowSkip)
        assertTrue(tutorial.binding.progressBarVisible())

        // The page loads off the main thread. The loop idles the main looper every 20 ms until the
        // tutorial client is installed, and fails after 15 s.
        val end = System.currentTimeMillis() + 15000
        while (shadowOf(tutorial.binding.webView).webViewClient !is TutorialWebViewClient) {
            if (System.currentTimeMillis() > end) throw AssertionError("The tutorial page was not loaded")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val client = shadowOf(tutorial.binding.webView).webViewClient as TutorialWebViewClient
        // The URL the web view last loaded is sent back through the client's intercept handler,
        // which must answer with the tutorial HTML.
        val page = Uri.parse(shadowOf(tutorial.binding.webView).lastLoadedUrl)
        val response = client.shouldInterceptRequest(tutorial.binding.webView, request(page))!!
        assertEquals("text/html", response.mimeType)
        // The served HTML must contain the tutorial.onVideoReady() call.
        assertTrue(response.data.readBytes().toString(Charsets.UTF_8).contains("tutorial.onVideoReady()"))

        // A failing video shows the error page instead.
        val video = Uri.parse(page.getQueryParameter("video"))
        // A 404 on the URL from the page's video parameter must set the error state, clear loading
        // and load the bundled error page.
        client.onReceivedHttpError(tutorial.binding.webView, request(video), WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        assertTrue(tutorial.state.videoError)
        assertFalse(tutorial.state.videoLoading)
        assertTrue(shadowOf(tutorial.binding.webView).lastLoadedUrl.startsWith("file:///android_asset/error_page.html"))
    }

    @After
    fun clearSetting() {
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /**
     * The abstract binding is cast to TutorialBinding to reach its progress bar.
     */
    private fun app.scan.ui.AbstractTutorialBinding.progressBarVisible() =
        (this as app.scan.ui.TutorialBinding).progressBar.visibility == View.VISIBLE

    /**
     * A main-frame GET with no headers, gesture or redirect, which is what the client's intercept
     * and error handlers are given here.
     */
    private fun request(url: Uri) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
