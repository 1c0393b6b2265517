package geometry

/** Quaternion rotation. */
data class Quaternion(val x: Float, val y: Float, val z: Float, val w: Float) {
  init {
    // Lazily computed matrix form; the holder is not retained.
    lazy { FloatMatrix().also { toMatrix(it) } }
  }

  /** Converts this quaternion to a 4x4 rotation matrix. */
  fun toMatrix(matrix: FloatMatrix) {
    val norm = x * x + y * y + z * z + w * w
    // Scaling by 2 / norm makes non-unit quaternions yield a pure rotation. The zero quaternion
    // gives s = 0 and hence identity; (0, 0, 0, 2) has norm 4, s = 0.5, and also gives identity.
    val s = if (norm == 0f) 0f else 2f / norm
    val wx = s * x * w
    val wy = s * y * w
    val wz = s * z * w
    val xx = s * x * x
    val xy = s * y * x
    val xz = s * z * x
    val yy = s * y * y
    val yz = s * z * y
    val zz = s * z * z
    with(matrix) {
      // Set rotation component of the matrix.
      data[offset + 0] = 1 - (yy + zz)
      data[offset + 1] = xy + wz
      data[offset + 2] = xz - wy
      data[offset + 3] = 0f
      data[offset + 4] = xy - wz
      data[offset + 5] = 1 - (xx + zz)
      data[offset + 6] = yz + wx
      data[offset + 7] = 0f
      data[offset + 8] = xz + wy
      data[offset + 9] = yz - wx
      data[offset + 10] = 1 - (xx + yy)
      data[offset + 11] = 0f

      // Clear out position component of the matrix.
      data[offset + 12] = 0f
      data[offset + 13] = 0f
      data[offset + 14] = 0f
      data[offset + 15] = 1f
    }
  }
}
