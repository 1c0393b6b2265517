/*
 * Moves a PerspectiveCamera by progress: each of pitch, yaw and roll becomes its start plus its
 * delta times f. A reference point is then recomputed, and the camera is placed along its view
 * direction from that point, at a distance interpolated across the range pair.
 */
package com.evrivel.realityscan.glutil;

import geometry.Vector;
import kotlin.Pair;

public final class PositionAnimator extends AbstractAnimator {
    public final float deltaPitch;
    public final float deltaRoll;
    public final float startRoll;
    public final float deltaYaw;
    public final float startYaw;
    public final Vector startPosition;
    public final Vector endPosition;
    public final Vector deltaPosition;
    public final Pair range;
    public final PerspectiveCamera target;
    public final float startPitch;

    public PositionAnimator(PerspectiveCamera perspectiveCamera, float f, float f2, float f3, float f4, float f5, float f6, Vector vector, Vector vector2, Vector vector3, Pair pair) {
        this.target = perspectiveCamera;
        this.startPitch = f;
        this.deltaPitch = f2;
        this.startYaw = f3;
        this.deltaYaw = f4;
        this.startRoll = f5;
        this.deltaRoll = f6;
        this.startPosition = vector;
        this.endPosition = vector2;
        this.deltaPosition = vector3;
        this.range = pair;
    }

    @Override // com.evrivel.realityscan.glutil.AbstractAnimator
    public final void applyProgress(float f) {
        // For startPitch 10, deltaPitch 20 and f 0.5, pitch becomes 20, and yaw and roll follow
        // the same rule.
        this.target.setPitch(this.startPitch + (this.deltaPitch * f));
        this.target.setYaw(this.startYaw + (this.deltaYaw * f));
        this.target.setRoll(this.startRoll + (this.deltaRoll * f));
        // Runs after all three angles are set and before the direction is read below, so the
        // direction reflects the new angles.
        this.target.updateRotationMatrix();
        // Writes into startPosition itself, so this field is reused as working state on each frame
        // rather than kept as a fixed start.
        this.startPosition.setAlongDirection(this.endPosition, this.deltaPosition, f);
        this.target.getDirection(this.target.getTempDirs()[0]);
        // The distance is first + (second − first) × f, negated. For a range of (2, 6) at f = 0.25
        // it is 3, so the camera sits at offset −3 along its direction. Both values of the pair
        // must be Numbers.
        this.target.getPosition().setAlongDirection(this.startPosition, this.target.getTempDirs()[0], -(((Number) this.range.getFirst()).floatValue() + ((((Number) this.range.getSecond()).floatValue() - ((Number) this.range.getFirst()).floatValue()) * f)));
    }
}
