package geometry

import android.opengl.Matrix
import app.collect.directionVector
import app.collect.zeroDirection
import com.google.android.gms.internal.measurement.l4
import java.util.Locale
import java.util.Objects
import kotlin.math.sqrt

/**
 * Vector as a float array representing a 3D or 4D direction.
 *
 * Backed by four floats at an offset; the fourth component is the perspective divisor.
 */
class Vector(val data: FloatArray, val offset: Int) {
  /** The X component of the Vector. */
  @set:JvmName("assignX")
  var x
    get() = data[offset]
    set(value) { data[offset] = value }

  /** The Y component of the Vector. */
  @set:JvmName("assignY")
  var y
    get() = data[offset + 1]
    set(value) { data[offset + 1] = value }

  /** The Z component of the Vector. */
  @set:JvmName("assignZ")
  var z
    get() = data[offset + 2]
    set(value) { data[offset + 2] = value }

  /** The W component of the Vector. */
  @set:JvmName("assignW")
  var w
    get() = data[offset + 3]
    set(value) { data[offset + 3] = value }

  /** Validates the offset against the backing array. */
  init {
    require(offset >= 0) { "Negative buffer offset" }
    // Four floats are needed from offset, so the size must exceed offset + 3.
    require(data.size > offset + 3) { "Buffer overflow of FloatArray backing a Vector" }
  }

  /** Adds the vector to this vector, placing the result in the given [result] Vector. */
  fun add(v: Vector, result: Vector?): Vector {
    val target = result ?: directionVector(0f, 0f, 0f)
    target.set(x + v.x, y + v.y, z + v.z)
    return target
  }

  /** Generates a copy of this vector with a new backing array. */
  fun copy(): Vector {
    val result = directionVector(0f, 0f, 0f)
    copyTo(result)
    return result
  }

  /** Copies this vector's values to a second vector. */
  fun copyTo(res: Vector) {
    // Copies W too, so copy() keeps the source's perspective divisor.
    res.setX(x)
    res.setY(y)
    res.setZ(z)
    res.setW(w)
  }

  /** Calculates the cross product of this vector and the given vector. */
  fun cross(v: Vector, result: Vector?): Vector {
    val target = result ?: directionVector(0f, 0f, 0f)
    target.set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x)
    return target
  }

  /** Computes the Euclidean distance between two points. */
  fun distanceTo(v: Vector): Float = Matrix.length(x - v.x, y - v.y, z - v.z)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // W takes part in equality even though dot, length and isZero ignore it.
    return other is Vector && x == other.x && y == other.y && z == other.z && w == other.w
  }

  /** Computes the dot product of this vector with another vector. */
  fun dot(v: Vector): Float = x * v.x + y * v.y + z * v.z

  /** Calculates the magnitude of the vector. */
  fun length(): Float = sqrt(lengthSquared())

  /**
   * Hashes the same four components that equals compares.
   */
  override fun hashCode(): Int = Objects.hash(x + 0f, y + 0f, z + 0f, w + 0f)

  /** Calculates the dot product of this vector with itself and avoids the square root computation. */
  fun lengthSquared(): Float = x * x + y * y + z * z

  /** Tests if all components of this vector are zero. */
  val isZero: Boolean get() = x == 0f && y == 0f && z == 0f

  /**
   * Combines this vector component-wise with the given vector using the given operation.
   *
   * Results are written to the given result, or a new vector if result is null.
   */
  fun combine(v: Vector, op: (Float, Float) -> Float, result: Vector?): Vector {
    val target = result ?: directionVector(0f, 0f, 0f)
    // Only X, Y and Z are written; the target's W keeps its previous value.
    target.set(op(x, v.x), op(y, v.y), op(z, v.z))
    return target
  }

  /** Scales all components of the vector by the given scalar value. */
  fun scale(f: Float) {
    // W is left unscaled, so a point's divisor is unchanged.
    setX(x * f)
    setY(y * f)
    setZ(z * f)
  }

  /** Sets this vector to all the specified values. */
  fun set(nx: Float, ny: Float, nz: Float) {
    // This overload leaves W as it was; use the four-argument form to reset it.
    setX(nx)
    setY(ny)
    setZ(nz)
  }

  /** Sets this vector to all the specified values. */
  fun set(nx: Float, ny: Float, nz: Float, nw: Float) {
    setX(nx)
    setY(ny)
    setZ(nz)
    setW(nw)
  }

  /** Sets this vector to the point `p + dir * f`, with W set to 1. */
  fun setAlongDirection(p: Vector, dir: Vector, f: Float) {
    set(p.x + dir.x * f, p.y + dir.y * f, p.z + dir.z * f, 1f)
  }

  /** Sets this vector to the direction `p2 - p1`, with W set to 0. */
  fun setBetween(p1: Vector, p2: Vector) {
    set(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z, 0f)
  }

  /** Replaces the X (right - left) component of the vector with the given. */
  fun setX(fff: Float) {
    data[offset + 0] = fff
  }

  /** Replaces the Y (up - down) component of the vector with the given. */
  fun setY(fff: Float) {
    data[offset + 1] = fff
  }

  /** Replaces the Z (near - far) component of the vector with the given. */
  fun setZ(fff: Float) {
    data[offset + 2] = fff
  }

  /** Replaces the W (perspectiveDivide) component of the vector with the given. */
  fun setW(fff: Float) {
    data[offset + 3] = fff
  }

  /**
   * Perspective divide: divides all four components by W.
   *
   * Skipped when W is 0 or 1.
   */
  fun perspectiveDivide() {
    // W = 0 would divide by zero and W = 1 changes nothing. Example: (2, 4, 6, 2) becomes (1, 2,
    // 3, 1).
    if (w != 0f && w != 1f) {
      for (i in 0 until 4) {
        // w is re-read on every pass, but it only changes on the last pass (i = 3), so X, Y and Z
        // all use the original divisor.
        data[offset + i] /= w
      }
    }
  }

  override fun toString(): String =
    String.format(Locale.US, "(%.3f, %.3f, %.3f, %.3f)", x, y, z, w)

  companion object {
    /** Four preallocated vectors. */
    val pool = Array(4) { directionVector(0f, 0f, 0f) }

    init {
      // Called only for its side effects; the result is discarded.
      zeroDirection()
    }

    val ZERO = zeroDirection()

    /** Tests if all components about two vectors are close to equals. */
    @JvmStatic
    fun approxEquals(first: Vector, other: Vector): Boolean {
      fun Float.approx(other: Float): Boolean {
        return l4.a(this, other, 0.0001f)
      }
      // All four components, W included, must pass the check; evaluation stops at the first
      // mismatch.
      return first.x.approx(other.x) &&
              first.y.approx(other.y) &&
              first.z.approx(other.z) &&
              first.w.approx(other.w)
    }
  }
}
