/*
 * Holds a static (0, 0, -1) vector shared by every instance, plus a per-instance circular array of
 * Long and Pose pairs.
 */
package app.arcamera;

import androidx.collection.CircularArray;

public final class ScanDirectionHolder {

    public static final float[] direction = { 0.0f, 0.0f, -1.0f };
    public final CircularArray<kotlin.Pair<Long, com.google.ar.core.Pose>> poses = new CircularArray<>(40);
}
