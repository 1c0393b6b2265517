/*
 * Tests the project state rules in two ways: with a project made through the repository, and with
 * the state objects alone. It checks which mixes of local and remote state count as idle or
 * cancellable, and the list text each state returns. The texts come from the app's resources
 * through the Robolectric application context.
 */
package app.ui

import android.content.Context
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectRepository
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProjectStateRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyIdleProjectsCanBeDeleted() = runBlocking {
        val project = ProjectRepository(context).createProject("Mug", ProjectCreator.ArMode)
        assertTrue(project.isIdle)
        // A remote finalizing state on its own makes the project neither idle nor cancellable.
        project.remoteState = FinalizingState(0.1f)
        assertFalse(project.isIdle)
        assertFalse(project.isCancellable)
        // A failed upload on top of it is what the list shows, and it can be deleted.
        project.localState = UploadFailedState
        assertTrue(project.isIdle)
        // With the remote state still finalizing, the local state decides: a failed upload leaves
        // the project idle, and an upload in progress makes it busy.
        project.localState = Uploading(0.5f, false)
        assertFalse(project.isIdle)
    }

    @Test
    fun stateTexts() {
        assertEquals("Waiting to upload", Uploading(null, false).getStateText(context, false))
        // Progress shows as a whole percent that is cut down, not rounded: 0.429 gives 42, not 43.
        assertEquals("Uploading 42 %", Uploading(0.429f, false).getStateText(context, false))
        // Zero progress gets the ellipsis text, while null progress gets the waiting text.
        assertEquals("Uploading…", Uploading(0f, false).getStateText(context, false))
        // When the second flag is set, the percent is left out even though the progress is known.
        assertEquals("Uploading", Uploading(0.5f, true).getStateText(context, false))
        // Queued comes before the no-progress text; finalizing has no queued text.
        assertEquals("Waiting to download", DownloadingState(null).getStateText(context, true))
        assertEquals("Processing", FinalizingState(0.5f).getStateText(context, true))
        assertEquals("Processing…", FinalizingState(null).getStateText(context, false))
        assertEquals("Processed", CompleteState.getStateText(context, false))
        assertEquals("Not processed", ActiveState.getStateText(context, false))
    }
}
