/*
 * Runs Robolectric tests of the capture gallery and the capture detail pager on a project written
 * straight to disk. writeProject() lays out a project folder under the external "projects"
 * directory: five captures, each with image, thumbnail and XMP files, masks for the first two, and
 * a project.json that lists them. startGallery() writes that project, opens CaptureListActivity
 * with deletion allowed, and waits until all five captures are loaded. The activities load, delete
 * and export in the background, so settle() repeatedly runs the main looper until a condition
 * holds. The tests cover sorting and masks (both saved to preferences), deleting a selection, the
 * export ZIP and how it is shared, refusal when space runs short, and deletion from the pager.
 */
package com.evrivel.realityscan.project

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class CaptureGalleryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Read on each use so that it resolves against the current test's application.
     */
    private val root: File get() = context.getExternalFilesDir("projects")!!
    private lateinit var projectId: String
    private val captureIds = ArrayList<String>()

    /** A project with five captures (image, thumbnail and XMP each), the first two with masks. */
    private fun writeProject() {
        // A random id per call, so each test gets its own project folder.
        projectId = "${UUID.randomUUID()}.local"
        val dir = File(root, projectId).apply { mkdirs() }
        val entries = (0 until 5).joinToString(",") { n ->
            val id = UUID.randomUUID().toString().also { captureIds += it }
            // Each capture gets its own colour from a red channel of 40·n, for example rgb(160,
            // 90, 160) when n is 4.
            val image = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40 * n, 90, 160)) }
            File(dir, "$id.jpg").outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            File(dir, "${id}_thumb.jpg").outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            File(dir, "$id.xmp").writeText("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>")
            // Only n = 0 and n = 1 get a mask file and "mask":true. The tests count on exactly two
            // masked captures.
            val mask = n < 2
            if (mask) File(dir, "$id.mask.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            """"$id":{"id":"$id","ext":"jpg","ml":true,"ac":false,"rot":0,"mask":$mask,"raw":false,"sn":false,"aa":false,"del":false}"""
        }
        // The captures map is keyed by the same ids that name the files, which is how the gallery
        // finds each capture's files.
        File(dir, "project.json").writeText(
            """{"id":"$projectId","created":"2024-05-01T10:00:00Z","name":"Vase","remoteState":{"state":"Active"},"synced":false,"captures":{$entries}}""")
    }

    /**
     * The loop body runs at least once, and a last idle follows the loop. If time runs out it does
     * not fail; the caller's assertions do. With the default condition the loop always runs until
     * the deadline, about five seconds.
     */
    private fun settle(done: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startGallery(): CaptureListActivity {
        writeProject()
        val intent = Intent(context, CaptureListActivity::class.java)
            .putExtra("CaptureListActivity.project_id", projectId)
            .putExtra("CaptureListActivity.allow_delete", true)
        val activity = Robolectric.buildActivity(CaptureListActivity::class.java, intent).setup().get()
        // Loading happens in the background, so the test waits until all five captures are in.
        settle { activity.captures.size == 5 }
        return activity
    }

    private fun CaptureListActivity.tap(position: Int) {
        // Scrolling first makes the row get bound. Otherwise findViewHolderForAdapterPosition
        // could return null and the !! would throw.
        binding.captureList.scrollToPosition(position)
        settle()
        binding.captureList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    /**
     * orEmpty() turns a missing directory or a failed listing into no files.
     */
    private fun sharedZips() = (context.getExternalFilesDir("shared")?.listFiles().orEmpty()).filter { it.name.endsWith(".zip") }

    @Test
    fun galleryShowsTheCapturesSortsAndDeletesTheSelected() {
        val activity = startGallery()
        assertEquals(5, activity.adapter.itemCount)
        assertEquals(5, activity.state.capturesCount)
        assertTrue(activity.state.hasMasks)

        // Sort: the order flips and is kept in the preferences.
        val ascending = activity.state.sortAsc
        activity.binding.sortButton.performClick()
        settle()
        assertEquals(!ascending, activity.state.sortAsc)
        // The adapter is reversed exactly when the order is descending. For example, ascending
        // becoming false leaves reversed true.
        assertEquals(ascending, activity.adapter.reversed)
        assertEquals(!ascending, activity.getPrefs().gallerySortAsc)
        // Masks on and off, kept too.
        val masks = activity.state.showMasks
        activity.binding.masksButton.performClick()
        settle()
        assertEquals(!masks, activity.adapter.showMasks)
        assertEquals(!masks, activity.getPrefs().galleryShowMasks)

        // Selection mode is needed before a tap selects a row instead of opening it.
        activity.binding.selectButton.performClick()
        settle()
        activity.tap(0)
        activity.tap(1)
        assertEquals(2, activity.state.selectedCount)
        // Captured before deletion, because the positions and the captures list both change once
        // the delete is done.
        val gone = activity.adapter.selectedPositions().map { activity.captures[it] }
        activity.binding.deleteButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The deletion runs in the background; the list shrinking to three marks its end.
        settle { activity.captures.size == 3 }
        assertEquals(3, activity.adapter.itemCount)
        assertEquals(3, activity.state.capturesCount)
        // Deleting ends selection mode.
        assertFalse(activity.state.selecting)
        gone.forEach { assertFalse(it.imageFile.exists()) }
    }

    @Test
    fun exportZipHoldsTheSelectedImagesWithTheirSidecarsAndMasks() {
        val activity = startGallery()
        activity.binding.selectButton.performClick()
        settle()
        // The adapter shows the captures in their own order here.
        activity.adapter.reversed = false
        (0 until 3).forEach { activity.adapter.setSelected(it, true) }
        val chosen = activity.adapter.selectedPositions().map { activity.captures[it] }
        activity.binding.exportSelectedButton.performClick()
        // Both conditions are needed. Export counts as finished only once the flag has cleared and
        // the ZIP exists in "shared".
        settle { !activity.state.exporting && sharedZips().isNotEmpty() }

        val zip = sharedZips().single()
        val names = ZipFile(zip).use { file -> file.entries().asSequence().map { it.name }.toSet() }
        // listOfNotNull drops the mask of the third capture, since it has none. That leaves eight
        // expected entries: three images, three XMP files and two masks.
        val expected = chosen.flatMap { listOfNotNull(it.imageFile, it.xmpFile, it.maskFile) }.map { it.name }.toSet()
        assertEquals(expected, names)
        assertEquals(2, names.count { it.endsWith(".mask.png") })
        // Shared as a ZIP through the file provider.
        val chooser = shadowOf(activity).nextStartedActivity
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/zip", share.type)
        // A content URI, not a file path, is what hands the ZIP to other apps through the file
        // provider.
        assertEquals("content", share.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.scheme)
    }

    @Test
    fun exportThatDoesNotFitTheFreeSpaceIsRefused() {
        val activity = startGallery()
        // A sparse image larger than the volume's free space.
        val image = activity.captures[0].imageFile
        // Setting the length one byte past the volume's free space gives a file that reads as too
        // large to copy, without writing that much data.
        RandomAccessFile(image, "rw").use { it.setLength(image.freeSpace + 1) }
        activity.binding.exportButton.performClick()
        // The export stops before writing, and the flag clearing marks that point.
        settle { !activity.state.exporting }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog must be the one for lack of space, which the test tells apart by its title.
        assertEquals(context.getString(R.string.captureList_error_spaceTitle), dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(sharedZips().isEmpty())
    }

    @Test
    fun pagerOpensAtTheTappedCaptureAndDeletesIt() {
        writeProject()
        val intent = Intent(context, CaptureDetailActivity::class.java)
            .putExtra("CaptureDetailActivity.project_id", projectId)
            .putExtra("CaptureDetailActivity.position", 2)
            .putExtra("CaptureDetailActivity.allow_delete", true)
        val activity = Robolectric.buildActivity(CaptureDetailActivity::class.java, intent).setup().get()
        settle { activity.items.size == 5 }
        assertEquals(2, activity.binding.viewPager.currentItem)
        assertEquals("3 of 5", activity.binding.titleBar.text.toString())
        // Held on to so its file can still be checked once the activity has finished.
        val shown = activity.items[2]

        activity.binding.buttonMenuDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deleting the shown capture ends the pager, and waiting for finishing lets the background
        // deletion run first.
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertFalse(shown.imageFile.exists())
    }
}
