package app.dravitix

import android.graphics.RectF
import app.collect.vector3
import com.evrivel.realityscan.glutil.OrthoCamera
import app.collect.directionVector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VertexSelectorTest {
    // Looks down -z at the origin; the screen spans x and y from -1 to 1.
    private val camera = OrthoCamera().apply {
        setFrustum(1f, 1f, 0.1f, 100f)
        updateLookAt(vector3(0f, 0f, 0f), directionVector(0f, 0f, 5f), directionVector(0f, 1f, 0f))
        setScale(4f)
        update()
    }
    private val points = listOf(vector3(0f, 0f, 0f), vector3(1.5f, 1.5f, 0f), vector3(-1.5f, 1.5f, 0f), vector3(0f, -1.5f, 0f), vector3(0f, 0f, 10f))

    @Test
    fun selectsInsideOutlineAndRectangle() {
        // A triangle pointing up covers the centre and the top right corner only.
        val outline = VertexSelector(camera, listOf(-0.2f to -0.2f, 1f to 1f, 0.2f to -0.2f, -0.2f to -0.2f))
        assertEquals(listOf(true, true, false, false, false), points.map { outline.contains(it) })
        // The upper half, points behind the camera excluded; an empty rectangle selects nothing.
        val rect = VertexSelector(camera, RectF(-1f, 0.5f, 1f, 1f))
        assertEquals(listOf(false, true, true, false, false), points.map { rect.contains(it) })
        assertEquals(listOf(false, false, false, false, false), points.map { VertexSelector(camera, RectF()).contains(it) })
    }
}
