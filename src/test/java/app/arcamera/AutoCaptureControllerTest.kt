package app.arcamera

import android.os.SystemClock
import app.camera4.CameraCalibration
import app.collect.vector3
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectDataCapture
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectRepository
import com.google.ar.core.Pose
import geometry.Quaternion
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.UUID

/** AR auto-capture: a capture where the camera is far enough from every other one and moves slowly. */
@RunWith(RobolectricTestRunner::class)
// Instrumented, the controller reads the host's clock from Robolectric's, which the test advances.
@Config(instrumentedPackages = ["app.arcamera"])
class AutoCaptureControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val project: LocalProject = runBlocking { ProjectRepository(context).createProject("Scan", ProjectCreator.ArMode) }
    private val taken = ArrayList<UUID>()
    private var accept = true
    private val controller = AutoCaptureController(context, project) { taken += it; accept }

    /** Looking along -Z, or along -X after a third of a turn about the diagonal (exact in floats). */
    private val lookingForward = floatArrayOf(0f, 0f, 0f, 1f)
    private val lookingLeft = floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f)

    /** A pose a while after the last one, so the camera counts as still. */
    private fun poseAfterPause(x: Float, y: Float, z: Float, rotation: FloatArray = lookingForward) = runBlocking {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        controller.updatePose(SystemClock.uptimeMillis(), Pose(floatArrayOf(x, y, z), rotation))
    }

    private fun captureAt(x: Float, y: Float, z: Float, rotation: FloatArray) = Capture(
        project,
        LocalProjectDataCapture(UUID.randomUUID().toString(), "jpg", null, null, null, null, null, false, false),
        CameraCalibration(vector3(x, y, z), Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]), null, null, null, null, null),
    )

    @Test
    fun spacingGrowsWithTheScene() = runBlocking {
        // Two captures 2 m from the object, a quarter turn apart, looking at it: their rays cross exactly.
        controller.onProjectUpdate(captureAt(2f, 0f, 0f, lookingLeft), true)
        controller.onProjectUpdate(captureAt(0f, 0f, 2f, lookingForward), true)

        // With 250 views over a scene 2 m away, the spacing grows from 0.08 to about 0.13.
        poseAfterPause(2f, 0f, 0.1f, lookingLeft)
        assertEquals(0, taken.size)
        poseAfterPause(2f, 0f, 0.14f, lookingLeft)
        assertEquals(1, taken.size)
    }

    @Test
    fun capturesOnlyAwayFromEarlierOnesAndWhileSlow() {
        // The first pose has nothing near it.
        poseAfterPause(0f, 0f, 0.5f)
        assertEquals(1, taken.size)
        // Standing still, and 5 cm off, stay within the default spacing (8 cm) of the capture under way.
        poseAfterPause(0f, 0f, 0.5f)
        poseAfterPause(0.05f, 0f, 0.5f)
        assertEquals(1, taken.size)
        // 30 cm in 100 ms is too fast, however far from the last capture.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        runBlocking { controller.updatePose(SystemClock.uptimeMillis(), Pose(floatArrayOf(0.35f, 0f, 0.5f), lookingForward)) }
        assertEquals(1, taken.size)
        // A capture the screen refuses keeps no place: the next pose there is offered again.
        accept = false
        poseAfterPause(0.5f, 0f, 0.5f)
        accept = true
        poseAfterPause(0.5f, 0f, 0.5f)
        assertEquals(3, taken.size)
    }
}
