/*
 * Abstract subclass of oa_2 that declares no members of its own.
 */
package app.face;

import com.google.android.gms.internal.mlkit_vision_face_bundled.oa_2;

public abstract class FaceKindBase extends oa_2 {
}
