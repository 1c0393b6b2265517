/*
 * Two shared constants created once at class load, adding no fields or methods.
 */
package app.face;

import com.google.android.gms.internal.mlkit_vision_face_bundled.oa_2;

public final class FaceModeKind extends oa_2 {
    public static final FaceModeKind MODE_ACCURATE = new FaceModeKind();
    public static final FaceModeKind MODE_FAST = new FaceModeKind();
}
