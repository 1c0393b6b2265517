package geometry

import android.opengl.Matrix
import app.collect.directionVector
import java.util.Locale

/**
 * A 4x4 float matrix backed by a FloatArray at an offset.
 *
 * This class provides matrix operations for Position and Rotation math.
 */
class FloatMatrix(val data: FloatArray, val offset: Int) {
  /** Validates the offset against the backing array. */
  init {
    require(offset >= 0) { "Negative buffer offset" }
    // All 16 elements must fit after offset: a 16-float array allows only offset 0, a 32-float
    // array allows up to 16.
    require(data.size > offset + 15) { "Buffer overflow of FloatArray backing a Matrix" }
  }

  /** The element at index 8 of the backing data. */
  val m20 get() = data[offset + 8]

  /** The element at index 5 of the backing data. */
  val m11 get() = data[offset + 5]

  /** The element at index 10 of the backing data. */
  val m22 get() = data[offset + 10]

  /** Sequence of the 16 matrix elements in backing-array order. */
  val elementSequence
    get() = (offset until offset + 16).asSequence().map { data[it] }

  /** Creates a [FloatMatrix] with a newly allocated [FloatArray]. */
  constructor() : this(FloatArray(16), 0)

  /** Copies this matrix's values to a second matrix. */
  fun copyTo(result: FloatMatrix) {
    // Always copies exactly 16 floats; both ends were bounds-checked at construction.
    System.arraycopy(data, this.offset, result.data, result.offset, 16)
  }

  /**
   * Inverts this matrix to the result matrix.
   *
   * Can be called in place (result == this).
   */
  fun invertTo(result: FloatMatrix) {
    Matrix.invertM(result.data, result.offset, data, offset)
  }

  /** Multiplies this matrix by the given vector, storing the product in a result vector. */
  fun multiplyVector(rhs: Vector, result: Vector?): Vector {
    // With a null result a new vector is allocated and returned, so callers must use the return
    // value.
    val target = result ?: directionVector(0f, 0f, 0f)
    // target must not overlap rhs or this matrix, or the product is undefined. All four components
    // are multiplied, so W = 1 points pick up translation and W = 0 directions do not.
    Matrix.multiplyMV(target.data, target.offset, data, offset, rhs.data, rhs.offset)
    return target
  }

  /**
   * Rotates the matrix by a given angle in degrees, around the specified vector.
   *
   * The vector is specified as three components: `(x, y, z)`. Negative angles rotate in the opposite
   * direction.
   */
  fun rotate(angle: Float, x: Float, y: Float, z: Float) {
    // Post-multiplies: this = this * R, so R acts on vectors before any transform already in the
    // matrix.
    Matrix.rotateM(data, offset, angle, x, y, z)
  }

  /** Resets the matrix to the identity matrix. */
  fun setIdentity() = Matrix.setIdentityM(data, offset)

  /** Translates the matrix by the x, y and z components of the given vector. */
  fun translate(vector: Vector) {
    val x = vector.x
    val y = vector.y
    val z = vector.z
    // Post-multiplies like rotate, so the offset is applied in the matrix's local frame; the
    // vector's W is ignored.
    Matrix.translateM(data, offset, x, y, z)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other is FloatMatrix) {
      // Exact element-wise comparison.
      elementSequence.zip(other.elementSequence).forEach { (l, r) -> if (l != r) return false }
      return true
    }
    return false
  }

  override fun hashCode() =
    elementSequence.fold(0) { acc, value -> (acc * 31) + (if (value == 0f) 0f else value).hashCode() }

  /**
   * Storage is column-major, so row r prints indices r, r+4, r+8 and r+12.
   */
  override fun toString(): String =
    String.format(
      Locale.US,
      "(\n" +
            "\t% .3f % .3f % .3f % .3f\n" +
            "\t% .3f % .3f % .3f % .3f\n" +
            "\t% .3f % .3f % .3f % .3f\n" +
            "\t% .3f % .3f % .3f % .3f)",
      data[offset + 0], data[offset + 4], m20, data[offset + 12],
      data[offset + 1], m11, data[offset + 9], data[offset + 13],
      data[offset + 2], data[offset + 6], m22, data[offset + 14],
      data[offset + 3], data[offset + 7], data[offset + 11], data[offset + 15]
    )
}
