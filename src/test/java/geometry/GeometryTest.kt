/*
 * Checks that a 90-degree turn about Y has the same effect whether it is built from a quaternion
 * or from Euler angles, and that a translation moves a point but leaves a direction unchanged.
 */
package geometry

import app.collect.directionVector
import app.collect.vector3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class GeometryTest {
    @Test
    fun rotationsAgreeAndTranslationMovesOnlyPoints() {
        // 90 degrees about Y, as a quaternion and as Euler angles, turns +X into -Z.
        val half = sqrt(0.5f)
        // sqrt(0.5) is both the sine and the cosine of 45 degrees, half of the 90-degree turn,
        // which is why both nonzero components take that value.
        val fromQuaternion = FloatMatrix().also { Quaternion(0f, half, 0f, half).toMatrix(it) }
        val fromEuler = FloatMatrix().also { it.setIdentity(); EulerAngles(0f, 90f, 0f).applyTo(it) }
        val turned = fromQuaternion.multiplyVector(directionVector(1f, 0f, 0f), null)
        assertTrue(Vector.approxEquals(turned, directionVector(0f, 0f, -1f)))
        assertTrue(Vector.approxEquals(fromEuler.multiplyVector(directionVector(1f, 0f, 0f), null), turned))

        val move = FloatMatrix().also { it.setIdentity(); it.translate(directionVector(1f, 2f, 3f)) }
        assertEquals(vector3(1f, 2f, 3f), move.multiplyVector(vector3(0f, 0f, 0f), null))
        assertEquals(directionVector(1f, 0f, 0f), move.multiplyVector(directionVector(1f, 0f, 0f), null))
    }
}
