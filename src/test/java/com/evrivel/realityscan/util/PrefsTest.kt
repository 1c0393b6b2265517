/*
 * Checks Prefs persistence and clearing. Values written through one Prefs are read back through a
 * new Prefs on the same context. clearUserPrefs resets user values to their defaults but keeps
 * deviceId. The recent session id list stays bounded, newest first, with no duplicates.
 */
package com.evrivel.realityscan.util

import android.util.Size
import org.robolectric.RuntimeEnvironment
import com.evrivel.realityscan.project.data.ProjectRating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesPersistAndSignOutClearsOnlyUserValues() {
        val prefs = Prefs(context)
        prefs.captureResolution = Size(4032, 3024)
        prefs.scanningMode = Prefs.SCANNING_MODE_AR
        prefs.setProjectRating("p1", ProjectRating("p1", positive = false, poorQuality = true))
        val deviceId = prefs.deviceId

        // A second instance proves the values were stored rather than held in the first object.
        val again = Prefs(context)
        assertEquals(Size(4032, 3024), again.captureResolution)
        assertEquals(ProjectRating("p1", positive = false, poorQuality = true), again.getProjectRating("p1"))
        assertNull(again.getProjectRating("p2"))

        again.clearUserPrefs()
        assertNull(again.captureResolution)
        assertEquals(Prefs.SCANNING_MODE_ASK, again.scanningMode)
        assertEquals(deviceId, again.deviceId)
    }

    @Test
    fun lastSessionIdsKeepFiveMostRecentWithoutDuplicates() {
        val prefs = Prefs(context)
        prefs.addLastSessionId("a")
        assertEquals(listOf("a"), prefs.getLastSessionIds())
        listOf("b", "c", "d", "e", "f", "c").forEach(prefs::addLastSessionId)
        // After a to f the newest five are f, e, d, c, b, and a has dropped out. Adding c again
        // moves it to the front instead of duplicating it, giving c, f, e, d, b.
        assertEquals(listOf("c", "f", "e", "d", "b"), prefs.getLastSessionIds())
    }
}
