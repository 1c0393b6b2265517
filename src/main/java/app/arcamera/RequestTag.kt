/*
 * Carries a capture request's id, AR pose and auto-capture flag.
 */
package app.arcamera

import com.google.ar.core.Pose
import java.util.UUID

internal data class RequestTag(
    val id: UUID,
    val pose: Pose,
    val autoCapture: Boolean,
)
