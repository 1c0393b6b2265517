package app.ar

import com.google.ar.core.Anchor
import com.google.ar.core.Pose

/**
 * The anchor the scan's poses are kept relative to. [offset] is the inverse of the anchor's pose when it was made;
 * [worldPose] (the anchor's pose now composed with [offset]) is how far ARCore has moved the anchor since, and
 * [worldPoseInverse] takes a camera pose back to the scan's space.
 */
class AnchorPoses(val anchor: Anchor) {
    val offset: Pose = anchor.pose.inverse()
    var worldPose: Pose = Pose.IDENTITY
    var worldPoseInverse: Pose = Pose.IDENTITY
}
