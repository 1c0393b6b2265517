package geometry

/** Euler angle rotation, in degrees. */
data class EulerAngles(val pitch: Float, val yaw: Float, val roll: Float) {
  /** Applies the Euler angle to the given matrix. */
  fun applyTo(m: FloatMatrix) {
    // Order is fixed as yaw, roll, pitch; reordering these calls changes the resulting rotation.
    m.rotate(yaw, 0f, 1f, 0f) // y
    m.rotate(roll, 0f, 0f, 1f) // z
    m.rotate(pitch, 1f, 0f, 0f) // x
  }

  override fun toString() = "EulerAngles($pitch, $yaw, $roll)"

  companion object {
    val ZERO = EulerAngles(0f, 0f, 0f)
  }
}
