/*
 * Drives the project list screen under Robolectric against project folders written straight into
 * the app's external projects directory. It checks listing and filtering, renaming, multi-select
 * deletion, dropping projects left without photos or deleted elsewhere, and opening the detail
 * screen. Each test writes its folders first, then start builds the activity and settle pumps the
 * main looper until the asynchronous load shows them, so the folders must exist before start runs.
 * Popups and dialogs are reached through Robolectric's latest popup window and latest dialog, and
 * results are checked on the activity's state, on visibleProjects and on the files on disk.
 */
package com.evrivel.realityscan.project

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.project.ui.ProjectListAdapter
import app.scan.ui.CaptureItemBinding
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.LocalProject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.UUID
import app.onboarding.getProjectManager
import app.scan.ScanBaseActivity.Output

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class ProjectListActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks again; getExternalFilesDir creates the folder when it is missing,
     * and the !! fails the test at once if external storage is unavailable.
     */
    private val root: File get() = context.getExternalFilesDir("projects")!!

    /** A project folder as the app writes it: project.json with [captures] images. */
    private fun writeProject(name: String, state: String, captures: Int = 1): String {
        // A fresh random id per project keeps folders apart across tests; the id is both the
        // folder name and the id inside project.json.
        val id = "${UUID.randomUUID()}.local"
        val dir = File(root, id).apply { mkdirs() }
        // With captures = 0 the range 1..0 is empty, so the entries are "" and the JSON holds
        // "captures":{}; with 2 the two entries are joined by a comma.
        val entries = (1..captures).joinToString(",") { n ->
            val capture = UUID.randomUUID().toString()
            // The image file is named by the capture id plus its ext, so it matches the entry
            // below; its content is three text bytes, not an image.
            File(dir, "$capture.jpg").writeText("jpg")
            """"$capture":{"id":"$capture","ext":"jpg","ml":true,"ac":false,"rot":0,"mask":false,"raw":false,"sn":false,"aa":false,"del":false}"""
        }
        // The state argument lands in remoteState's state field, e.g. "Processed", which the
        // filter test hides.
        File(dir, "project.json").writeText(
            """{"id":"$id","created":"2024-05-01T10:00:00Z","name":"$name","remoteState":{"state":"$state"},"processBuild":219,"synced":false,"captures":{$entries}}""")
        return id
    }

    /** Lets the main looper and the background loads run until [done]. */
    private fun settle(done: () -> Boolean = { false }) {
        // The wait ends after about five seconds even if done never holds, so a stuck load fails
        // on the next assertion instead of hanging.
        val deadline = System.currentTimeMillis() + 5000
        do {
            // idle runs the tasks posted to the main thread; the sleep then gives background loads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < deadline)
        // A last idle delivers what the background posted just as done turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(): ActivityController<ProjectListActivity> {
        val controller = Robolectric.buildActivity(ProjectListActivity::class.java).setup()
        // Every test writes exactly three projects, so three visible ones marks the end of the
        // first load.
        settle { controller.get().visibleProjects.size == 3 }
        return controller
    }

    private val ProjectListActivity.names get() = visibleProjects.map { it.name }

    /**
     * Walks the view tree depth first and collects the text of every TextView, so a card's labels
     * can be searched without knowing its layout.
     */
    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The menu entry [id] of the project popup that the card at [position] opens. */
    private fun ProjectListActivity.menuEntry(position: Int, id: Int): View {
        // The adapter's helper opens the card's popup for position; the entry is then found in the
        // newest popup window, so an older popup is never searched.
        adapter.helper!!.invoke(position, binding.rvRecyclerview, false)
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)
    }

    @Test
    fun listShowsTheStoresProjectsAndFilters() {
        writeProject("Vase", "Active")
        writeProject("Shoe", "Processed")
        writeProject("Cup", "Active")
        val activity = start().get()
        assertEquals(setOf("Vase", "Shoe", "Cup"), activity.names.toSet())
        // The cards are drawn with the store's names.
        val card = activity.binding.rvRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView
        // The list's order is not fixed by the test, so the card at position 0 is compared with
        // visibleProjects[0] rather than with a name.
        assertTrue(allTexts(card).contains(activity.visibleProjects[0].name))

        // Filter: hide processed.
        activity.binding.buttonFilter.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.textView_hideProcessed).performClick()
        // With no condition, settle runs the whole five seconds, giving the filter time to take
        // effect.
        settle()
        assertEquals(CompleteState, activity.state.hideState)
        // Only the project written as "Processed" leaves the list under CompleteState.
        assertEquals(setOf("Vase", "Cup"), activity.names.toSet())
    }

    @Test
    fun renameIgnoresABlankName() {
        writeProject("Vase", "Active")
        writeProject("Shoe", "Active")
        writeProject("Cup", "Active")
        val activity = start().get()
        // Found by name because the order of the list is not fixed.
        val position = activity.names.indexOf("Cup")
        activity.menuEntry(position, R.id.textView_renameProject).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val edit = dialog.findViewById<EditText>(R.id.editText)!!
        assertEquals("Cup", edit.text.toString())
        edit.setText("   ")
        // A name of only spaces disables the positive button, so the click below does nothing and
        // the name stays "Cup".
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Cup", activity.visibleProjects[position].name)

        activity.menuEntry(position, R.id.textView_renameProject).performClick()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        second.findViewById<EditText>(R.id.editText)!!.setText("Blue cup")
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        val id = activity.visibleProjects[position].id
        // The new name is in project.json for the next start.
        settle { File(root, "$id/project.json").readText().contains("Blue cup") }
        // The quotes check that the whole new name is stored as one JSON string.
        assertTrue(File(root, "$id/project.json").readText().contains("\"Blue cup\""))
    }

    @Test
    fun deleteTheSelectedProjectsAfterConfirming() {
        writeProject("Vase", "Active")
        writeProject("Shoe", "Active")
        writeProject("Cup", "Active")
        val activity = start().get()
        val list = activity.binding.rvRecyclerview
        // A long press selects a card, a tap then adds another.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        settle()
        assertTrue(activity.state.selecting)
        // The card shown takes the selection: its check box shows, checked.
        val box = ((list.findViewHolderForAdapterPosition(0) as ItemViewHolder).binding as CaptureItemBinding).selectionCheckBox
        assertTrue(box.visibility == View.VISIBLE && box.isChecked)
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled first to bind position 2.
        list.scrollToPosition(2)
        settle()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle()
        // In selection mode a tap adds the card, giving one by long press plus one by tap.
        assertEquals(2, activity.state.selectedCount)
        val kept = activity.visibleProjects[1]
        val gone = listOf(activity.visibleProjects[0], activity.visibleProjects[2])

        // Cancelled: nothing goes.
        activity.binding.buttonDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        // The negative button dismisses the dialog without deleting, so all three remain.
        assertEquals(3, activity.visibleProjects.size)

        activity.binding.buttonDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion runs in the background; the wait ends once both folders are gone.
        settle { gone.none { it.directory.exists() } }
        assertEquals(listOf(kept), activity.visibleProjects)
        assertFalse(activity.state.selecting)
        gone.forEach { assertFalse(it.directory.exists()) }
        // Reading the manager's own copy checks the store, not only the adapter, dropped the two
        // projects.
        val left = runBlocking { activity.getProjectManager().copyProjects() }
        assertEquals(listOf(kept.id), left.map { it.id })
    }

    @Test
    fun aScanLeftWithoutPhotosAndADeletionOnTheDetailScreenLeaveNoCard() {
        writeProject("Vase", "Active")
        writeProject("Shoe", "Active")
        writeProject("Cup", "Active", captures = 0)
        val activity = start().get()
        // Output.None is the result of a scan that ended without output; it removes the project
        // with no captures, leaving two cards.
        activity.handleOutput(Output.None)
        settle { activity.visibleProjects.size == 2 }
        assertEquals(setOf("Vase", "Shoe"), activity.names.toSet())

        // The detail screen removes the project from the store and answers "deleted" (2).
        activity.binding.rvRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent is kept so the result below can be answered to the same request.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val gone = activity.visibleProjects[0]
        // The project is removed from the store first, as the detail screen does before answering.
        runBlocking { activity.getProjectManager().removeProject(gone) }
        // Result code 2 is the detail screen's "deleted" answer, on which the list drops the card.
        shadowOf(activity).receiveResult(intent, 2, null)
        settle { activity.visibleProjects.size == 1 }
        // One name remains, so the list comparison holds whichever of the two was removed.
        assertEquals(listOf("Vase", "Shoe") - gone.name, activity.names)
    }

    @Test
    fun openingAProjectStartsTheDetailScreen() {
        writeProject("Vase", "Active")
        writeProject("Shoe", "Active")
        writeProject("Cup", "Active")
        val activity = start().get()
        activity.binding.rvRecyclerview.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.evrivel.realityscan.project.ProjectDetailActivity", intent.component!!.className)
        assertEquals(activity.visibleProjects[1].id, intent.getStringExtra("ProjectDetailActivity.project_id"))
        // nextStartedActivityForResult takes the request off the queue, so null here shows the tap
        // started only one screen.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
